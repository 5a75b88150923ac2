/*
 * Exercises the JSON helpers: round trips of a Kotlin data class holding java.time values and an
 * enum through compact and pretty output, lenient reading of enum names with defaults for absent
 * fields, and the builder writing objects as text or as a tree.
 */
package com.telteno.common.json.util

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.time.Instant
import java.time.LocalDate

class JsonUtilsTest {

    enum class Level { LOW, HIGH }

    /**
     * note is nullable with a default, so input that omits it must still construct the class.
     */
    data class Reading(val name: String, val day: LocalDate, val at: Instant, val level: Level, val note: String? = null)

    @Test
    fun `kotlin data class with java time values round trips`() {
        /**
         * The 5 nanoseconds make equality fail unless the instant keeps sub-second precision
         * through writing and reading.
         */
        val reading = Reading("probe", LocalDate.of(2024, 3, 1), Instant.ofEpochSecond(1_700_000_000, 5), Level.HIGH)

        assertEquals(reading, fromJson<Reading>(reading.toJson()))
        assertEquals(reading, fromJson<Reading>(reading.toPrettyJson()))
    }

    @Test
    fun `enum is read case-insensitively and missing optional field takes its default`() {
        val reading = fromJson<Reading>("""{"name":"probe","day":"2024-03-01","at":"2023-11-14T22:13:20Z","level":"low"}""")

        assertEquals(Reading("probe", LocalDate.of(2024, 3, 1), Instant.ofEpochSecond(1_700_000_000), Level.LOW), reading)
    }

    @Test
    fun `builder writes nested objects and arrays`() {
        val json = jsonString {
            obj {
                field("name", "probe")
                objField("limits") { field("max", 3) }
                arrayField("tags") { write("a"); write(true) }
                // The value is inserted as given, so the expected output shows [1,2] unquoted.
                rawField("raw", "[1,2]")
                field("last", 0)
            }
        }

        assertEquals("""{"name":"probe","limits":{"max":3},"tags":["a",true],"raw":[1,2],"last":0}""", json)
        // at takes a JSON Pointer path, here descending into limits and then max.
        assertEquals(3, jsonNode { obj { objField("limits") { field("max", 3) } } }.at("/limits/max").asInt())
    }
}
