/*
 * Wraps a DOM NodeList as an Iterable so it can drive a for-each loop; each call to iterator
 * starts a fresh cursor at index 0.
 */
package com.telteno.common.util.xml;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lets a DOM node list be used in a for-each loop.
 */
public class NodeListAdapter implements Iterable<Node> {
	private final NodeList nodeList;

	public NodeListAdapter(NodeList nodeList) {
		this.nodeList = nodeList;
	}

	@Override
	public Iterator<Node> iterator() {
		return new Iterator<Node>() {
			private int index;

			@Override
			public boolean hasNext() {
				// Asks for the length on every call, so the list's current length bounds the walk.
				return index < nodeList.getLength();
			}

			@Override
			public Node next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return nodeList.item(index++);
			}
		};
	}
}
