/*
 * Observer whose every callback does nothing, for places that need an observer but want no
 * reporting. The shared INSTANCE serves that case; the protected constructor lets subclasses
 * override just the callbacks they need and inherit no-ops for the rest.
 */
package com.telteno.ritool.push;

import java.util.List;

/**
 * Default implementation of the {@link InstallationObserver} interface.
 */
public class NullInstallationObserver implements InstallationObserver {
    /**
     * Holds no state, so one instance can be shared by any number of callers.
     */
    public static final InstallationObserver INSTANCE = new NullInstallationObserver();

    protected NullInstallationObserver() { }

    @Override
    public void installationStarted(List<String> hostNames) { }

    @Override
    public void installationToHostStarted(String hostName) { }

    @Override
    public void installationToHostStepStarted(String hostName, InstallationStep step) { }

    @Override
    public void installationToHostStepMaxProgressAvailable(String hostName, long maximumProgress) { }

    @Override
    public void installationToHostStepProgressed(String hostName, long delta) { }

    @Override
    public void installationToHostStepFinished(String hostName) { }

    @Override
    public void installationToHostSuccessful(String hostName, String message) { }

    @Override
    public void installationToHostFailed(String hostName, InstallationFailedException ex) { }

    @Override
    public void installationToHostCanceled(String hostName) { }

    @Override
    public void installationFinished() { }
}
