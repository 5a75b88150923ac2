package com.telteno.ritool.push;

import com.telteno.ritool.Arguments;

/**
 * Interface for classes that implement installation of a package on a set of Windows hosts.
 */
public interface Installer {
    /**
     * Expected to return without waiting for installation to finish.
     */
    void start(Arguments arguments, InstallationObserver observer);

    void cancel();
}
