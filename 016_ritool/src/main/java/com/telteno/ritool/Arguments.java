package com.telteno.ritool;

import com.telteno.ritool.push.InstallationAction;

import java.util.List;

/**
 * Inputs for one remote run, either parsed from the command line or supplied otherwise.
 */
public interface Arguments {

	InstallationAction getAction();
	String getAppName();
	// Can be null if no command line is specified.
	String getCommandLine();
	// Can be empty but is never null.
	List<String> getUploadedFiles();
	// Can be null.
	String getEffectiveUserName();
	List<String> getHostNames();
}
