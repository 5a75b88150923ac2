/*
 * Turns command-line properties into an Arguments value for a non-interactive run. get reads the
 * action name and hands off to one of two builders. Each builder reads its own property prefix,
 * splits the host and file lists, and builds a chain of InstallationAction objects with
 * HostConnectionAction outermost. A null result means no action was requested. The built instance
 * stores the parsed values and returns them through the Arguments getters.
 */
package com.telteno.ritool;

import com.telteno.common.environment.InvalidApplicationArgumentsException;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.Resources;
import com.telteno.ritool.push.HostConnectionAction;
import com.telteno.ritool.push.InstallPackageAction;
import com.telteno.ritool.push.InstallationAction;
import com.telteno.ritool.push.RunCommandAction;
import com.telteno.ritool.winapi.AccountUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class CommandLineArguments implements Arguments {

	/**
	 * Shared immutable empty list returned when no uploaded files are configured, so callers that
	 * need to add to the result must copy it first.
	 */
	private static final List<String> NO_FILES = Collections.<String>emptyList();

	static Arguments get(final PropertiesStore propertiesStore) throws InvalidApplicationArgumentsException {

		Arguments result = null;

		// An absent property means no command-line action, and the method returns null rather than
		// failing.
		String actionNameStr = propertiesStore.getProperty("com.telteno.ritool.commandlineAction");

		if (actionNameStr != null) {
			if (actionNameStr.equals("runCommand")) {
				result = createRunCommandArguments(propertiesStore);
			} else if (actionNameStr.equals("installPackage")) {
				result = createInstallPackageArguments(propertiesStore);
			} else {
				// Any other non-null value, including an empty string, is rejected with a message
				// that names it.
				throw new InvalidApplicationArgumentsException(Resources.getDefaultString("unsupportedAction", actionNameStr), Resources.get("unsupportedAction", actionNameStr));
			}
		}

		return result;
	}

	private static Arguments createRunCommandArguments(final PropertiesStore propertiesStore) throws InvalidApplicationArgumentsException {

		// The hosts value must be non-empty; commas with any surrounding whitespace separate the
		// names, so "a, b ,c" gives [a, b, c].
		List<String> hostNames = Arrays.asList(getRequiredArg(propertiesStore, "com.telteno.ritool.runCommand.hosts").split("\\s*,\\s*"));

		String userName = propertiesStore.getProperty("com.telteno.ritool.runCommand.userName");
		String passwordStr = getOptionalArg(propertiesStore, "com.telteno.ritool.runCommand.password", null);

		// A missing password stays null instead of becoming an empty array.
		char[] password = (passwordStr != null) ? passwordStr.toCharArray() : null;

		String appName = getRequiredArg(propertiesStore, "com.telteno.ritool.runCommand.appName");
		String commandLine = getOptionalArg(propertiesStore, "com.telteno.ritool.runCommand.commandLine", null);

		List<String> uploadedFiles = getUploadedFiles(propertiesStore, "com.telteno.ritool.runCommand.uploadedFiles");

		// The host connection wraps the command run, so the credentials apply to it; userName may
		// be null here.
		final InstallationAction action = new HostConnectionAction(userName, password, new RunCommandAction(appName, commandLine, uploadedFiles, propertiesStore));

		return new CommandLineArguments(action, appName, commandLine, uploadedFiles, userName, hostNames);
	}

	private static Arguments createInstallPackageArguments(final PropertiesStore propertiesStore) throws InvalidApplicationArgumentsException {

		List<String> hostNames = Arrays.asList(getRequiredArg(propertiesStore, "com.telteno.ritool.installPackage.hosts").split("\\s*,\\s*"));

		String userName = propertiesStore.getProperty("com.telteno.ritool.installPackage.userName");
		String passwordStr = getOptionalArg(propertiesStore, "com.telteno.ritool.installPackage.password", null);

		char[] password = (passwordStr != null) ? passwordStr.toCharArray() : null;

		String packageName = getRequiredArg(propertiesStore, "com.telteno.ritool.installPackage.packageName");
		String commandLine = getOptionalArg(propertiesStore, "com.telteno.ritool.installPackage.commandLine", null);

		// Copied into a new list because getUploadedFiles can return the immutable NO_FILES, which
		// rejects add.
		List<String> uploadedFiles = new ArrayList<String>(getUploadedFiles(propertiesStore, "com.telteno.ritool.installPackage.uploadedFiles"));

		// The package itself is uploaded by its absolute path, alongside any extra files.
		uploadedFiles.add(new File(packageName).getAbsolutePath());

		// The remote command is the package's bare file name under that system directory, so
		// packageName "C:\pkgs\setup.exe" gives "%SystemRoot%\fspushinst\setup.exe".
		String command = "%SystemRoot%\\fspushinst\\" + new File(packageName).getName();

		final InstallationAction action = new HostConnectionAction(userName, password, new InstallPackageAction(propertiesStore, new RunCommandAction(command, commandLine, uploadedFiles, propertiesStore)));

		// The package name, not the remote command, is reported as the app name.
		return new CommandLineArguments(action, packageName, commandLine, uploadedFiles, userName, hostNames);
	}

	private static List<String> getUploadedFiles(final PropertiesStore propertiesStore, final String propertyName) {

		String uploadedFilesStr = getOptionalArg(propertiesStore, propertyName, null);

		// Null and empty values both mean no files.
		if (!StringUtils.isNullOrEmpty(uploadedFilesStr)) {
			return advancedSplit(uploadedFilesStr);
		}

		return NO_FILES;
	}

	// Advanced file split method takes into account existence of a directory path in a single entry
	private static List<String> advancedSplit(final String fileList) {

		final List<String> files = new ArrayList<String>();

		// Entries are separated by the platform path separator with optional whitespace, so ";" on
		// Windows and ":" elsewhere. Each entry becomes an absolute path. A directory is not added
		// itself; it adds the non-directory files that IOUtils.traverseDir passes to the
		// processor.
		for (String name: fileList.split("\\s*" + File.pathSeparator + "\\s*")) {
			File file = new File(name);
			if (file.isDirectory()) {
				IOUtils.traverseDir(file, new IOUtils.FileProcessor() {

					public void processFile(File file) {
						if (!file.isDirectory()) {
							files.add(file.getAbsolutePath());
						}
					}
				});

			} else {
				files.add(file.getAbsolutePath());
			}
		}

		return files;
	}

	private static String getRequiredArg(PropertiesStore propertiesStore, String name) throws InvalidApplicationArgumentsException {

		String value = propertiesStore.getProperty(name);

		// Empty counts as missing, so a blank required property fails with the property name in
		// the message.
		if (StringUtils.isNullOrEmpty(value)) {
			throw new InvalidApplicationArgumentsException(Resources.getDefaultString("missingArg", name), Resources.get("missingArg", name));
		}

		return value;
	}

	private static String getOptionalArg(PropertiesStore propertiesStore, String name, String defaultValue) {

		return propertiesStore.getProperty(name, defaultValue);
	}

	private final InstallationAction action;
	private final String appName;
	private final String commandLine;
	private final List<String> uploadedFiles;
	private final String userName;
	private final List<String> hostNames;

	private CommandLineArguments(final InstallationAction action,
								 final String appName,
								 final String commandLine,
								 final List<String> uploadedFiles,
								 final String userName,
								 final List<String> hostNames){

		this.action = action;
		this.appName = appName;
		this.commandLine = commandLine;
		this.uploadedFiles = FCollections.unmodifiableListCopy(uploadedFiles);
		this.userName = userName;
		this.hostNames = FCollections.unmodifiableListCopy(hostNames);
	}

	public InstallationAction getAction() {
		return action;
	}

	public String getAppName() {
		return appName;
	}

	public String getCommandLine() {
		return commandLine;
	}

	public List<String> getUploadedFiles() {
		return uploadedFiles;
	}

	public String getEffectiveUserName() {
		// With no configured user name, the name comes from AccountUtils.getCurrenAccount instead.
		// The value given to HostConnectionAction stays null.
		if (userName != null) {
			return userName;
		}
		return AccountUtils.getCurrenAccount();
	}

	public List<String> getHostNames() {
		return hostNames;
	}
}
