package com.telteno.common.util;

/**
 * Utility class for creating and manipulating strings that are double-quote
 * delimited.
 */
public abstract class QuotedStringUtils
{
    /**
     * Add double-quote delimiters and escape existing quote characters.
     * 
     * @param s string to add quotes to
     * @return string surround by double quotes
     */
    public static String quote(final String s)
    {
        // Embedded quotes are doubled. The input a"b becomes "a""b", including the outer quotes.
        return '"' + s.replaceAll("\"", "\"\"") + '"';
    }
    
    /**
     * Unquotes a string surrounded by double-quotes and removes the quote
     * escaping.
     * 
     * @param s string to unquote
     * @return unquoted string
     */
    public static String unquote(final String s)
    {
        // The outer quotes are stripped before doubled quotes are collapsed. Doing it in the other
        // order would turn a leading "" into a lone quote first.
        return removeQuoteEscaping(removeSurroundingQuotes(s));
    }
    
    private static String removeQuoteEscaping(final String s)
    {
        return s.replaceAll("\"\"", "\"");
    }
    
    private static String removeSurroundingQuotes(final String s)
    {
        // Strips the quotes only when the string both starts and ends with one; anything else is
        // returned unchanged.
        return s.replaceFirst("(?s)^\"(.*)\"$", "$1");
    }
}
