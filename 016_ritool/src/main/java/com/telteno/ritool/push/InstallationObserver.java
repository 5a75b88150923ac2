/*
 * Callbacks for installation progress: start and finish of the whole run, start of each host,
 * steps with progress, and a success, failure or cancellation outcome per host.
 */
package com.telteno.ritool.push;

import java.util.List;

/**
 * Interface which is notified about progress of installation on each host.
 */
public interface InstallationObserver {
    /**
     * Steps reported through installationToHostStepStarted; in the actions here each start is
     * paired with installationToHostStepFinished when the step succeeds.
     */
    enum InstallationStep {
        CONNECTING,
        CLEANING_REGISTRY_KEYS,
        UPLOADING_FILES,
        STARTING_INSTALLER,
        WAITING_FOR_INSTALLATION_RESULT,
        DISCONNECTING,
    }

    void installationStarted(List<String> hostNames);

    void installationToHostStarted(String hostName);

    void installationToHostStepStarted(String hostName, InstallationStep step);

    void installationToHostStepMaxProgressAvailable(String hostName, long maximumProgress);

    void installationToHostStepProgressed(String hostName, long delta);

    void installationToHostStepFinished(String hostName);

    void installationToHostSuccessful(String hostName, String message);

    void installationToHostFailed(String hostName, InstallationFailedException ex);

    void installationToHostCanceled(String hostName);

    void installationFinished();
}
