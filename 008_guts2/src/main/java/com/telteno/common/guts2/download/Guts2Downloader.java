/*
 * Contract for getting update data from a remote source: list the latest versions, then fetch a
 * header, a full archive, or a diff between two versions into local paths.
 */
package com.telteno.common.guts2.download;

import com.telteno.common.guts2.updates.UpdateVersion;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;

public interface Guts2Downloader {

    Collection<UpdateVersion> refreshLatestVersions() throws IOException;

    Optional<Path> downloadUpdateHeader(UpdateVersion updateVersion) throws IOException;

    Optional<Path> downloadUpdateArchive(UpdateVersion updateVersion) throws IOException;

    Optional<Path> downloadDiff(UpdateVersion targetVersion, UpdateVersion oldVersion) throws IOException;
}
