/*
 * Builds JSON with Jackson through lambdas that run on a JsonGenerator receiver. jsonNode and
 * jsonString create the generator, and the obj, array and field helpers write matched start/end
 * tokens and name/value pairs, so each block must close what it opens. The rest wrap the
 * reflective fromJson, toJson and toPrettyJson calls.
 */
package com.telteno.common.json.util

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.util.TokenBuffer

import java.io.InputStream
import java.io.StringWriter

 inline fun jsonNode(block: JsonGenerator.() -> Unit): JsonNode {
    // Tokens are buffered in memory and then replayed as a parser, so the first complete value
    // written by block becomes the returned tree.
    val buffer = TokenBuffer(jsonFactory().codec, false)
    buffer.block()
    return buffer.asParser().readValueAsTree<JsonNode>()
}

 inline fun jsonString(block: JsonGenerator.() -> Unit): String {
    val writer = StringWriter()
    val json = jsonFactory().createGenerator(writer)
    json.block()
    // Pushes buffered characters into the writer before its text is read.
    json.flush()
    return writer.toString()
}

 inline fun JsonGenerator.obj(block: JsonGenerator.() -> Unit) {
    writeStartObject()
    block()
    writeEndObject()
}

 /**
  * Writes a field name first, so it only fits inside an enclosing object.
  */
 inline fun JsonGenerator.objField(name: String, block: JsonGenerator.() -> Unit) {
    writeFieldName(name)
    writeStartObject()
    block()
    writeEndObject()
}

 inline fun JsonGenerator.array(block: JsonGenerator.() -> Unit) {
    writeStartArray()
    block()
    writeEndArray()
}

 inline fun JsonGenerator.arrayField(name: String, block: JsonGenerator.() -> Unit) {
    writeFieldName(name)
    writeStartArray()
    block()
    writeEndArray()
}

 /**
  * The value is copied verbatim and not escaped, so it must already be valid JSON.
  */
 fun JsonGenerator.rawField(name: String, value: String) {
    writeFieldName(name)
    writeRawValue(value)
}

fun JsonGenerator.field(name: String, value: String) { writeStringField(name, value) }
 fun JsonGenerator.field(name: String, value: Int) { writeNumberField(name, value) }
fun JsonGenerator.field(name: String, value: Long) { writeNumberField(name, value) }
 fun JsonGenerator.field(name: String, value: Float) { writeNumberField(name, value) }
 fun JsonGenerator.field(name: String, value: Double) { writeNumberField(name, value) }
 fun JsonGenerator.field(name: String, value: Boolean) { writeBooleanField(name, value) }
 fun JsonGenerator.serializableField(name: String, value: JsonSerializable) { writeFieldName(name); value.writeJson(this) }
 /**
  * Kotlin picks the most specific overload by static type, so an Int held as Any lands here and
  * goes through the codec.
  */
 fun JsonGenerator.field(name: String, value: Any) { writeObjectField(name, value) }

 fun JsonGenerator.write(s: String) { writeString(s) }
 fun JsonGenerator.write(n: Int) { writeNumber(n) }
 fun JsonGenerator.write(n: Long) { writeNumber(n) }
 fun JsonGenerator.write(n: Float) { writeNumber(n) }
 fun JsonGenerator.write(n: Double) { writeNumber(n) }
 fun JsonGenerator.write(b: Boolean) { writeBoolean(b) }
 fun JsonGenerator.write(o: Any) { writeObject(o) }

inline fun <reified T : Any> fromJson(serializedObject: String): T {
     // Only the erased class is passed, so type arguments of T are lost, and !! throws
     // NullPointerException on a null result.
     return fromJson(serializedObject, T::class.java)!!
}
inline fun <reified T : Any> fromJson(inputStream: InputStream): T {
     return fromJson(inputStream, T::class.java)!!
}
 fun Any.toJson(): String {
     return toJson(this)
}
 fun Any.toPrettyJson(): String {
     return toPrettyJson(this)
}
