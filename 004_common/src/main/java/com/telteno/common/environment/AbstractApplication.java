/*
 * Gives Application sensible defaults taken from the class and its package metadata, so a subclass
 * only has to implement run. The visible name and version come from the package's implementation
 * title and version when those exist, and otherwise fall back to the simple class name and a
 * year-based version string.
 */
package com.telteno.common.environment;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class AbstractApplication implements Application
{
    @Override
    public String getAppCodeName()
    {
        return getClass().getSimpleName();
    }

    @Override
    public String getAppVisibleName()
    {
        // The title is null when the package carries no implementation metadata, for example when
        // running from unpacked classes, and the code name is used instead.
        final String implementationTitle = getClass().getPackage().getImplementationTitle();
        return implementationTitle != null ? implementationTitle : getAppCodeName();
    }

    @Override
    public String getAppVersion()
    {
        final Package aPackage = getClass().getPackage();
        final String implementationVersion = aPackage.getImplementationVersion();
        if (implementationVersion != null)
            return implementationVersion;
        return getDevelopmentVersion();
    }

    private String getDevelopmentVersion()
    {
        // For a current year Y the result is "Y.0", so builds without a version stamp still report
        // something.
        return Calendar.getInstance().get(Calendar.YEAR) + ".0";
    }

    @Override
    public List<Locale> getSupportedLocales()
    {
        // An empty list makes AppLauncher.getSupportedResourceLocale skip all matching and return
        // Resources.DEFAULT_LOCALE.
        return Collections.emptyList();
    }

    @Override
    public abstract void run(AppEnvironment env)
            throws ApplicationExecutionException;
}
