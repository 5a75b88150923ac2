/*
 * Extension wrappers over StaxUtils for pulling data from a StAX event reader. iterate calls
 * skipTo again and again until it returns null, running the handler on each start element found.
 * The attribute helpers handle a missing attribute in three ways: null, an exception, or a default
 * int.
 */
package com.telteno.common.util.xml

import javax.xml.stream.XMLEventReader
import javax.xml.stream.events.StartElement

fun XMLEventReader.skipTo(tag: String, end: String): StartElement? =
  StaxUtils.skipTo(this, tag, end)

fun XMLEventReader.iterate(tag: String, end: String, handler: StartElement.() -> Unit) {
  var startElement = skipTo(tag, end)
  while(startElement != null) {
    handler(startElement)

    startElement = skipTo(tag, end)
  }
}

/**
 * The next event must be character data, because asCharacters throws ClassCastException on any
 * other event type.
 */
fun XMLEventReader.readTextData(): String =
  nextEvent().asCharacters().data

fun StartElement.getNullableAttributeValue(attributeName: String): String? =
  StaxUtils.getAttributeValue(attributeName, this)

fun StartElement.getAttributeValue(attributeName: String): String =
  StaxUtils.getAttributeValue(attributeName, this)
    ?: throw IllegalStateException("Attribute $attributeName of <$name> not found")

/**
 * A missing attribute returns defaultValue, which is 0 unless given. A value present but not
 * numeric, such as "abc", is rethrown as RuntimeException.
 */
fun StartElement.getIntAttributeValue(attributeName: String, defaultValue: Int = 0): Int {
  val value: String = StaxUtils.getAttributeValue(attributeName, this)
    ?: return defaultValue

  try {
    return value.toInt()

  } catch (e: NumberFormatException) {
    throw RuntimeException("Error occurred while parsing value $value of attribute $attributeName", e)
  }
}
