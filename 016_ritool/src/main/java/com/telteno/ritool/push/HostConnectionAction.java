/*
 * Opens a session to the host with stored credentials before the wrapped action runs and closes it
 * afterwards, reporting each as a step to the observer.
 */
package com.telteno.ritool.push;

import com.telteno.ritool.winapi.WindowsHost;
import com.telteno.ritool.winapi.WindowsHostException;

/**
 * Connects to and disconnects from the host when the action is run.
 */
public final class HostConnectionAction extends InstallationActionDecorator {
    private final String userName;
    private final char[] password;

    public HostConnectionAction(String userName, char[] password, InstallationAction delegate) {
        super(delegate);
        this.userName = userName;
        // Keeps its own copy of the password, so later changes to the caller's array don't affect
        // the connection.
        this.password = (password != null) ? password.clone() : null;
    }

    @Override
    protected void init(WindowsHost host, InstallationObserver observer) throws InstallationFailedException {
        try {
            observer.installationToHostStepStarted(host.getName(), InstallationObserver.InstallationStep.CONNECTING);
            host.connect(userName, password);
            observer.installationToHostStepFinished(host.getName());
        } catch (WindowsHostException ex) {
            throw new InstallationFailedException(ex);
        }
    }

    /**
     * The decorator calls this in a finally block even when init threw, so disconnect also runs
     * after a failed connect.
     */
    @Override
    protected void cleanup(WindowsHost host, InstallationObserver observer) {
        observer.installationToHostStepStarted(host.getName(), InstallationObserver.InstallationStep.DISCONNECTING);
        host.disconnect();
        observer.installationToHostStepFinished(host.getName());
    }
}
