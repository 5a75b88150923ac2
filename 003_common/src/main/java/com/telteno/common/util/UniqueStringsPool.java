package com.telteno.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * UniqueStringsPool stores only unique instances of String. Equal strings
 * are reused.
 */
public final class UniqueStringsPool {
    private final Map<String, String> uniqueStrings;

    public UniqueStringsPool() {
        uniqueStrings = new HashMap<>();
    }

    /**
     * Function getUniqueInstance returns reference to an existing unique
     * instance of the parameter string s, and if not found, the parameter
     * instance is added to the pool, and returned.
     *
     * @param s String to analyze which of the stored unique string to instance
     *          to return.
     * @return Unique String which has equal String.equals() value to the
     * parameter s.
     */
    public String getUniqueInstance(String s) {
        if (s == null) {
            return null;
        }

        String uniqueInstance = uniqueStrings.get(s);
        if (uniqueInstance != null) {
            return uniqueInstance;
        }

        // The first instance seen becomes the canonical one for all equal strings.
        uniqueStrings.put(s, s);
        return s;
    }
}
