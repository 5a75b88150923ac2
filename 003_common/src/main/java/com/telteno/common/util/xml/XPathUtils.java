/*
 * Evaluates XPath expressions against DOM nodes through one shared XPath object, converting
 * results to strings, booleans, numbers, nodes and node lists. Each evaluation locks that object,
 * because XPath instances are not thread-safe, so concurrent callers run one at a time. A bad
 * expression surfaces as a RuntimeException wrapping the XPathExpressionException.
 */
package com.telteno.common.util.xml;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XPathUtils {
    
  /**
   * Created once when the class loads and used by every method, always under its own lock.
   */
  private static final XPath xPath;

  static {
    xPath = XPathFactory.newInstance().newXPath();
  }

  public static String evalString(Node node, String expression) {
    try {
      synchronized (xPath) { return (String) xPath.evaluate(expression, node, XPathConstants.STRING); }
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  public static boolean evalBoolean(Node node, String expression) {
    try {
      synchronized (xPath) { return (Boolean) xPath.evaluate(expression, node, XPathConstants.BOOLEAN); }
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  public static double evalDouble(Node node, String expression) {
    try {
      synchronized (xPath) { return (Double) xPath.evaluate(expression, node, XPathConstants.NUMBER); }
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The cast truncates toward zero, so "12.9" gives 12; when nothing matches, the number is NaN,
   * which the cast turns into 0.
   */
  public static int evalInt(Node node, String expression) {
    return (int) evalDouble(node, expression);
  }

  public static long evalLong(Node node, String expression) {
    return (long) evalDouble(node, expression);
  }

  /**
   * The expression "/" returns the Document node itself, which DomFacade relies on to append a
   * root element.
   */
  public static Node evalNode(Node node, String expression) {
    try {
      synchronized (xPath) { return (Node) xPath.evaluate(expression, node, XPathConstants.NODE); }
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the first match in document order or null when none; a match that is not an Element,
   * such as an attribute or text node, makes the cast throw ClassCastException.
   */
  public static Element evalElement(Node node, String expression) {
    try {
      synchronized (xPath) { return (Element) xPath.evaluate(expression, node, XPathConstants.NODE); }
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

  public static NodeList evalNodeSet(Node node, String expression) {
    try {
      synchronized (xPath) { return (NodeList) xPath.evaluate(expression, node, XPathConstants.NODESET); }
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }
  }

}
