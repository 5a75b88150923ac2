/*
 * Marker annotation for methods with no attributes; SOURCE retention drops it at compile time, so
 * reflection never sees it.
 */
package com.telteno.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface TestBoundToImplementation {}
