package com.telteno.common.util;

import com.telteno.common.lang.AssertionUtils;

/**
 * Object Identifier (OID) as defined in ASN.1. However, only numbered OIDs are supported.
 * The only implemented constraints are: a OID string does not start with a dot
 * (&quot;.&quot;) and does not end with a dot.
 */
public final class Oid {

    /** Regular expression pattern of an OID string. */
    public static final java.util.regex.Pattern OID_PATTERN = java.util.regex.Pattern.compile("\\d+(?:\\.(?:\\d+\\.)*\\d+)?");


    /**
     * Returns {@code true} if the given OID string is a valid OID string, and
     * {@code false} otherwise.
     * @param oidStr OID string; {@code null} will result in {@code false}
     * @return {@code true} if {@code oidStr} is valid; {@code false} otherwise
     */
    public static boolean isValidOid(final String oidStr) {
        if (oidStr == null) {
            return false;
        }
        // matches() must cover the whole string: "1" and "1.2.3" pass; "", ".1", "1.", "1..2" and
        // "1.a" fail.
        return OID_PATTERN.matcher(oidStr).matches();
    }


    /** Numbered string representation of this OID. */
    private final String numberedString;


    /**
     * Constructs a new OID instance based on the given numbered string. The
     * string is validated.
     * @param numberedStr not {@code null}
     * @throws IllegalArgumentException if {@code numberedStr} is not valid OID
     */
    public Oid(final String numberedStr) {
        AssertionUtils.checkParamIsNotNull(numberedStr);
        // Only validated strings are stored, so every instance holds a well-formed numbered
        // string.
        if (!isValidOid(numberedStr)) {
            throw new IllegalArgumentException("invalid numbered OID: \"" + numberedStr + '"');
        }
        this.numberedString = numberedStr;
    }

    /**
     * Returns this OID as numbered string.
     * @return not {@code null}, not empty
     */
    public String getNumberedString() {
        return this.numberedString;
    }

    /**
     * Indicates whether this OID is directly or indirectly below the given OID.
     * @param oid non-{@code null}
     * @return {@code true} if this OID is below {@code oid}; {@code false} otherwise
     */
    public boolean isUnder(final Oid oid) {
        AssertionUtils.checkParamIsNotNull(oid);
        // Appending '.' stops 1.23 from counting as under 1.2. An OID is never under itself.
        return this.numberedString.startsWith(oid.numberedString + '.');
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Oid) {
            final Oid that = (Oid) obj;
            // Equality is textual, so "1.02" and "1.2" are different OIDs.
            return this.numberedString.equals(that.numberedString);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Derived only from the string compared in equals, so equal OIDs hash alike.
        return 31 + this.numberedString.hashCode();
    }

    /**
     * Returns the numbered string representation of this OID.
     */
    @Override
    public String toString() {
        return this.numberedString;
    }
}
