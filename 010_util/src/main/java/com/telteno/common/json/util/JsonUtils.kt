@file:JvmName("JsonUtils")

package com.telteno.common.json.util

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonPointer
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.MappingJsonFactory
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.KotlinModule

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.UncheckedIOException
import java.nio.charset.StandardCharsets
import java.nio.file.Files

private val jsonFactory: JsonFactory = MappingJsonFactory()
private val objectMapper: ObjectMapper = configureObjectMapper(jsonFactory)

fun configureObjectMapper(jsonFactory: JsonFactory): ObjectMapper {
    // MappingJsonFactory creates its own ObjectMapper as codec, so the cast holds only for that
    // factory type; a plain JsonFactory has no codec and would fail here. Parsers from jsonFactory
    // therefore share this mapper's modules and settings.
    return (jsonFactory.codec as ObjectMapper)
        .registerModule(KotlinModule())
        .registerModule(JavaTimeModule())
        .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS)
}

fun objectMapper(): ObjectMapper {
    return objectMapper
}

fun jsonFactory(): JsonFactory {
    return jsonFactory
}

fun toJson(obj: Any): String {
    return objectMapper.writeValueAsString(obj)
}

/**
 * Note that this "canonical" json is not RFC 8785 compatible.
 */
fun toCanonicalJsonWithFieldVisibility(obj: Any): String {
    // copy() gives an independent mapper, so sorting and field visibility never leak into the
    // shared mapper used by every other function. A new copy is made on each call.
    val objectMapper = objectMapper
        .copy()
        .enable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY)
        .setFieldVisibility()
    return objectMapper.writeValueAsString(obj)
}

fun toPrettyJson(obj: Any): String {
    return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(obj)
}

private fun ObjectMapper.setFieldVisibility(): ObjectMapper {
    // Only fields, of any visibility, are serialized; getters, is-getters and setters are ignored,
    // so computed properties do not appear and private state does.
    return this
        .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
        .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE)
        .setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE)
        .setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE)
}

/**
 * @return an object.
 * @throws UncheckedIOException            if having an IO problem.
 * @throws UnrecognizedPropertyException   if any unknown property is encountered.
 * @throws InvalidFormatException          When enum value is not defined.
 * @throws JsonMappingException            If the content does not follow the type.
 * @throws InvalidDefinitionException      If content does not match the type.
 * @throws MismatchedInputException        Some missing or duplicated field.
 */
@Throws(JsonParseException::class, JsonMappingException::class)
fun <T> fromJson(
    serializedObject: String,
    typeReference: TypeReference<T>
): T? {
    try {
        return objectMapper.readValue(serializedObject, typeReference)
    } catch (e: IOException) {
        handleIoException(e)
    }
}

/**
 * @return an object.
 * @throws UncheckedIOException            if having an IO problem.
 * @throws UnrecognizedPropertyException   if any unknown property is encountered.
 * @throws InvalidFormatException          When enum value is not defined.
 * @throws JsonMappingException            If the content does not follow the type.
 * @throws InvalidDefinitionException      If content does not match the type.
 * @throws MismatchedInputException        Some missing or duplicated field.
 */
@Throws(JsonParseException::class, JsonMappingException::class)
fun <T> fromJson(
    serializedObject: String,
    klass: Class<T>
): T? {
    try {
        return objectMapper.readValue(serializedObject, klass)
    } catch (e: IOException) {
        handleIoException(e)
    }
}

/**
 * @return an object.
 * @throws UncheckedIOException            if having an IO problem.
 * @throws UnrecognizedPropertyException   if any unknown property is encountered.
 * @throws InvalidFormatException          When enum value is not defined.
 * @throws JsonMappingException            If the content does not follow the type.
 * @throws InvalidDefinitionException      If content does not match the type.
 * @throws MismatchedInputException        Some missing or duplicated field.
 */
@Throws(JsonParseException::class, JsonMappingException::class)
fun <T> fromJson(inputStream: InputStream, klass: Class<T>): T? {
    try {
        return objectMapper.readValue(inputStream, klass)
    } catch (e: IOException) {
        handleIoException(e)
    }
}

/**
 * Parse array of object into a sequence of object.
 * Below is valid:
 * [ {...}, {...}, {...} ]
 * [ true, false ]
 * {...} {...} // consecutive object
 *
 * @throws UncheckedIOException            if having an IO problem.
 * @throws UnrecognizedPropertyException   if any unknown property is encountered.
 * @throws InvalidFormatException          When enum value is not defined.
 * @throws JsonMappingException            If the content does not follow the type.
 * @throws InvalidDefinitionException      If content does not match the type.
 * @throws MismatchedInputException        Some missing or duplicated field.
 */
@Throws(JsonParseException::class, JsonMappingException::class)
fun <T> fromJsonToListOfType(serializedObject: String, klass: Class<T>): List<T> {
    val jsonParser = jsonFactory().createParser(serializedObject)
    return fromJsonToListOfType(jsonParser, klass)
}

/**
 * Parse array of object into a sequence of object.
 * Below is valid:
 * [ {...}, {...}, {...} ]
 * [ true, false ]
 * {...} {...} // consecutive object
 *
 * @throws UncheckedIOException            if having an IO problem.
 * @throws UnrecognizedPropertyException   if any unknown property is encountered.
 * @throws InvalidFormatException          When enum value is not defined.
 * @throws JsonMappingException            If the content does not follow the type.
 * @throws InvalidDefinitionException      If content does not match the type.
 * @throws MismatchedInputException        Some missing or duplicated field.
 */
@Throws(JsonParseException::class, JsonMappingException::class)
fun <T> fromJsonToListOfType(inputStream: InputStream, klass: Class<T>): List<T> {
    val jsonParser = jsonFactory().createParser(inputStream)
    return fromJsonToListOfType(jsonParser, klass)
}

/**
 * Parse array of object into a sequence of object.
 * Below is valid:
 * [ {...}, {...}, {...} ]
 * [ true, false ]
 * {...} {...} // consecutive object
 *
 * @throws UncheckedIOException            if having an IO problem.
 * @throws UnrecognizedPropertyException   if any unknown property is encountered.
 * @throws InvalidFormatException          When enum value is not defined.
 * @throws JsonMappingException            If the content does not follow the type.
 * @throws InvalidDefinitionException      If content does not match the type.
 * @throws MismatchedInputException        Some missing or duplicated field.
 */
@Throws(JsonParseException::class, JsonMappingException::class)
fun <T> fromJsonToListOfType(jsonParser: JsonParser, klass: Class<T>): List<T> {
    try {
        if (jsonParser.nextToken() === JsonToken.START_ARRAY) {
            // Consuming the opening START_ARRAY makes readValues yield each array element as a
            // separate T; without it the whole array would be read as one value. Input that does
            // not start with an array is read as a stream of root-level values, so "{...} {...}"
            // gives two items.
            jsonParser.clearCurrentToken()
        }

        return objectMapper.readValues(jsonParser, klass).readAll()
    } catch (e: IOException) {
        handleIoException(e)
    }
}

/**
 * Deserialize top level array of values to a list of JSON-serialized string.
 * The objects of the array can be anything, and will be deserialized to a string.
 * No type-checking will be done.
 */
@Throws(JsonParseException::class, JsonMappingException::class)
fun fromJsonToListOfStrings(inputStream: InputStream): List<String> {
    try {
        val node = objectMapper.readTree(inputStream)
        // The error carries the whole input re-serialized, so large non-array input yields a large
        // message.
        if (!node.isArray) {
            val jsonString = node.toString()
            throw expectedArrayOfValues(jsonString, node.traverse(objectMapper))
        }
        // Each element is re-serialized on its own, so a string element keeps its quotes: ["a", 1]
        // gives "\"a\"" and "1".
        return (0..<node.size())
            .map { node[it] }
            .map { objectMapper.writeValueAsString(it) }
    } catch (e: IOException) {
        handleIoException(e)
    }
}

fun <T> fromJsonQuietly(s: String, clazz: Class<T>): T? {
    return try {
        fromJson(s, clazz)
    } catch (e: JsonProcessingException) {
        null
    }
}

fun readJsonNode(json: String): JsonNode {
    try {
        return objectMapper.readTree(json)
    } catch (e: IOException) {
        handleIoException(e)
    }
}

fun toJson(node: JsonNode): String {
    return objectMapper.writeValueAsString(node)
}

private fun expectedArrayOfValues(json: String, parser: JsonParser): JsonMappingException {
    return JsonMappingException(parser, "Expected an array of values, but was json=\"$json\"")
}

@Throws(JsonParseException::class, JsonMappingException::class)
fun <T> fromJsonWithFieldVisibility(serializedObject: String, klass: Class<T>?): T {
    try {
        val objectMapper = objectMapper
            .copy()
            .setFieldVisibility()
        return objectMapper.readValue(serializedObject, klass)
    } catch (e: IOException) {
        handleIoException(e)
    }
}

/**
 * Deserialize array of strings to a list of [String].
 * BigDecimal will preserve its precision.
 * No type-checking will be done.
 */
@Throws(JsonParseException::class, JsonMappingException::class)
fun fromJsonToListOfStrings(serializedListOfStrings: String): List<String> {
    try {
        val parser = jsonFactory().createParser(serializedListOfStrings)
        var token = parser.nextToken()
        if (token !== JsonToken.START_ARRAY) {
            throw expectedArrayOfScalarValues(serializedListOfStrings, parser)
        }
        val result: MutableList<String> = java.util.ArrayList()
        // valueAsString turns any scalar into text, so numbers keep their source spelling; 1.10
        // stays "1.10" instead of becoming a double. A null element gives null here, despite the
        // String element type.
        while (parser.nextToken().also { token = it } !== JsonToken.END_ARRAY) {
            if (token.isScalarValue) {
                result.add(parser.valueAsString)
            } else {
                throw expectedArrayOfScalarValues(serializedListOfStrings, parser)
            }
        }
        return result
    } catch (e: JsonParseException) {
        throw e
    } catch (e: JsonMappingException) {
        throw e
    } catch (e: IOException) {
        // Should not be any IOException
        throw RuntimeException(e)
    }
}

@Throws(IOException::class)
fun fromJsonToListOfStrings(file: File): List<String> {
    val fileContentInBytes = Files.readAllBytes(file.toPath())
    // Bytes are always decoded as UTF-8, whatever encoding the file declares.
    val fileContentInString = String(fileContentInBytes, StandardCharsets.UTF_8)
    return fromJsonToListOfStrings(fileContentInString)
}

private fun expectedArrayOfScalarValues(json: String, parser: JsonParser): JsonMappingException {
    return JsonMappingException(parser, "Expected an array of scalar values, but was json=\"$json\"")
}

/**
 * Deserialize json object `{"k": v, "k2": v2}` of depth 1 to `Map<String, String>`
 * BigDecimal will preserve its precision.
 * No type-checking will be done.
 */
@Throws(JsonParseException::class, JsonMappingException::class)
fun fromJsonToMapOfStrings(serializedObject: String): Map<String, String> {
    try {
        val parser = jsonFactory().createParser(serializedObject)
        var token = parser.nextToken()
        if (token !== JsonToken.START_OBJECT) {
            throw expectedObjectOfScalarValues(serializedObject, parser)
        }
        val result: MutableMap<String, String> = java.util.HashMap()
        while (parser.nextToken().also { token = it } !== JsonToken.END_OBJECT) {
            if (token !== JsonToken.FIELD_NAME) {
                throw expectedObjectOfScalarValues(serializedObject, parser)
            }
            token = parser.nextToken()
            // A nested object or array as a value is rejected rather than flattened, so only
            // depth-1 objects are accepted. A repeated key keeps its last value, and the HashMap
            // gives no key order.
            if (token.isScalarValue) {
                val fieldName: String = parser.currentName
                val value: String = parser.valueAsString
                    ?: throw expectedObjectOfScalarValues(serializedObject, parser)
                result[fieldName] = value
            } else {
                throw expectedObjectOfScalarValues(serializedObject, parser)
            }
        }
        return result
    } catch (e: JsonParseException) {
        throw e
    } catch (e: JsonMappingException) {
        throw e
    } catch (e: IOException) {
        // Should not be any IOException
        throw RuntimeException(e)
    }
}

fun fromJsonToListOfStringsQuietly(serializedObject: String): List<String>? {
    return try {
        fromJsonToListOfStrings(serializedObject)
    } catch (e: Throwable) {
        null
    }
}

/**
 * Creates nodes if it's absent for every head element from path.
 * Only supports object nodes for now, thus assumes the pointer does not end with an integer.
 * TODO: Need to support pointer that ends with integer
 * for “insert the contents at given index, shifting old contents" operation
 */
fun setNodeAtPath(parent: JsonNode, node: JsonNode?, path: JsonPointer): JsonNode {
    // head() is the pointer minus its last segment, e.g. /a/b/c gives /a/b, which is created
    // before /a/b/c is set.
    val nonLastPath = path.head()
    // ensure nodes existed
    createObjectNodeRecursivelyIfNeeded(parent, nonLastPath)
    // then set the node
    val nodeParent = parent.at(path.head())
    // If the parent at head() is not an object, nothing is set and the tree comes back unchanged.
    if (nodeParent.isObject) {
        val lastFieldName = path.last().matchingProperty
        (nodeParent as ObjectNode).set<JsonNode>(lastFieldName, node)
    }
    // TODO: Support if nodeParent is an array
    return parent
}

fun createObjectNodeRecursivelyIfNeeded(root: JsonNode, path: JsonPointer) {
    var node = root
    var currentPath = path
    // matches() is true once the pointer is empty, so the loop walks one segment per step. An
    // existing non-object node on the path makes the cast below throw ClassCastException.
    while (!currentPath.matches()) {
        val currentFieldName = currentPath.matchingProperty
        // Existing nodes are reused, so calling this twice for the same path creates nothing new.
        node = node.get(currentFieldName) ?: run {
            val objectNode = objectMapper().createObjectNode()
            (node as ObjectNode).set<JsonNode>(currentFieldName, objectNode)
            objectNode
        }
        currentPath = currentPath.tail()
    }
}

private fun expectedObjectOfScalarValues(json: String, parser: JsonParser): JsonMappingException {
    return JsonMappingException(parser, "Expected an object of scalar values, but was json=\"$json\"")
}

@Throws(JsonParseException::class, JsonMappingException::class)
private fun handleIoException(e: IOException): Nothing {
    // Jackson's parse and mapping errors extend IOException, so they are sorted out first and keep
    // their types; only genuine I/O failures become UncheckedIOException. The Nothing return lets
    // callers end a try block with it.
    when (e) {
        is JsonParseException -> throw e
        is JsonMappingException -> throw e
        else -> throw UncheckedIOException(e)
    }
}

/**
 * Assume json field in same level, nested to each other using provided field names.
 */
fun getJsonFieldValue(json: String, vararg orderedFieldNames: String): String {
    // Both a missing field and unparsable input end in an exception here, the first as
    // IllegalArgumentException.
    return getJsonFieldValueSafely(json, *orderedFieldNames)
        ?: throw IllegalArgumentException("Unexpected payload: $json, seek ${orderedFieldNames.contentToString()}")
}

fun getJsonFieldValueSafely(json: String, vararg orderedFieldNames: String): String? {
    return objectMapper()
        .readTree(json)
        .let { orderedFieldNames.fold(it as JsonNode?) { node, fieldName -> node?.get(fieldName) } }
        ?.asText()
}

// TODO Use field pointer instead
fun getJsonArrayFieldValues(json: String, vararg orderedFieldNames: String): Array<JsonNode> {
    var node = objectMapper().readTree(json)
    // A missing field makes get return null, so the next get or isArray throws
    // NullPointerException instead of returning an empty array.
    for (fieldName in orderedFieldNames) {
        node = node.get(fieldName)
    }
    // A non-array target gives an empty array, so callers cannot tell it apart from an empty JSON
    // array.
    return if (node.isArray) node.toList().toTypedArray() else emptyArray()
}
