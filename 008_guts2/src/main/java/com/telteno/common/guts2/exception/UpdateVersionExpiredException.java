/*
 * Runtime exception raised when the server offers only the latest full content instead of diffs
 * from the local version; it keeps that latest version for the caller to switch to.
 */
package com.telteno.common.guts2.exception;

import com.telteno.common.guts2.updates.UpdateVersion;

public class UpdateVersionExpiredException extends RuntimeException {

    private static final long serialVersionUID = 125748130214334518L;

    private final UpdateVersion latestVersion;

    public UpdateVersionExpiredException(UpdateVersion latestVersion, UpdateVersion localVersion) {
        super(redirectMessage(latestVersion, localVersion), null, false, false);
        this.latestVersion = latestVersion;
    }

    public UpdateVersion getLatestVersion() {
        return latestVersion;
    }

    /**
     * Name and target number come from latestVersion, the source number from localVersion.
     */
    private static String redirectMessage(UpdateVersion latestVersion, UpdateVersion localVersion) {
        return String
                .format("Update server does not have\u00a0\"%s\" diffs from version\u00a0\"%d\" and returns\u00a0redirect to\u00a0full content of\u00a0version\u00a0\"%d\"",
                        latestVersion.getName(), localVersion.getVersion(), latestVersion.getVersion());
    }

}
