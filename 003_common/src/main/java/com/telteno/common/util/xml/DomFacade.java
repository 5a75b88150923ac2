/*
 * Builds, loads, edits and queries W3C DOM documents. Every load overload ends in
 * loadXmlFile(InputStream, String, boolean, EntityResolver), which parses with a new builder from
 * createSimpleDocumentBuilder, and the overloads without a validating flag validate.
 * createElementIfNeeded and removeElementIfNeeded find nodes by slash-separated absolute paths
 * through XPathUtils, creating missing ancestors on the way. The child lookups rest on
 * getChildren, which keeps only Element nodes, so text, comments and processing instructions are
 * skipped and indexes count elements only.
 */
package com.telteno.common.util.xml;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public abstract class DomFacade {

  public static Document createDocument() {
    return createSimpleDocumentBuilder(false).newDocument();
  }
  
  public static DocumentBuilder createSimpleDocumentBuilder(boolean validating) {
    return createSimpleDocumentBuilder(validating, true, true);
  }
  
  /**
   * Coalescing folds CDATA sections into neighbouring text nodes, and entity references are
   * replaced by their content, so callers see plain text nodes. The error handler drops warnings
   * but rethrows errors and fatal errors, so a validation failure aborts the parse with a
   * SAXParseException. The whitespace flag only takes effect when validating, since ignorable
   * whitespace is known only from the DTD content model.
   */
  public static DocumentBuilder createSimpleDocumentBuilder(boolean validating, boolean ignoreComments, boolean ignoreWhitespace) {
    try {
      final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      documentBuilderFactory.setCoalescing(true);
      documentBuilderFactory.setExpandEntityReferences(true);
      documentBuilderFactory.setIgnoringComments(ignoreComments);
      documentBuilderFactory.setIgnoringElementContentWhitespace(ignoreWhitespace);
      documentBuilderFactory.setValidating(validating);
      final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
      documentBuilder.setErrorHandler(new ErrorHandler() {
        @Override
        public void warning(SAXParseException exception) {}
        
        @Override
        public void error(SAXParseException exception) throws SAXException {
          throw exception;
        }
        
        @Override
        public void fatalError(SAXParseException exception) throws SAXException {
          throw exception;
        }
      });
      return documentBuilder;
    } catch (ParserConfigurationException e) {
      // The checked configuration exception becomes unchecked, so callers need not declare it.
      throw new RuntimeException(e);
    }
  }

  /**
   * Walks up the path recursively until an existing element or the root is reached, then creates
   * the missing elements on the way back down. Example: for parent path "/a/b" and name "c", if
   * "/a/b/c" is missing, the last slash at index 2 splits off ("/a", "b"), that call splits to
   * ("/", "a"), and the root case finds or creates "a" before "b" and then "c" are appended. When
   * several elements match, XPath returns the first in document order. Paths must start with "/"
   * and the name goes into the XPath text as is.
   */
  public static Element createElementIfNeeded(Document document, String parentNodePath, String elementName) {
    if (parentNodePath.equals("/")) {
      return createRootElementIfNeeded(document, elementName);
    } else {
      Element valueNode = XPathUtils.evalElement(document, parentNodePath + '/' + elementName);
      if (valueNode == null) {
        final int delimiterIndex = parentNodePath.lastIndexOf('/');
        final Element parentNode;
        // A slash at index 0 means the parent sits directly under the document, so it is handled
        // by the root case.
        if (delimiterIndex == 0) {
          parentNode = createElementIfNeeded(document, "/", parentNodePath.substring(1));
        } else {
          parentNode = createElementIfNeeded(document, parentNodePath.substring(0, delimiterIndex), parentNodePath.substring(delimiterIndex + 1));
        }
        valueNode = document.createElement(elementName);
        parentNode.appendChild(valueNode);
      }
      return valueNode;
    }
  }

  /**
   * "/" evaluates to the Document node itself. A document holds only one element child, so asking
   * for a name other than the existing root makes the DOM refuse the append with a DOMException.
   */
  public static Element createRootElementIfNeeded(Document document, String elementName) {
    Element valueNode = XPathUtils.evalElement(document, '/' + elementName);
    if (valueNode == null) {
      valueNode = document.createElement(elementName);
      final Node parentElement = XPathUtils.evalNode(document, "/");
      parentElement.appendChild(valueNode);
    }
    return valueNode;
  }
  
  /**
   * Only the first matching element is removed; a path that matches nothing leaves the document
   * unchanged.
   */
  public static void removeElementIfNeeded(Document document, String elementPath) {
    final Element element = XPathUtils.evalElement(document, elementPath);
    if (element != null) {
      final Node parent = element.getParentNode();
      if (parent != null) {
        parent.removeChild(element);
      }
    }
  }

  public static Document loadXmlFile(File file) throws IOException, SAXException {
    return loadXmlFile(file, true);
  }
  
  /**
   * The file URI becomes the system id so relative DTD and entity references resolve next to the
   * file; try-with-resources closes the stream on every path.
   */
  public static Document loadXmlFile(File file, boolean validating) throws SAXException, IOException {
    try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
      return loadXmlFile(in, file.toURI().toString(), validating);
    }
  }

  public static Document getResourceAsDocument(String resourceName) {
    return getResourceAsDocument(ResourceUtils.getCallerResourceOwner(), resourceName, true);
  }
  
  public static Document getResourceAsDocument(String resourceName, boolean validating) {
    return getResourceAsDocument(ResourceUtils.getCallerResourceOwner(), resourceName, validating, null);
  }
  
  public static Document getResourceAsDocument(String resourceName, boolean validating, EntityResolver entityResolver) {
    return getResourceAsDocument(ResourceUtils.getCallerResourceOwner(), resourceName, validating, entityResolver);
  }
  
  public static Document getResourceAsDocument(Class owner, String resourceName) {
    return getResourceAsDocument(owner, resourceName, true);
  }
  
  public static Document getResourceAsDocument(Class owner, String resourceName, boolean validating) {
    return getResourceAsDocument(owner, resourceName, validating, null);
  }
  
  /**
   * Class.getResource resolves names relative to the owner's package unless they start with "/". A
   * missing resource gives a null URL, which fails when the URL overload opens it. Parse and I/O
   * errors are rethrown as unchecked exceptions.
   */
  public static Document getResourceAsDocument(Class owner, String resourceName, boolean validating, EntityResolver entityResolver) {
    try {
      return loadXmlFile(owner.getResource(resourceName), validating, entityResolver);
    } catch (IOException | SAXException e) {
      throw new RuntimeException(e);
    }
  }

  public static Document loadXmlFile(URL url) throws IOException, SAXException {
    return loadXmlFile(url, true);
  }
  
  public static Document loadXmlFile(URL url, boolean validating) throws SAXException, IOException {
    return loadXmlFile(url, validating, null);
  }
  
  public static Document loadXmlFile(URL url, boolean validating, EntityResolver entityResolver) throws SAXException, IOException {
    try (InputStream in = url.openStream()) {
      return loadXmlFile(in, url.toString(), validating, entityResolver);
    }
  }
  
  public static Document loadXmlFile(InputStream in, String systemId) throws SAXException, IOException {
    return loadXmlFile(in, systemId, true);
  }
  
  public static Document loadXmlFile(InputStream in, String systemId, boolean validating) throws SAXException, IOException {
    return loadXmlFile(in, systemId, validating, null);
  }

  /**
   * A new builder on each call means no builder is shared between threads. A null resolver leaves
   * entity resolution to the parser's default.
   */
  public static Document loadXmlFile(InputStream in, String systemId, boolean validating, EntityResolver entityResolver) throws SAXException, IOException {
    final DocumentBuilder documentBuilder = createSimpleDocumentBuilder(validating);
    final InputSource inputSource = new InputSource(in);
    inputSource.setSystemId(systemId);
    documentBuilder.setEntityResolver(entityResolver);
    return documentBuilder.parse(inputSource);
  }

  public static boolean isAttrPresent(Element element, String attrName) {
    return (element.getAttributeNode(attrName) != null);
  }

  /**
   * Returns null for a missing attribute and the stored text, possibly empty, for a present one,
   * whereas Element.getAttribute gives "" in both cases.
   */
  public static String getAttrValue(Element element, String attrName) {
    final Attr attributeNode = element.getAttributeNode(attrName);
    if (attributeNode == null) {
      return null;
    }
    return attributeNode.getValue();
  }

  /**
   * Yields -1 whenever IntegerUtils.parseInt throws FNumberFormatException, so an unparsable value
   * and a stored "-1" look the same to the caller.
   */
  public static int getIntAttrValue(Element element, String attrName) {
    int value = -1;
    try {
      value = IntegerUtils.parseInt(getAttrValue(element, attrName));
    } catch (FNumberFormatException ex) {
    }
    return value;
  }

  /**
   * The list is sized for all child nodes, but only Element children are kept, in document order.
   */
  public static List<Element> getChildren(Node parent) {
    final NodeList nodeList = parent.getChildNodes();
    final List<Element> elements = new ArrayList<>(nodeList.getLength());
    for (Node child : new NodeListAdapter(nodeList)) {
      if (child instanceof Element) {
        elements.add((Element) child);
      }
    }
    return elements;
  }

  /**
   * The index counts element children only; an index at or past the end gives null, while a
   * negative one makes List.get throw IndexOutOfBoundsException.
   */
  public static Element getChild(Element element, int index) {
    final List<Element> childNodes = getChildren(element);
    if (index < childNodes.size()) {
      return childNodes.get(index);
    } else {
      return null;
    }
  }

  public static Element getChildByName(Node parent, String tagName) {
    final List<Element> children = getChildrenByName(parent, tagName);
    return children.isEmpty() ? null : children.get(0);
  }

  /**
   * Matching uses getNodeName, the qualified name including any prefix, so "ns:item" does not
   * match "item"; only direct children are searched.
   */
  public static List<Element> getChildrenByName(Node parent, String tagName) {
    final List<Element> children = new ArrayList<>();
    for (Element child : getChildren(parent)) {
      if (ObjectUtils.equal(child.getNodeName(), tagName)) {
        children.add(child);
      }
    }
    return children;
  }

  /**
   * Null when no child has that name; otherwise getTextContent joins the text of all the child's
   * descendants.
   */
  public static String getChildContentByName(Node parent, String tagName) {
    final Element child = getChildByName(parent, tagName);
    if (child != null) {
      return child.getTextContent();
    } else {
      return null;
    }
  }

  /**
   * getElementsByTagName searches every level below the parent in document order, leaves out the
   * parent itself, and treats "*" as matching all names; a parent that is neither an element nor a
   * document gives an empty list.
   */
  public static List<Element> getDescendantsByName(Node parent, String tagName) {
    final NodeList nodeList;
    if (parent instanceof Element) {
      nodeList = ((Element) parent).getElementsByTagName(tagName);
    } else if (parent instanceof Document) {
      nodeList = ((Document) parent).getElementsByTagName(tagName);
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

}
