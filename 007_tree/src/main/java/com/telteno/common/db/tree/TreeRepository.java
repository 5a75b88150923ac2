package com.telteno.common.db.tree;

import com.telteno.common.util.NotFoundException;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcOperations;

/**
 * Shared database-related operations for tree-like nodes.
 */
public abstract class TreeRepository {
   protected final JdbcOperations jdbcOperations;
   protected final String tableName;

   public TreeRepository(JdbcOperations jdbcOperations, String tableName) {
      this.jdbcOperations = Objects.requireNonNull(jdbcOperations);
      this.tableName = tableName;
   }

   /** Returns a map of nodes full paths by their corresponding ids. */
   public abstract Map<Long, String> getNodePaths(Set<Long> nodeIds, boolean includeSelf);

   /** Returns a full path of a node, or throws {@link NotFoundException} otherwise. */
   public String getNodePath(long id) throws NotFoundException {
      return getNodePathIfExists(id)
         .orElseThrow(() -> new NotFoundException(String.format("%s with id = %s not found", tableName, id)));
   }

   /** Returns a full path of a node */
   public Optional<String> getNodePathIfExists(long id) throws NotFoundException {
      try {
         String query = "SELECT node_path FROM " + tableName + " WHERE id = ?";
         return Optional.of(jdbcOperations.queryForObject(query, String.class, id));
      } catch (IncorrectResultSizeDataAccessException e) {
         return Optional.empty();
      }
   }

   /** Removes a subtree with all its children EXCEPT the node itself. */
   public void deleteSubtreeExceptSelf(long nodeId) {
      jdbcOperations.update(
         "DELETE FROM " + tableName + " WHERE node_path LIKE ? AND id <> ?",
         getNodePath(nodeId) + "%", nodeId
      );
   }

   /**
    * Checks whether a given node has children. Also throws {@link NotFoundException} if the node
    * doesn't exist.
    */
   public boolean hasChildren(long id) throws NotFoundException {
      // Checked first, so a missing node throws instead of reporting no children.
      if (!exists(id)) {
         throw new NotFoundException(String.format("%s with id = %s not found", tableName, id));
      }

      return jdbcOperations.queryForObject(
         "SELECT EXISTS (SELECT id FROM " + tableName + " WHERE parent = ?)", Boolean.class, id);
   }

   public boolean exists(long id) {
      return jdbcOperations.queryForObject(
         "SELECT EXISTS (SELECT id FROM " + tableName + " WHERE id = ?)", Boolean.class, id);
   }

   public static Long getNodeIdFromNodePathAsLong(String nodePath) {
      long id = getNodeIdFromNodePath(nodePath);
      if (id != -1) {
         return id;
      } else {
         return null;
      }
   }

   public static long getNodeIdFromNodePath(String nodePath) {
      // A null or one-character path yields -1, which the boxed variant turns into null.
      if (nodePath == null || nodePath.length() < 2) return -1;
      // Paths end with '/', so the search starts before the last segment's final digit. For
      // "/1/23/45/" (length 9) it starts at index 6 and finds index 5, giving "45".
      int lastIndex = nodePath.lastIndexOf('/', nodePath.length() - 3);
      String domainIdString = nodePath.substring(lastIndex == -1 ? 0 : lastIndex + 1, nodePath.length() - 1);
      // Throws NumberFormatException when the last segment is not a number.
      return Long.parseLong(domainIdString);
   }
}
