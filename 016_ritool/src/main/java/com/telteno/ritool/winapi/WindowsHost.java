package com.telteno.ritool.winapi;

import java.io.OutputStream;

/**
 * A remote Windows host that files are put on, commands started on and registry values read from.
 */
public interface WindowsHost {
    /**
     * Identifies the host in every observer event, so it should be unique among the hosts of one
     * run.
     */
    String getName();

    /**
     * A null user name means the current account. The password array is only read, never cleared.
     */
    void connect(String userName, char[] password) throws WindowsHostException;

    /**
     * Never throws, and does nothing for a host that was never connected.
     */
    void disconnect();

    /**
     * Returns null when the value is absent.
     */
    String getRegistryValue(RegistryValueId id) throws WindowsHostException;

    void setRegistryValue(RegistryValueId id, String value) throws WindowsHostException;

    /**
     * Does nothing when the value is absent.
     */
    void deleteRegistryValue(RegistryValueId id) throws WindowsHostException;

    /**
     * Opens a file on the host for writing; the path may begin with %SystemRoot%.
     */
    OutputStream createFile(String path) throws WindowsHostException;

    /**
     * Starts the command with the command line (may be null) and returns without waiting for it.
     */
    void startProcess(String command, String commandLine) throws WindowsHostException;
}
