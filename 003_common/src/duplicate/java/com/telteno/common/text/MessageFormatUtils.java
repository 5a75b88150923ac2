/*
 * Formats MessageFormat patterns so that every single quote prints as a literal apostrophe. The
 * two-argument form uses LocaleUtils' default locale, and any formatting failure returns the
 * message unchanged.
 */
package com.telteno.common.text;

import com.telteno.common.util.LocaleUtils;

import java.text.MessageFormat;
import java.util.Locale;

public abstract class MessageFormatUtils {

	public static String formatPreservingQuotes( String msg, Object... arguments ) {
		return formatPreservingQuotes( msg, LocaleUtils.getDefaultLocale(), arguments );
	}

	public static String formatPreservingQuotes( String message, Locale locale, Object... arguments ) {
		try {
			// an invalid pattern falls back to the unformatted message
			MessageFormat temp = new MessageFormat( preserveQuotes( message ), locale );
			return temp.format( arguments );
		} catch ( Throwable e ) {
			return message;
		}
	}

	public static String preserveQuotes( String msg ) {
		// Doubling each quote stops MessageFormat from treating it as the start of a quoted
		// section. For example, "don't {0}" becomes "don''t {0}" and formats with "x" to "don't
		// x".
		return msg.replaceAll( "'", "''" );
	}

}
