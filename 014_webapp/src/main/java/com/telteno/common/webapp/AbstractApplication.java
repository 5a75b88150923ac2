/*
 * Starts a Spring annotation web context from a command-line config file or from a property source
 * supplied by the caller. run(String...) validates the arguments and loads the file named by the
 * first argument as a property source. It then fills the shared environment and delegates to the
 * overridable run(), exiting the JVM with the returned code unless that code is DO_NOT_EXIT. The
 * environment field is created once, and every context built by createContext receives it.
 * Subclasses hook in through validateArguments, fillEnvironment, getActiveProfiles and run, and
 * the environment must be filled before createContext so the context sees these sources.
 */
package com.telteno.common.webapp;

import com.telteno.common.lang.ObjectUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

import static com.telteno.common.lang.ClassExtensionsKt.thisClass;
import static com.telteno.commons.java.util.version.Build.buildOf;

public abstract class AbstractApplication {
    /**
     * Sentinel returned by run() meaning run(String...) returns without calling System.exit,
     * leaving the JVM to keep serving.
     */
    public static final int DO_NOT_EXIT = -1;
    public static final int OK_EXIT_CODE = 0;
    public static final int WRONG_USAGE_EXIT_CODE = 1;
    public static final int CANNOT_READ_CONFIG_EXIT_CODE = 2;
    public static final int CANNOT_START_EXIT_CODE = 3;

    protected final transient Logger logger = LoggerFactory.getLogger(getClass());

    private final String appName;
    private final Class<?> serviceLayerConfig;
    /**
     * Taken from a throwaway web context so it is a web-capable environment; it is filled before
     * any context exists and handed to each new context, so property sources added here are
     * visible at refresh.
     */
    private final transient ConfigurableEnvironment environment = new AnnotationConfigWebApplicationContext().getEnvironment();
    /**
     * Assigned only by createContext and null until then, so getApplicationContext returns null
     * before any start.
     */
    private transient AnnotationConfigWebApplicationContext applicationContext;

    protected AbstractApplication(String appName, Class<?> serviceLayerConfig) {
        this.appName = appName;
        this.serviceLayerConfig = serviceLayerConfig;
    }

    public final void run(String... args) throws Exception {
        if (!validateArguments(args)) {
            printUsage();
            // System.exit does not return normally, so args[0] below is read only after validation
            // has passed.
            System.exit(WRONG_USAGE_EXIT_CODE);
        }
        // getFile exits with CANNOT_READ_CONFIG_EXIT_CODE on a missing, non-regular or unreadable
        // path; the absolute path is loaded as a "file:" resource under the source name
        // "configFile".
        final PropertySource<?> config = new ResourcePropertySource("configFile", "file:" + getFile(args[0]).getAbsolutePath());
        fillEnvironment(config, args);
        int exitCode = run();
        if (exitCode != DO_NOT_EXIT) {
            System.exit(exitCode);
        }
    }

    /**
     * Programmatic entry with no argument parsing and no System.exit; the exit code is returned
     * instead, and the command-line source added by fillEnvironment is empty.
     */
    public final int run(PropertySource<?> config) {
        fillEnvironment(config);
        return run();
    }

    /**
     * By default exactly one argument, the config file path, is accepted.
     */
    protected boolean validateArguments(String[] args) {
        return args.length == 1;
    }

    /**
     * Any Throwable from context creation is logged and mapped to CANNOT_START_EXIT_CODE;
     * otherwise OK_EXIT_CODE is returned.
     */
    protected int run() {
        try {
            createContext(serviceLayerConfig);
            return OK_EXIT_CODE;
        } catch (Throwable e) {
            logger.error("Cannot start {} {} in monitoring only mode too", getAppName(), buildOf(thisClass()), e);
            return CANNOT_START_EXIT_CODE;
        }
    }

    protected void printUsage() {
        System.out.println(appName + " " + buildOf(getClass()));
        System.out.println("Error: configuration file was not passed as an argument, check the program launcher script.");
    }

    protected File getFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            System.out.println("Error: " + file + " does not exist.");
            System.exit(CANNOT_READ_CONFIG_EXIT_CODE);
        }
        if (!file.isFile()) {
            System.out.println("Error: " + file + " is not a file.");
            System.exit(CANNOT_READ_CONFIG_EXIT_CODE);
        }
        if (!file.canRead()) {
            System.out.println("Error: cannot read " + file + ".");
            System.exit(CANNOT_READ_CONFIG_EXIT_CODE);
        }
        return file;
    }

    /**
     * The config file is appended last (lowest precedence) and the command-line source is put
     * first (highest). With args ["app.conf"], "commandLineArg0" resolves to "app.conf" ahead of
     * anything in the file. Profiles are set before the subclass hook runs.
     */
    private void fillEnvironment(PropertySource<?> config, String... args) {
        MutablePropertySources propertySources = environment.getPropertySources();
        propertySources.addLast(config);
        propertySources.addFirst(getCommandLinePropertySource(args));
        environment.setActiveProfiles(getActiveProfiles());
        fillEnvironment();
    }

    /**
     * Each argument becomes commandLineArg0, commandLineArg1 and so on, in argument order; zero
     * arguments give an empty source.
     */
    private MapPropertySource getCommandLinePropertySource(String[] args) {
        final Map<String, Object> commandLineArgs = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            commandLineArgs.put("commandLineArg" + i, args[i]);
        }
        return new MapPropertySource("commandLine", commandLineArgs);
    }

    /**
     * Hook run after the config, command-line source and profiles are in place, so overrides can
     * read properties from them.
     */
    protected void fillEnvironment() {}

    protected String[] getActiveProfiles() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * Each call replaces the applicationContext field with a new context that shares the same
     * environment.
     */
    protected void createContext(Class... configs) {
        applicationContext = new AnnotationConfigWebApplicationContext() {
            // Spring calls onClose after the context's beans are destroyed, so Log4j is shut down
            // only after their shutdown logging.
            protected void onClose() {
                LogManager.shutdown();
            }
        };
        // Must precede register and refresh so that configuration classes and placeholders resolve
        // against the filled environment.
        applicationContext.setEnvironment(environment);
        applicationContext.register(configs);
        applicationContext.refresh();
        // JVM termination then closes the context, which in turn runs onClose.
        applicationContext.registerShutdownHook();
    }

    public String getAppName() {
        return appName;
    }

    public Class<?> getServiceLayerConfig() {
        return serviceLayerConfig;
    }

    public ConfigurableEnvironment getEnvironment() {
        return environment;
    }

    public ConfigurableApplicationContext getApplicationContext() {
        return applicationContext;
    }

    @Override
    public String toString() {
        return ObjectUtils.reflectionToString(this);
    }
}
