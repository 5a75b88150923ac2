package com.telteno.ritool.winapi;

import java.util.List;

/**
 * The Windows network whose domains and hosts can be browsed.
 */
public interface WindowsNetwork {
    /**
     * Each domain lists its hosts through getHosts, which can fail on its own.
     */
    List<Domain> getDomains() throws WindowsNetworkException;
}
