/*
 * Starts an Application entirely from its constructor, acting as that application's environment.
 * The steps run in a fixed order because each needs the one before. First the root directory is
 * computed so the error log file can be placed there and System.err redirected to it. Properties
 * are then merged, and only after that can a locale preference be read. Finally run is called with
 * this object. Every failure ends in exit, which writes the persistent properties back before
 * terminating the JVM with the matching code.
 */
package com.telteno.common.environment;

import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.io.IOUtils;
import com.telteno.common.util.CommandLine;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.MapPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.PropertiesUtils;
import com.telteno.common.util.Resources;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JOptionPane;

public final class AppLauncher implements AppEnvironment
{
    private final File rootDir;
    private final Application application;
    /**
     * Stays null until initProperties runs, and saveProperties skips writing while it is null or
     * empty. An exit before properties are loaded therefore never touches the properties file.
     */
    private Map<String, String> persistentProperties = null;
    private PropertiesStore propertiesStore;

    public AppLauncher(Application application,
                       String[] args)
    {
        this.application = application;

        try
        {
            rootDir = buildRootDir();
            redirectSystemErr();
            initProperties(args);
            initLocale();
            application.run(this);
        }
        catch (IOException ex)
        {
            // An IOException here comes from loading persistent or default properties, and the
            // exception text is included in the shown message.
            showError(Resources.get("cannotStart",
                        application.getAppVisibleName(), ex));
            exit(ExitCode.CommonCode.IO_ERROR);
            // System.exit normally does not return, but the throw is still needed: the final field
            // rootDir is not definitely assigned on this path, so the catch must not complete
            // normally.
            throw new RuntimeException(ex);
        }
        catch (ApplicationExecutionException ex)
        {
            // No message is shown for this exception, only its exit code is used.
            exit(ex.getExitCode());
            throw new RuntimeException(ex);
        }
        catch (Throwable ex)
        {
            // Written through ErrorLog, which goes to the log file if the redirect already
            // succeeded.
            ErrorLog.log(ex);
            showError(Resources.get("cannotStart",
                    application.getAppVisibleName(), Resources.get("internalError")));
            exit(ExitCode.CommonCode.INTERNAL_ERROR);
            throw new RuntimeException(ex);
        }
    }

    @Override
    public File getRootDir()
    {
        return rootDir;
    }

    private File buildRootDir()
    {
        // The result is a per-application directory named after the lower-cased code name inside a
        // fixed hidden folder in the user's home. It is not created here; saveProperties creates
        // it on demand.
        final File userHome = new File(System.getProperty("user.home"));
        final File fscDir = new File(userHome, ".f-secure");
        return new File(fscDir, getAppCodeNameAsFileName());
    }

    private void redirectSystemErr()
    {
        final String appInfo = application.getAppCodeName()
                                + "/" + application.getAppVersion();
        ErrorLog.setSystemErr(getErrorLogFile(), appInfo);
    }

    @Override
    public PropertiesStore getPropertiesStore()
    {
        return propertiesStore;
    }

    private void initProperties(String[] args)
            throws IOException
    {
        // The command-line arguments are copied into their own mutable map. The persistent map is
        // kept in a field so that exit saves the same instance the store was given.
        final Map<String, String> tempProperties
                = new HashMap<String, String>(new CommandLine(args).getArguments());
        persistentProperties = loadPersistentProperties();
        propertiesStore = new MapPropertiesStore(
                Resources.getResourceAsProperties(application.getClass(),
                "DefaultPropertyValues.properties", false),
                persistentProperties,
                tempProperties);
    }

    private Map<String, String> loadPersistentProperties()
            throws IOException
    {
        final Map<String, String> properties = new HashMap<String, String>();
        final File propertiesFile = getPropertiesFile();
        if (propertiesFile.exists())
            PropertiesUtils.loadPropertiesIntoMap(properties, propertiesFile);
        return properties;
    }

    private void initLocale()
    {
        // For an application whose code name is "Viewer", the key is
        // com.telteno.viewer.locale.language. Only the value "en" changes the JVM default, to
        // English; any other value or no value leaves the default as it was.
        final String lang = propertiesStore.getProperty(
                "com.telteno." + getAppCodeNameAsFileName() + ".locale.language");
        if (lang != null
            && lang.equals(Locale.ENGLISH.getLanguage()))
            Locale.setDefault(Locale.ENGLISH);
        Resources.setResourceLocale(getSupportedResourceLocale());
    }

    /**
     * Tries progressively shorter forms of the default locale against the application's list.
     * Example: de_CH with a variant is first tried whole, then as de_CH, then as de, and finally
     * falls back to Resources.DEFAULT_LOCALE.
     */
    public Locale getSupportedResourceLocale()
    {
        final List<Locale> supportedLocales = application.getSupportedLocales();
        Locale locale = Locale.getDefault();
        if (supportedLocales.contains(locale))
            return locale;
        locale = new Locale(locale.getLanguage(),
                            locale.getCountry());
        if (supportedLocales.contains(locale))
            return locale;
        locale = new Locale(locale.getLanguage());
        if (supportedLocales.contains(locale))
            return locale;
        return Resources.DEFAULT_LOCALE;
    }

    @Override
    public boolean isGuiAvailable()
    {
        // Every call that finds a display also installs the system look and feel, so showError
        // triggers that side effect too.
        final boolean guiAvailable
                = !(GraphicsEnvironment.getLocalGraphicsEnvironment().isHeadlessInstance());
        if (guiAvailable)
            UiUtils.initSystemLookAndFeel();
        return guiAvailable;
    }

    private File getErrorLogFile()
    {
        return new File(rootDir, getAppCodeNameAsFileName() + ".error.log");
    }

    private File getPropertiesFile()
    {
        return new File(rootDir, getAppCodeNameAsFileName() + ".properties");
    }

    private void showError(String message)
    {
        if (isGuiAvailable())
            JOptionPane.showMessageDialog(null,
                    new MultiLineLabel(message),
                    application.getAppVisibleName(),
                    JOptionPane.ERROR_MESSAGE);
        else
            System.out.println(message);
    }

    @Override
    public void exit(ExitCode exitCode)
    {
        // Saving comes first so that a save failure can still be reported before the process ends.
        saveProperties();
        // Closing the redirected error stream flushes the log file, and anything written to
        // System.err afterwards is lost.
        System.err.close();
        System.exit(exitCode.getCodeValue());
    }

    private void saveProperties()
    {
        if (persistentProperties == null
            || persistentProperties.size() <= 0)
            return;

        OutputStream out = null;
        final File propertiesFile = getPropertiesFile().getAbsoluteFile();
        // The root directory may not exist on the first run. If mkdirs fails, opening the stream
        // throws and the user sees the cannot-save message.
        propertiesFile.getParentFile().mkdirs();
        try
        {
            out = new FileOutputStream(propertiesFile);
            PropertiesUtils.saveProperties(persistentProperties, out);
            // Closed explicitly so that a failing close is reported; the finally block only covers
            // paths where an exception skipped this line.
            out.close();
        }
        catch (IOException e)
        {
            showError(Resources.get("cannotSavePreferences",
                    propertiesFile.getAbsolutePath()));
        }
        finally
        {
            IOUtils.closeSilently(out);
        }
    }

    private String getAppCodeNameAsFileName()
    {
        return application.getAppCodeName().toLowerCase();
    }
}
