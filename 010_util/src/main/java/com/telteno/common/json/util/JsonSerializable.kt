/*
 * Implementations write their own value through the generator passed in.
 */
package com.telteno.common.json.util

import com.fasterxml.jackson.core.JsonGenerator

interface JsonSerializable {
	fun writeJson(json: JsonGenerator)
}
