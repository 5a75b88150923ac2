/*
 * Static helpers that turn a setting's string into a number or a list, and write a collection back
 * as one comma-separated string.
 */
package com.telteno.common.sysconf;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.FCollections;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Utility functions for system config.
 */
public abstract class SystemConfigUtils {

    /**
     * Unlike SystemConfig.getLongSetting, this skips Setting.validateValue. It falls back to the
     * default only when LongUtils.parseLong throws FNumberFormatException.
     */
    public static long getLongSetting(SystemConfig systemConfig, Setting setting, long defaultValue) {
        try {
            return LongUtils.parseLong(systemConfig.getSetting(setting));
        } catch (FNumberFormatException e) {
            // Number is unreadable, use the default
            return defaultValue;
        }
    }

    /**
     * Same pattern as getLongSetting, using IntegerUtils.parseInt, and the setting's validation
     * hook is not consulted.
     */
    public static int getIntSetting(SystemConfig systemConfig, Setting setting, int defaultValue) {
        try {
            return IntegerUtils.parseInt(systemConfig.getSetting(setting));
        } catch (FNumberFormatException e) {
            // Number is unreadable, use the default
            return defaultValue;
        }
    }

    /**
     * Returns a list from system config, or empty list in case no setting found.
     */
    public static List<String> getListSetting(SystemConfig systemConfig, Setting setting) {
        String list = systemConfig.getSetting(setting);
        // A null setting yields an empty list rather than null. Either list is passed through
        // FCollections.modifiableListCopy.
        return FCollections.modifiableListCopy(list != null ? StringUtils.parseCommaSeparatedValuesAsList(list) : Collections.emptyList());
    }

    public static void setListSetting(SystemConfig systemConfig, Setting setting, Collection<?> items) {
        // getListSetting reads the same setting back with parseCommaSeparatedValuesAsList.
        systemConfig.setSetting(setting, StringUtils.composeCompactCommaSeparatedString(items));
    }

}
