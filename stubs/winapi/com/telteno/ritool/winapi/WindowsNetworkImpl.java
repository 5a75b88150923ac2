/*
 * Stand-in for the Windows network browsed through the Windows API, which can't be had here. The
 * network is a folder named by the system property com.telteno.ritool.winapi.network: each entry
 * in it is a domain, and each folder in a domain is a host. An entry that is not a readable folder
 * is a domain whose hosts can't be listed.
 */
package com.telteno.ritool.winapi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class WindowsNetworkImpl implements WindowsNetwork {
    static final String NETWORK_PROPERTY = "com.telteno.ritool.winapi.network";

    @Override
    public List<Domain> getDomains() throws WindowsNetworkException {
        List<Domain> domains = new ArrayList<Domain>();
        for (File dir : listFiles(getNetworkDir()))
            domains.add(new FolderDomain(dir));
        return domains;
    }

    /**
     * Returns the folder of the host, looked up in every domain ignoring case, or null.
     */
    static File findHostDir(String hostName) {
        File networkDir = getNetworkDir();
        File[] domainDirs = (networkDir != null) ? networkDir.listFiles() : null;
        for (File domainDir : (domainDirs != null) ? domainDirs : new File[0]) {
            File[] hostDirs = domainDir.listFiles(File::isDirectory);
            for (File hostDir : (hostDirs != null) ? hostDirs : new File[0])
                if (hostDir.getName().equalsIgnoreCase(hostName))
                    return hostDir;
        }
        return null;
    }

    static File getNetworkDir() {
        String path = System.getProperty(NETWORK_PROPERTY);
        return (path != null) ? new File(path) : null;
    }

    private static File[] listFiles(File dir) throws WindowsNetworkException {
        File[] files = (dir != null) ? dir.listFiles() : null;
        if (files == null)
            throw new WindowsNetworkException("Cannot list the folder " + dir
                    + " (the network folder is named by the system property " + NETWORK_PROPERTY + ").");
        Arrays.sort(files);
        return files;
    }

    static final class FolderDomain extends Domain {
        private final File dir;

        FolderDomain(File dir) {
            super(dir.getName());
            this.dir = dir;
        }

        @Override
        public List<WindowsNetworkHost> getHosts() throws WindowsNetworkException {
            List<WindowsNetworkHost> hosts = new ArrayList<WindowsNetworkHost>();
            for (File hostDir : listFiles(dir))
                if (hostDir.isDirectory())
                    hosts.add(new WindowsNetworkHost(hostDir.getName()));
            return hosts;
        }
    }
}
