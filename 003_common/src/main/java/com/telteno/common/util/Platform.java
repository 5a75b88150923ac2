package com.telteno.common.util;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;

public enum Platform
{
    UNKNOWN_PLATFORM,
    WINDOWS_NT,
    WINDOWS_9X,
    SOLARIS,
    MACOS,
    LINUX;
    
    private static final Platform currentPlatform;
    /**
     * The platform is inferred once when the class loads and never changes after that.
     */
    static
    {
        currentPlatform = inferPlatform();
    }
    
    /**
     * Infers the platform from the "os.name" and "os.version" system properties.
     * 
     * @return Platform Enum
     */
    private static Platform inferPlatform()
    {
        String name = System.getProperty("os.name");
        if (name != null)
        {
            // Names are lowercased, so the substring checks below ignore case.
            name = StringUtils.toLowerCase(name);
            
            // OS's with "windows" in their name and NT, 2000 and XP in their version names.
            // If major.minor version is < 5 not NT
            if (name.contains("windows"))
            {
                String version = System.getProperty("os.version");
                if (version != null)
                {
                    version = version.trim();
                    // Only the part before the first dot is parsed as the major version. A version
                    // with no dot is parsed in full.
                    int dotIndex = version.indexOf('.');
                    if (dotIndex == -1)
                    {
                        dotIndex = version.length();
                    }
                    try
                    {
                        // "6.1" gives 6, which is NT. "4.10" gives 4, which falls through to the
                        // 9x check.
                        final int majorOsVersion = IntegerUtils.parseInt(version, 0, dotIndex);
                        if (majorOsVersion >= 5)
                        {
                            return WINDOWS_NT;
                        }
                        else
                        {
                            // Version 4.0 counts as NT only when the name also says NT; otherwise
                            // it is treated as 9x.
                            if (version.startsWith("4.0") && name.contains("nt")) // Major.minor something nt.
                            {
                                return WINDOWS_NT;
                            }
                            return WINDOWS_9X; // Windows 95, 98 or Me.
                        }
                    }
                    catch (final FNumberFormatException e)
                    {
                        // Not a number for major systems version. Let's assume NT.
                        return WINDOWS_NT;
                    }
                }
                else
                {
                    // Perhaps we should not assume that the underlying OS is NT,
                    // if there is suddenly no system property to describe the windows platform.
                    return WINDOWS_NT;
                }
            }
            else if (name.contains("solaris") || name.contains("sunos"))
            {
                return SOLARIS;
            }
            else if (name.contains("linux"))
            {
                return LINUX;
            }
            else if (name.contains("mac"))
            {
                return MACOS;
            }
        }
        // This is also the result when os.name is missing.
        return UNKNOWN_PLATFORM;
    }
    
    public static Platform currentPlatform()
    {
        return currentPlatform;
    }
    
    public static Platform getCurrentPlatform()
    {
        return currentPlatform;
    }
    
    public boolean isWindows()
    {
        return this == WINDOWS_9X || this == WINDOWS_NT;
    }
    
    public boolean isUnix()
    {
        return this == SOLARIS || this == LINUX || this == MACOS;
    }
    
    /**
     * Non-Windows platforms, including UNKNOWN_PLATFORM, get an empty suffix.
     */
    public String getExecutableSuffix()
    {
        return isWindows() ? ".exe" : "";
    }
}
