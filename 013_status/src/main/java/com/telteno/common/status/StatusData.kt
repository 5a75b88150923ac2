/*
 * Holds one status snapshot as single string values and tables of string-array rows, both keyed by
 * string.
 */
package com.telteno.common.status

import kotlin.jvm.JvmOverloads

data class StatusData @JvmOverloads constructor(val oidToValueMap: Map<String, String>,
                                                val oidToTableMap: Map<String, List<Array<String>>>,
                                                val isFullStatus: Boolean = true)
