/*
 * Converts status tables, lists of string-array rows, to and from JSON text, and merges scalar
 * values and tables into one string map with each table stored as JSON, which
 * AbstractStatusUpdater.getTableFromStatus parses back when a table is absent from the table map.
 */
package com.telteno.common.status;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.telteno.common.json.util.JsonUtils;
import com.telteno.common.util.FCollections;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class TableSerializationUtils {

    @SuppressWarnings("serial")
    private static final TypeReference<List<String[]>> LIST_OF_STRING_ARRAYS = new TypeReference<List<String[]>>() {
    };

    public static String tableToJson(List<String[]> table) {
        Objects.requireNonNull(table);
        return JsonUtils.toJson(table);
    }

    public static List<String[]> tableFromJson(String jsonSerializedTable) {
        try {
            return JsonUtils.fromJson(jsonSerializedTable, LIST_OF_STRING_ARRAYS);
        } catch (JsonParseException | JsonMappingException e) {
            // Parse and mapping failures become unchecked exceptions, so callers need no checked
            // handling.
            throw new RuntimeException(e);
        }
    }

    public static Map<String, String> joinStatusInfo(Map<String, String> oidToValueMap,
            Map<String, List<String[]>> oidToTableMap) {
        Map<String, String> statusInfo = new HashMap<>(
                FCollections.getHashMapCapacity(oidToValueMap.size() + oidToTableMap.size()));
        statusInfo.putAll(oidToValueMap);
        // Tables go in after the scalars, so an OID present in both maps ends up holding the
        // table's JSON.
        for (Map.Entry<String, List<String[]>> entry : oidToTableMap.entrySet()) {
            statusInfo.put(entry.getKey(), TableSerializationUtils.tableToJson(entry.getValue()));
        }
        return statusInfo;
    }
}
