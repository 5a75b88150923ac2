/*
 * Works out the host operating system from the os.name and os.version system properties and
 * reduces it to one of the enum constants. The result is stored in a static field on the first
 * call, and later calls return it without reading the properties again. isWindows and isUnix group
 * the constants by family.
 */
package com.telteno.common.util;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;

public enum Platform {

    UNKNOWN_PLATFORM, WINDOWS_NT, WINDOWS_9X, SOLARIS, LINUX;

    public static Platform getCurrentPlatform() {
        //Cache the result of the first detection.
        if(currentPlatform == null){
            String osName = System.getProperty("os.name");
            if(osName != null){
                // Lower-casing lets values like "Windows 10", "SunOS" or "Linux" match the
                // lower-case substrings tested below.
                osName = osName.toLowerCase();
                if(osName.indexOf("windows") != -1){
                    String osVersion = System.getProperty("os.version");
                    if(osVersion != null){
                        osVersion = osVersion.trim();
                        int dotIndex = osVersion.indexOf('.');
                        //If there is no dot in the version, use full version string to parse the version
                        //Otherwise use up to the dot (exclusive)
                        if(dotIndex == -1){
                            // A version without a dot, such as "5", is parsed in full.
                            dotIndex = osVersion.length();
                        }
                        int majorOsVersion;
                        try {
                            // Parses the characters before the first dot. "6.1" gives 6, which is
                            // at least 5, so the result is WINDOWS_NT. "4.0" is NT only when
                            // os.name also contains "nt". "4.10" gives 4 but does not start with
                            // "4.0", so it becomes WINDOWS_9X.
                            majorOsVersion = IntegerUtils.parseInt(osVersion, 0, dotIndex);
                            if(majorOsVersion >= 5){
                                currentPlatform = WINDOWS_NT;
                            } else if(osVersion.startsWith("4.0") && osName.indexOf("nt") != -1){
                                currentPlatform = WINDOWS_NT;
                            } else {
                                currentPlatform = WINDOWS_9X;
                            }
                        } catch (final FNumberFormatException e) {
                            // can't parse version number; fall to
                            // "safe" Windows platform determination
                            currentPlatform = WINDOWS_9X;
                        }
                    } else {
                        // With a Windows name but no version property, the result falls back to
                        // WINDOWS_9X, the same as an unparsable version.
                        currentPlatform = WINDOWS_9X;
                    }
                } else if(osName.indexOf("solaris") != -1 || osName.indexOf("sunos") != -1){
                    currentPlatform = SOLARIS;
                } else if(osName.indexOf("linux") != -1){
                    currentPlatform = LINUX;
                } else {
                    currentPlatform = UNKNOWN_PLATFORM;
                }
            } else {
                currentPlatform = UNKNOWN_PLATFORM;
            }
        }
        return currentPlatform;
    }
    /**
     * Null means detection has not run yet. Every branch above assigns a non-null constant, so the
     * properties are read only on the first call.
     */
    private static Platform currentPlatform = null;

    /**
     * UNKNOWN_PLATFORM is neither Windows nor Unix, so both this and isUnix return false for it.
     */
    public boolean isWindows() {
        return this == WINDOWS_9X || this == WINDOWS_NT;
    }

    public boolean isUnix() {
        return this == SOLARIS || this == LINUX;
    }
}
