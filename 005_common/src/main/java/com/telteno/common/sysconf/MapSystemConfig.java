/*
 * Keeps settings in memory in a HashMap keyed by setting name, with no persistence. Lookups of
 * names that were never set return null.
 */
package com.telteno.common.sysconf;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class MapSystemConfig implements SystemConfig {

    private final Map<String, String> settings;

    public MapSystemConfig() {
        this.settings = new HashMap<>();
    }

    public MapSystemConfig(Map<Setting, String> config) {
        // Collectors.toMap throws IllegalStateException when two settings share a name, and it
        // rejects null values.
        this.settings = config.entrySet().stream().collect(Collectors.toMap(
            e -> e.getKey().getSettingName(),
            Map.Entry::getValue
        ));
    }

    @Override
    public String getSetting(Setting setting) {
        return settings.get(setting.getSettingName());
    }

    @Override
    public void setSetting(Setting setting, String value) {
        settings.put(setting.getSettingName(), value);
    }

}
