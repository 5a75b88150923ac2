/*
 * Names a setting and offers hooks for validating and defaulting long values.
 */
package com.telteno.common.sysconf;

public interface Setting {
    String getSettingName();
    default long validateValue(long value, long defaultValue) { return value; }
    default long getLongDefaultValue() { return 0; }
}
