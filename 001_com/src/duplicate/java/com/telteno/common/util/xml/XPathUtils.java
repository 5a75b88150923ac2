/*
 * Evaluates XPath expressions against a DOM node and returns the result as a string, boolean,
 * number, single node or node set. One XPath object is shared behind a lock. Invalid expressions
 * surface as RuntimeException wrapping XPathExpressionException, so callers handle no checked
 * exception. The int and long variants reuse the double evaluation and narrow its result.
 */
package com.telteno.common.util.xml;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XPathUtils {

  /**
   * One shared XPath instance; XPath objects are not thread-safe, so each call holds its lock.
   */
  private static final XPath xPath = XPathFactory.newInstance().newXPath();

  // === Methods for typed value evaluation via XPath
  // ========================================================

  public static String evalString(final Node node, final String expr) {
    try {
      synchronized (xPath) { return (String) xPath.evaluate(expr, node, XPathConstants.STRING); }
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  public static boolean evalBoolean(final Node node, final String expr) {
    try {
      // XPath boolean rules apply: a non-empty node set is true, so "/a/b" is true as soon as one
      // b exists.
      synchronized (xPath) { return (Boolean) xPath.evaluate(expr, node, XPathConstants.BOOLEAN); }
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  public static double evalDouble(final Node node, final String expr) {
    try {
      // An expression that selects nothing, or text that is not a number, yields NaN.
      synchronized (xPath) { return (Double) xPath.evaluate(expr, node, XPathConstants.NUMBER); }
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  public static int evalInt(final Node node, final String expr) {
    // Narrowing truncates toward zero and maps NaN to 0. So 3.9 gives 3, a missing node gives 0,
    // and values beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
    return (int) evalDouble(node, expr);
  }

  public static long evalLong(final Node node, final String expr) {
    return (long) evalDouble(node, expr);
  }

  // === Methods for returning nodes from the XPath evaluation.
  // =================================================

  public static Node evalNode(final Node node, final String expr) {
    try {
      // Yields the first matching node in document order, or null when nothing matches; DomFacade
      // tests for that null.
      synchronized (xPath) { return (Node) xPath.evaluate(expr, node, XPathConstants.NODE); }
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  public static Element evalElement(final Node node, final String expr) {
    try {
      // The cast throws ClassCastException when the first match is not an element, such as a text
      // or attribute node.
      synchronized (xPath) { return (Element) xPath.evaluate(expr, node, XPathConstants.NODE); }
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  public static NodeList evalNodeSet(final Node node, final String expr) {
    try {
      synchronized (xPath) { return (NodeList) xPath.evaluate(expr, node, XPathConstants.NODESET); }
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  private XPathUtils() {
    // nothing to do here
  }
}
