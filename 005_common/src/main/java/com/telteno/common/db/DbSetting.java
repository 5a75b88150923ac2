/*
 * Enumerates database settings, each constant carrying the string key it reports through the
 * Setting interface.
 */
package com.telteno.common.db;

import com.telteno.common.sysconf.Setting;

public enum DbSetting implements Setting {
	DB_VERSION("db.version"),
	DB_PATCHES("db.patches");
	
	
	private final String settingName;


	private DbSetting(String settingName) {
		this.settingName = settingName;
	}


	@Override
	public String getSettingName() {
		return settingName;
	}
	
}
