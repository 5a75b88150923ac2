/*
 * Adds query parameters to a JDBC URL. The caller's maps are merged first, in argument order, and
 * then any parameters already in the URL are merged over them. The result is rebuilt as a query
 * string sorted by key, so the same inputs always give the same URL text.
 */
package com.telteno.common.db.init;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class DbUrlUtils {
    
    @SafeVarargs
    public static String addParamsToDbUrl(String dbUrl, Map<String, String>... otherParamMaps) {
        // Looks for the first question mark, which separates the base URL from its query
        // parameters.
        int questionMarkIndex = dbUrl.indexOf('?');
        if (questionMarkIndex == -1) {
            return dbUrl + assembleParams(mergeMaps(otherParamMaps));
        }
        // A trailing '?' is cut off first, so parseParams finds no '?' and returns an empty map
        // instead of trying to split an empty query.
        if (questionMarkIndex == dbUrl.length() - 1) {
            dbUrl = dbUrl.substring(0, questionMarkIndex);
        }
        String mainUrlPart = dbUrl.substring(0, questionMarkIndex);
        return mainUrlPart
                + assembleParams(mergeMaps(mergeMaps(otherParamMaps), parseParams(dbUrl)));
    }
    
    private static Map<String, String> parseParams(String dbUrl) {
        // Each "k=v" pair splits at its first '=', so "x=a=b" gives key x and value "a=b". A pair
        // without '=' makes substring throw, and a key repeated in the URL makes toMap throw
        // IllegalStateException.
        int questionMarkIndex = dbUrl.indexOf('?');
        if (questionMarkIndex == -1) {
            return new HashMap<>();
        }
        String[] rawArgs = dbUrl.substring(questionMarkIndex + 1).split("&");
        
        return Arrays.stream(rawArgs).collect(
                Collectors.toMap(entry -> entry.substring(0, entry.indexOf('=')),
                entry -> entry.substring(entry.indexOf("=") + 1)));
    }
    
    private static String assembleParams(Map<String, String> params) {
        // An empty map yields "", so the URL is left without a bare '?'.
        if (params.isEmpty()) {
            return "";
        }
        return params.entrySet().stream().sorted(Comparator.comparing(Map.Entry::getKey))
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining("&", "?", ""));
    }
    
    @SafeVarargs
    public static String assembleParams(Map<String, String>... params) {
        return assembleParams(mergeMaps(params));
    }
    
    @SafeVarargs
    private static Map<String, String> mergeMaps(Map<String, String>... maps) {
        return Arrays.stream(maps).flatMap(map -> map.entrySet().stream())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (value1, value2) -> value2));
    }
}
