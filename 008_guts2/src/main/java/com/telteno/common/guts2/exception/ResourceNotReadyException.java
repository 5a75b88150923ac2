/*
 * Factory methods build unchecked exceptions reporting that a requested update resource (full
 * archive, diff, header or other resource) cannot be served yet, each formatting its message from
 * the versions passed in. The constructor is private, so these factories are the only way to
 * create one.
 */
package com.telteno.common.guts2.exception;

import com.telteno.common.guts2.updates.UpdateVersion;

public class ResourceNotReadyException extends RuntimeException {

    private static final long serialVersionUID = 5784115523600749180L;

    /**
     * The message includes the version's cookie, unlike the download variants below.
     */
    public static ResourceNotReadyException fullArchiveNotReady(UpdateVersion version) {
        return new ResourceNotReadyException(
                String.format("Archive just requested to generate for \"%s\" version \"%d\" cookie \"%s\"",
                        version.getName(), version.getVersion(), version.getCookie()));
    }

    /**
     * localVersion is the source and version the target, e.g. local 3 and version 5 give "diff
     * from "3" to "5"".
     */
    public static ResourceNotReadyException diffNotReady(UpdateVersion version, UpdateVersion localVersion) {
        return new ResourceNotReadyException(
                String.format("\"%s\" diff from \"%d\" to \"%d\" just requested to download",
                        version.getName(), localVersion.getVersion(), version.getVersion()));
    }

    public static ResourceNotReadyException downloadDiffNotReady(UpdateVersion version, UpdateVersion localVersion) {
        return new ResourceNotReadyException(
                String.format("Update server does not have pre-generated \"%s\" diff for versions \"%d\" -> \"%d\"",
                        version.getName(), localVersion.getVersion(), version.getVersion()));
    }

    public static ResourceNotReadyException unknownHeader(UpdateVersion version) {
        return new ResourceNotReadyException(
                String.format("New header for \"%s\" version \"%d\" cookie \"%s\" is requested",
                        version.getName(), version.getVersion(), version.getCookie()));
    }

    public static ResourceNotReadyException downloadHeaderNotReady(UpdateVersion version) {
        return new ResourceNotReadyException(
                String.format("Update server does not yet have header.json for \"%s\" version \"%d\"",
                        version.getName(), version.getVersion()));
    }

    /**
     * Wraps free-form reason text instead of a version.
     */
    public static ResourceNotReadyException downloadResourceNotReady(String reason) {
        return new ResourceNotReadyException(
                String.format("Resource is not available: \"%s\"", reason));
    }

    /**
     * No cause, no suppressed exceptions and no stack trace are recorded.
     */
    private ResourceNotReadyException(String message) {
        super(message, null, false, false);
    }


}
