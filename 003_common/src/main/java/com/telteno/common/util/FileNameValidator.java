package com.telteno.common.util;

import com.telteno.common.lang.StringUtils;

import java.util.regex.Pattern;

/**
 * Checks file names for characters the platform forbids in a name.
 */
public enum FileNameValidator {

	/**
	 * Validator for windows file names. Usable for access paths on windows as well.
	 */
	WINDOWS_NAMES( Pattern.compile("[<>:\"/\\\\|?*]") ),
	/**
	 * Validator for linux file names
	 */
	LINUX_NAMES( Pattern.compile("[/]") );

	private final Pattern illegalChars;

	FileNameValidator( Pattern illegalChars ) {
		this.illegalChars = illegalChars;
	}

	/**
	 * Performs validation for a given file name
	 * 
	 * @return true if validation passes, false otherwise
	 */
	public boolean validate(String fileName) {
		// Validation only looks for forbidden characters; an empty name passes.
		return !illegalChars.matcher(fileName).find();
	}

	public static FileNameValidator getFileNamesValidator() {
		// Any OS name that does not contain "windows" gets the Linux rules.
		return StringUtils.toLowerCase(System.getProperty("os.name")).contains("windows") ? WINDOWS_NAMES : LINUX_NAMES;
	}

}
