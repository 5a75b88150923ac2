/*
 * Converts an Oid to its dotted numbered string through a single shared instance; a null element
 * throws NullPointerException.
 */
package com.telteno.common.util;

/**
 * An OID to string converter.
 */
public final class OidToStringConverter
    implements Converter<Oid, String>
{
    public static final Converter<Oid, String> OID_TO_STRING_CONVERTER = new OidToStringConverter();
    
    private OidToStringConverter()
    {}
    
    @Override
    public String convert(final Oid element)
    {
        return element.getNumberedString();
    }
}
