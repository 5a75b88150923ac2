/*
 * Parses and builds slash-separated paths of numeric node ids, such as "1/2/3/", where each id is
 * followed by the separator. Parsing goes through splitNodePath, which drops the trailing empty
 * element, so the last element is the node itself and the earlier ones are its ancestors. Nesting
 * level, parent id and the id extractors all derive from that array. createNodePath and
 * createChildNodePath produce the same trailing-separator form, and extractPaths lists every
 * ancestor prefix.
 */
package com.telteno.common.account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class NodePathUtils {
	private static final String NODE_PATH_SEPARATOR = "/";

	public static Long[] extractIds(String nodePath) {
		List<Long> ids = extractIdsAsList(nodePath);
		return ids.toArray(new Long[ids.size()]);
	}

	public static Long[] extractAscendantIds(String nodePath) {
		List<Long> ids = extractAscendantIdsAsList(nodePath);
		return ids.toArray(new Long[ids.size()]);
	}

	public static List<Long> extractAscendantIdsAsList(String nodePath) {
		List<Long> ids = extractIdsAsList(nodePath);
		// A blank path gives an empty list and nothing is removed; for "1/2/3/" the ascendants are
		// [1, 2].
		if(ids.size()>0)ids.remove(ids.size() - 1);
		return ids;
	}

	public static long extractNodeId(String nodePath) {
		List<Long> ids = extractIdsAsList(nodePath);
		// A blank path yields an empty list, so get(-1) throws IndexOutOfBoundsException.
		return ids.get(ids.size() - 1);
	}

	public static List<Long> extractIdsAsList(String nodePath) {
		List<Long> ids = new ArrayList<>();
		extractIdsTo(nodePath, ids);
		return ids;
	}

	public static Set<Long> extractIdsAsSet(String nodePath) {
		Set<Long> ids = new HashSet<>();
		extractIdsTo(nodePath, ids);
		return ids;
	}

	private static void extractIdsTo(String nodePath, Collection<Long> ids) {
		for(String str : splitNodePath(nodePath)) {
			// Every element must parse as a long; an empty element, as produced by a leading "/",
			// makes Long.valueOf throw NumberFormatException.
			ids.add(Long.valueOf(str));
		}
	}

	public static boolean isRoot(String nodePath) {
		return nodeNestingLevel(nodePath)==0;
	}
	public static boolean isSop(String nodePath) {
		return nodeNestingLevel(nodePath)==1;
	}

	public static int nodeNestingLevel(String nodePath) {
		// "1/" gives level 0 (root), "1/2/" gives level 1, and a blank path gives -1.
		return splitNodePath(nodePath).length-1;
	}

	public static Optional<Long> extractParentId(String nodePath) {
		String[] pathElements = splitNodePath(nodePath);
		if (pathElements.length < 2) return Optional.empty();
		return Optional.of(Long.valueOf(pathElements[pathElements.length - 2]));
	}

	public static boolean hasParent(String nodePath) {
		return extractParentId(nodePath).isPresent();
	}

	private static String[] splitNodePath(String nodePath) {
		Objects.requireNonNull(nodePath);
		// Blank input maps to an empty array rather than a single empty element.
		if (StringUtils.isBlank(nodePath))
			return ArrayUtils.EMPTY_STRING_ARRAY;
		String[] pathElements = nodePath.split(NODE_PATH_SEPARATOR);
		// String.split removes trailing empty strings, so a path made only of separators, such as
		// "/", splits to nothing and is rejected here.
		if (pathElements.length == 0)
			throw new IllegalArgumentException("Node path has illegal format: " + nodePath);
		return pathElements;
	}

	public static String[] extractPaths(String nodePath) {
		List<String> paths = new ArrayList<>();
		// Visits each separator position; for "1/2/3/" it yields "1/", "1/2/" and "1/2/3/". A path
		// with no separator gives an empty array.
		for (int i = nodePath.indexOf(NODE_PATH_SEPARATOR); i >= 0; i = nodePath
				.indexOf(NODE_PATH_SEPARATOR, i + 1)) {
			String path = nodePath.substring(0, i + 1);
			// Only a separator at index 0 gives a prefix shorter than 2 characters.
			if (path.length() < 2) {
				throw new IllegalArgumentException("Node path '" + nodePath + "' contains an empty path");
			}
			paths.add(path);
		}
		return paths.toArray(new String[paths.size()]);
	}

	public static String createChildNodePath(String parentPath, long childId) {
		// parentPath must already end with the separator: ("1/2/", 5) gives "1/2/5/".
		return parentPath + childId + NODE_PATH_SEPARATOR;
	}

	public static String createNodePath(long... nodeIds) {
		StringBuilder sb = new StringBuilder();
		for(long nodeId : nodeIds) {
			// With no ids the result is the empty string.
			sb.append(nodeId).append(NODE_PATH_SEPARATOR);
		}
		return sb.toString();
	}

	public static String createNodePath(String parentPath, long childDomainId) {
		// Builds the same string as createChildNodePath.
		return parentPath + childDomainId + NODE_PATH_SEPARATOR;
	}

}
