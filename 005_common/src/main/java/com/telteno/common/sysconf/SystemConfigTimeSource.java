/*
 * Reads the current time from one setting on every call instead of from a clock.
 */
package com.telteno.common.sysconf;

import com.telteno.common.util.time.TimeSource;

import java.util.Objects;

public class SystemConfigTimeSource implements TimeSource {

    private final SystemConfig systemConfig;
    private final Setting timeSetting;

    public SystemConfigTimeSource(SystemConfig systemConfig, Setting timeSetting) {
        Objects.requireNonNull(systemConfig);
        Objects.requireNonNull(timeSetting);
        this.systemConfig = systemConfig;
        this.timeSetting = timeSetting;
    }

    @Override
    public long getTime() {
        // Goes through SystemConfigUtils, so Setting.validateValue is not applied. An unreadable
        // value yields -1.
        return SystemConfigUtils.getLongSetting(systemConfig, timeSetting, -1);
    }

}
