/*
 * Stand-in for the Windows account of the user running RITool, which can't be had here: the
 * current account is the Java user.name, and the current domain is the one named by the system
 * property com.telteno.ritool.winapi.currentDomain in the stand-in network (WindowsNetworkImpl).
 */
package com.telteno.ritool.winapi;

import java.io.File;

public final class AccountUtils {
    public static String getCurrenAccount() {
        return System.getProperty("user.name");
    }

    /**
     * Returns null when no current domain is set.
     */
    public static Domain getCurrentDomain() {
        String name = System.getProperty("com.telteno.ritool.winapi.currentDomain");
        File networkDir = WindowsNetworkImpl.getNetworkDir();
        if (name == null || networkDir == null)
            return null;
        return new WindowsNetworkImpl.FolderDomain(new File(networkDir, name));
    }

    private AccountUtils() {
    }
}
