/*
 * Helpers for forward-only StAX event reading: skipping ahead to a start tag by local name,
 * reading an attribute with empty values turned to null, and closing a reader while swallowing its
 * exception. The skip methods consume every event they pass, including the matched start element,
 * so the caller resumes with the event after it.
 */
package com.telteno.common.util.xml;

import com.telteno.common.lang.StringUtils;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public abstract class StaxUtils {

  /**
   * Returns null when the events run out without a match; namespaces are ignored since only the
   * local part is compared.
   */
  public static StartElement skipTo(XMLEventReader xmlEventReader, String tag) throws XMLStreamException {
    while (xmlEventReader.hasNext()) {
      final XMLEvent xmlEvent = xmlEventReader.nextEvent();
      if (xmlEvent.isStartElement()) {
        final StartElement startElement = xmlEvent.asStartElement();
        if (tag.equals(startElement.getName().getLocalPart())) {
          return startElement;
        }
      }
    }
    return null;
  }
  
  /**
   * Gives up at the first end tag whose local name equals end, so a search can be bounded by a
   * parent; for example, skipTo(r, "item", "list") inside an empty list element returns null at
   * its closing tag.
   */
  public static StartElement skipTo(XMLEventReader xmlEventReader, String tag, String end) throws XMLStreamException {
    while (xmlEventReader.hasNext()) {
      final XMLEvent xmlEvent = xmlEventReader.nextEvent();
      if (xmlEvent.isStartElement()) {
        final StartElement startElement = xmlEvent.asStartElement();
        if (tag.equals(startElement.getName().getLocalPart())) {
          return startElement;
        }
      } else if (xmlEvent.isEndElement()) {
        final EndElement endElement = xmlEvent.asEndElement();
        if (end.equals(endElement.getName().getLocalPart())) {
          return null;
        }
      }
    }
    return null;
  }

  public static String getAttributeValue(String attributeName, StartElement startElement) {
    // QName.valueOf accepts a plain name or the "{namespaceURI}localPart" form.
    final QName qName = QName.valueOf(attributeName);
    final Attribute attribute = startElement.getAttributeByName(qName);
    return (attribute == null) ? null : StringUtils.normalizeEmptyToNull(attribute.getValue());
  }
  
  public static void closeEventReaderQuietly(XMLEventReader xmlEventReader) {
    if (xmlEventReader != null) {
      try {
        xmlEventReader.close();
      } catch (XMLStreamException e) {
        // ignore
      }
    }
  }

}
