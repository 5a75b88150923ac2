/*
 * One shared instance, reached through the constant, turns each string into a new Oid; the private
 * constructor allows no others.
 */
package com.telteno.common.util;

/**
 * StringToOidConverter converts Strings to Oids.
 */
public final class StringToOidConverter implements Converter<String, Oid> {

    private StringToOidConverter() {
    }

    public static final StringToOidConverter STRING_TO_OID_CONVERTER = new StringToOidConverter();

    @Override
    public Oid convert(String oidString) {
        return new Oid(oidString);
    }
}
