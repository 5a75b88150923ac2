package com.telteno.ritool.push;

import com.telteno.ritool.winapi.WindowsHost;

/**
 * Encapsulates an atomic installation action, performed on a single host.
 */
public interface InstallationAction {
    /**
     * Runs the action and returns the result. The result can be null and is up to specific implementation.
     * @param host The host that is the subject of the action.
     * @param observer The observer that listens to some internal events.
     * @return The result of action.
     * @throws com.telteno.ritool.push.InstallationFailedException Thrown when there was an error running the action.
     * @throws java.lang.InterruptedException Thrown when the thread was interrupted.
     */
    String run(WindowsHost host, InstallationObserver observer) throws InstallationFailedException, InterruptedException;
}
