/*
 * Services the launcher hands to a running Application: storage directory, properties, resource
 * locale, GUI detection and process exit.
 */
package com.telteno.common.environment;

import com.telteno.common.util.PropertiesStore;

import java.io.File;
import java.util.Locale;

public interface AppEnvironment
{
    File getRootDir();

    PropertiesStore getPropertiesStore();

    Locale getSupportedResourceLocale();

    boolean isGuiAvailable();

    void exit(ExitCode exitCode);
}
