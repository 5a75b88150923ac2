/*
 * Static helpers that build DOM documents with one fixed parser setup, walk element children and
 * descendants, read attributes, and create or remove elements addressed by absolute XPath paths.
 * All builders come from createSimpleDocumentBuilder, including those for new documents and for
 * loadXmlFile, so they share the same feature settings and the error handler that turns parse
 * errors into exceptions. Path-based creation and removal find nodes through XPathUtils.
 * createElementIfNeeded recurses up the path so each missing ancestor is made before its child.
 * Child lookups go through getChildren, which keeps only Element nodes in document order.
 */
package com.telteno.common.util.xml;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Provides simple methods related to processing DOM elements.
 */
public final class DomFacade {

  /**
   * Errors and fatal errors are rethrown so parsing stops at the first one, including validation
   * errors when the builder validates; warnings are dropped.
   */
  private static final ErrorHandler ERROR_HANDLER_FAILING_ON_ANY_ERROR = new ErrorHandler() {

    @Override
    public void error(final SAXParseException exception) throws SAXException {
      throw exception;
    }

    @Override
    public void fatalError(final SAXParseException exception) throws SAXException {
      throw exception;
    }

    @Override
    public void warning(final SAXParseException exception) {}
  };

  public static Document createDocument() {
    return createSimpleDocumentBuilder(false).newDocument();
  }

  /**
   * By default comments and ignorable whitespace are dropped, though JAXP only drops
   * element-content whitespace when validation is on.
   */
  public static DocumentBuilder createSimpleDocumentBuilder(final boolean validating) {
    return createSimpleDocumentBuilder(validating, true, true);
  }

  public static DocumentBuilder createSimpleDocumentBuilder(final boolean validating,
      final boolean ignoreComments, final boolean ignoreWhitespace) {
    try {
      final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      // disableFeatureIfSupported skips feature names this parser does not know, so on another
      // parser any of these three lines may have no effect.
      disableFeatureIfSupported(documentBuilderFactory,
          "http://xml.org/sax/features/external-general-entities");
      disableFeatureIfSupported(documentBuilderFactory,
          "http://xml.org/sax/features/external-parameter-entities");
      disableFeatureIfSupported(documentBuilderFactory,
          "http://apache.org/xml/features/nonvalidating/load-external-dtd");
      documentBuilderFactory.setXIncludeAware(false);
      // Coalescing merges CDATA sections into the adjacent text, so a value split by CDATA reads
      // back as one text node.
      documentBuilderFactory.setCoalescing(true);
      documentBuilderFactory.setExpandEntityReferences(true);
      documentBuilderFactory.setIgnoringComments(ignoreComments);
      documentBuilderFactory.setIgnoringElementContentWhitespace(ignoreWhitespace);
      documentBuilderFactory.setValidating(validating);
      final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
      documentBuilder.setErrorHandler(ERROR_HANDLER_FAILING_ON_ANY_ERROR);
      return documentBuilder;
    } catch (ParserConfigurationException e) {
      // the factory cannot provide a builder with this configuration
      throw new RuntimeException(e);
    }
  }

  private static void disableFeatureIfSupported(final DocumentBuilderFactory factory,
      final String feature) {
    try {
      // setFeature throws ParserConfigurationException for an unrecognized feature, which is
      // swallowed below.
      factory.setFeature(feature, false);
    } catch (ParserConfigurationException e) {
      // feature not supported by this parser
    }
  }

  public static Element createElementIfNeeded(final Document document,
      final String parentNodePath, final String elementName) {
    // "/" names the document node, so the element is made the root.
    if (parentNodePath.equals("/")) {
      return createRootElementIfNeeded(document, elementName);
    }
    // parentNodePath must be absolute; when several elements match, the first in document order is
    // reused.
    Element valueNode = XPathUtils.evalElement(document, parentNodePath + '/' + elementName);
    if (valueNode == null) {
      // For parent "/a/b" and name "c" the index is 2, so the call below ensures "b" under "/a";
      // that call finds index 0 and ensures "a" under "/", making ancestors top-down.
      final int delimeterIndex = parentNodePath.lastIndexOf('/');
      final Element parentNode;
      if (delimeterIndex == 0) {
        parentNode = createElementIfNeeded(document, "/", parentNodePath.substring(1));
      } else {
        parentNode =
            createElementIfNeeded(document, parentNodePath.substring(0, delimeterIndex),
                parentNodePath.substring(delimeterIndex + 1));
      }
      // The new element is appended as the parent's last child.
      valueNode = document.createElement(elementName);
      parentNode.appendChild(valueNode);
    }
    return valueNode;
  }

  public static Element createRootElementIfNeeded(final Document document,
      final String elementName) {
    Element valueNode = XPathUtils.evalElement(document, '/' + elementName);
    if (valueNode == null) {
      valueNode = document.createElement(elementName);
      // A DOM document holds only one element child, so this append raises a DOMException if a
      // root with a different name already exists.
      final Node parentElement = XPathUtils.evalNode(document, "/");
      parentElement.appendChild(valueNode);
    }
    return valueNode;
  }

  public static void removeElementIfNeeded(final Document document, final String elementPath) {
    // Only the first element matching elementPath is removed, and a path matching nothing changes
    // nothing.
    final Element element = XPathUtils.evalElement(document, elementPath);
    if (element != null) {
      final Node parent = element.getParentNode();
      if (parent != null) {
        parent.removeChild(element);
      }
    }
  }

  public static Document loadXmlFile(final InputStream in, final String systemId)
      throws IOException, SAXException {
    // The builder validates, so input that fails DTD validation makes parse throw; systemId is the
    // base for resolving relative DTD and entity references.
    final DocumentBuilder documentBuilder = createSimpleDocumentBuilder(true);
    final InputSource inputSource = new InputSource(in);
    inputSource.setSystemId(systemId);
    return documentBuilder.parse(inputSource);
  }

  public static String getAttrValue(final Element element, final String attrName) {
    // getAttributeNode is used because getAttribute yields an empty string for a missing
    // attribute, whereas this method returns null.
    final Attr attributeNode = element.getAttributeNode(attrName);
    if (attributeNode == null) {
      return null;
    }
    return attributeNode.getValue();
  }

  public static int getIntAttrValue(final Element element, final String attrName) {
    // -1 is returned whenever IntegerUtils.parseInt throws FNumberFormatException, so it cannot be
    // told apart from an attribute whose value is -1.
    int value = -1;

    try {
      value = IntegerUtils.parseInt(getAttrValue(element, attrName));
    } catch (FNumberFormatException e) {
      // no action required
    }
    return value;
  }

  public static List<Element> getChildren(final Node parent) {
    final NodeList nodeList = parent.getChildNodes();
    // The node count is only an upper bound, since text and comment nodes are filtered out.
    final List<Element> elements = new ArrayList<>(nodeList.getLength());
    for (Node child : new NodeListAdapter(nodeList)) {
      if (child instanceof Element) {
        elements.add((Element) child);
      }
    }
    return elements;
  }

  public static Element getChild(final Element element, final int index) {
    final List<Element> childNodes = getChildren(element);
    // An index at or past the element count gives null, but a negative index throws from List.get.
    if (index < childNodes.size()) {
      return childNodes.get(index);
    }
    return null;
  }

  public static Element getChildByName(final Node parent, final String tagName) {
    final List<Element> children = getChildrenByName(parent, tagName);
    return children.isEmpty() ? null : children.get(0);
  }

  public static List<Element> getChildrenByName(final Node parent, final String tagName) {
    final List<Element> children = new ArrayList<>();
    for (Element child : getChildren(parent)) {
      // getNodeName includes any namespace prefix, so "ns:item" does not match "item".
      if (ObjectUtils.equal(child.getNodeName(), tagName)) {
        children.add(child);
      }
    }
    return children;
  }

  public static String getChildContentByName(final Node parent, final String tagName) {
    final Element child = getChildByName(parent, tagName);
    if (child != null) {
      // getTextContent concatenates the text of all descendants, not only the child's direct text.
      return child.getTextContent();
    }
    return null;
  }

  public static List<Element> getDescendantsByName(final Node parent, final String name) {
    final NodeList nodeList;
    // Only Element and Document offer getElementsByTagName, and any other node type yields an
    // empty list. "*" matches every descendant element in document order, excluding the parent
    // itself.
    if (parent instanceof Element) {
      nodeList = ((Element) parent).getElementsByTagName(name);
    } else if (parent instanceof Document) {
      nodeList = ((Document) parent).getElementsByTagName(name);
    } else {
      return Collections.emptyList();
    }

    final List<Element> elements = new ArrayList<>(nodeList.getLength());
    for (Node node : new NodeListAdapter(nodeList)) {
      if (node instanceof Element) {
        elements.add((Element) node);
      }
    }
    return elements;
  }

  private DomFacade() {
    // nothing to do here
  }
}
