package com.telteno.common.sysconf;

import com.telteno.common.lang.IntegerUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Interface for reading and updating system config (key/value settings).
 */
public interface SystemConfig {

    /**
     * Returns value of the given setting or null if the value is not set.
     */
    String getSetting(Setting setting);

    /**
     * Update / insert value of the given setting.
     */
    void setSetting(Setting setting, String value);

    /**
     * Returns non-blank string value of the given setting.
     * Throws an exception if value's blank/missing.
     */
    default String getNonBlankString(Setting setting) throws SystemConfigException {
        // Trimming first makes whitespace-only values count as blank; null stays null and is
        // rejected too.
        String result = StringUtils.trim(getSetting(setting));

        if (StringUtils.isEmpty(result)) {
            throw new SystemConfigException("Entry is blank: " + setting.getSettingName());
        }

        return result;
    }

    default void setLongSetting(Setting setting, long value) {
        this.setSetting(setting, String.valueOf(value));
    }

    /**
     * Returns long value of the given setting.
     */
    default long getLongSetting(Setting setting) {
        // Uses the setting's own default, which is 0 unless the setting overrides it.
        return getLongSetting(setting, setting.getLongDefaultValue());
    }

    /**
     * Returns long value of the given setting.
     */
    default long getLongSetting(Setting setting, long defaultValue) {
        // Unlike SystemConfigUtils.getLongSetting, this runs the setting's validateValue, and
        // falls back to defaultValue on null or unparseable text, e.g. "12a" gives defaultValue.
        String val = getSetting(setting);
        if (val != null) {
            try {
                long returnValue = Long.parseLong(val);
                return setting.validateValue(returnValue, defaultValue);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns int value of the given setting.
     */
    default int getIntSetting(Setting setting, int defaultValue) {
        // Parsing and fallback are left to IntegerUtils.parseIntIfValid; validateValue is not
        // applied here.
        return IntegerUtils.parseIntIfValid(getSetting(setting), defaultValue);
    }

}
