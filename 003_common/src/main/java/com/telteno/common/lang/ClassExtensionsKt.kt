/*
 * Reflection helpers: thisClass casts the class reported by CallTracker without a check, and
 * packageName keeps the part of a class name before its last dot.
 */
@file:JvmName("ClassExtensionsKt")

package com.telteno.common.lang

import com.telteno.common.util.CallTracker

import kotlin.jvm.java
import kotlin.reflect.KClass

/**
 * Returns the class of the caller.
 */
@Suppress("UNCHECKED_CAST")
fun <T> thisClass(): Class<T> {
    return CallTracker.getCallerClass() as Class<T>
}

val <T> Class<T>.packageName: String get() = name.substring(0, name.lastIndexOf('.'))

val <T : Any> KClass<T>.packageName: String get() = java.packageName
