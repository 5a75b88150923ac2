/*
 * Builds one MySQL string that drops, recreates and selects a schema; running it as a single
 * update needs multi-statement support.
 */
package com.telteno.common.db.init.versioning;

public abstract class DbInitializationUtils {
    
    public static String getMySqlDbRecreateScript(String schemaName) {
        return "DROP DATABASE IF EXISTS " + schemaName + "; " + "CREATE DATABASE " + schemaName
                + "; " + "USE " + schemaName + ";";
    }

}
