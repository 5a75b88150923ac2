/*
 * Checked exception thrown when a required setting is blank or missing.
 */
package com.telteno.common.sysconf;

public class SystemConfigException extends Exception {
    public SystemConfigException(String message) {
        super(message);
    }
}
