/*
 * Serializes a string-keyed map into an XML string. generateXML writes the declaration and root
 * element, then writeMap recursively emits one element per key.
 */
package com.telteno.common.util.xml

import java.io.StringWriter
import javax.xml.stream.XMLOutputFactory
import javax.xml.stream.XMLStreamWriter

fun Map<String, Any>.generateXML(rootElementName: String): String {
  val stringWriter = StringWriter()
  val writer = XMLOutputFactory.newFactory().createXMLStreamWriter(stringWriter)

  writer.writeStartDocument()

  writer.writeStartElement(rootElementName)

  writeMap(writer, this)

  writer.writeEndElement()
  writer.writeEndDocument()
  writer.flush()
  writer.close()

  return stringWriter.toString()
}

private fun writeMap(writer: XMLStreamWriter, map: Map<String, Any>) {
  map.forEach { (key, value) ->
    writer.writeStartElement(key)

    // Nested maps become child elements, so mapOf("a" to mapOf("b" to 1)) under root "r" yields
    // <r><a><b>1</b></a></r>. Other values are written as escaped toString text.
    if (value is Map<*, *>) {
      @Suppress("UNCHECKED_CAST")
      writeMap(writer, value as Map<String, Any>)
    } else {
      writer.writeCharacters(value.toString())
    }

    writer.writeEndElement()
  }
}
