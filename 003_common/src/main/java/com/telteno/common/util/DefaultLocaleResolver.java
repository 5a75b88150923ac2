/*
 * Supplies a default Locale through its single resolve method.
 */
package com.telteno.common.util;

import java.util.Locale;

public interface DefaultLocaleResolver {

	Locale resolveDefaultLocale();

}
