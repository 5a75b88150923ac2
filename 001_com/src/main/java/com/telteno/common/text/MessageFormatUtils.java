package com.telteno.common.text;

import java.text.MessageFormat;
import java.util.Locale;

public final class MessageFormatUtils
{
    /**
     * Formats a message with {@link java.text.MessageFormat}, treating every
     * quote (') in the message as a literal character.
     *
     * @see java.text.MessageFormat
     *
     * @param msg a message to format
     * @param arguments the arguments to use in the message
     * @return the formatted message with all quotes literal
     */
    public static String formatPreservingQuotes(String msg, Object[] arguments)
    {
        return formatPreservingQuotes(msg, arguments, Locale.getDefault());
    }


    /**
     * The locale governs how number and date arguments are formatted. A null msg throws
     * NullPointerException.
     */
    public static String formatPreservingQuotes(
            String msg, Object[] arguments, Locale locale)
    {
        return new MessageFormat(preserveQuotes(msg), locale).format(arguments);
    }


	/**
	 * Any failure, including a malformed placeholder, returns the original message unchanged
	 * rather than throwing.
	 */
	public static String formatPreservingQuotes( String message, Locale locale, Object... arguments ) {
		try {
			// an invalid pattern falls back to the unformatted message
			return new MessageFormat( preserveQuotes( message ), locale ).format( arguments );
		} catch ( Throwable e ) {
			return message;
		}
	}


    /**
     * An apostrophe (') needs to be escaped as '' in pattern texts of
     * {@link MessageFormat}s<br/>
     * E.g.<br/>
     * <code>Don't panic!</code> -> <code>Don''t panic!</code>
     */
    private static String preserveQuotes(String msg)
    {
        // Since every quote is doubled, no quoted sections are left. Braces such as {0} still act
        // as placeholders.
        return msg.replaceAll("'", "''");
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //
    //  CONSTRUCTOR
    //
    //
    ////////////////////////////////////////////////////////////////////////////


    private MessageFormatUtils()
    {
    }
}
