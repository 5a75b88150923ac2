/*
 * Contract an application implements so that AppLauncher can name it, version it, localize it and
 * run it.
 */
package com.telteno.common.environment;

import java.util.List;
import java.util.Locale;

public interface Application
{
    String getAppCodeName();

    String getAppVisibleName();

    String getAppVersion();

    List<Locale> getSupportedLocales();

    void run(AppEnvironment env)
            throws ApplicationExecutionException;
}
