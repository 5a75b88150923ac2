/*
 * Base type for updates stored in a folder that holds header.json and a "content" subfolder.
 * Subclasses supply content creation, archive location, archive building and an identifying hash,
 * and they share header access and path helpers.
 */
package com.telteno.common.guts2.updates;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.telteno.common.guts2.exception.BrokenHeaderException;
import com.google.common.base.Suppliers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

public abstract class Guts2Update {

    public static final String CONTENT_FOLDER = "content";
    static final String DEFAULT_HEADER_NAME = "header.json";

    final Path updateFolder;
    final Path contentFolder;


    public static Path headerPath(Path updateFolder) {
        return updateFolder.resolve(DEFAULT_HEADER_NAME);
    }

    public static Path contentFolderPath(Path updateFolder) {
        return updateFolder.resolve(CONTENT_FOLDER);
    }

    public Guts2Update(Path updateFolder) {
        this.updateFolder = updateFolder;
        this.contentFolder = contentFolderPath(updateFolder);
    }

    public Path getUpdateFolder() {
        return updateFolder;
    }

    public Path getHeaderPath() {
        return headerPath(updateFolder);
    }

    public Path getContentPath() {
        return contentFolder;
    }

    public abstract Path createContent(Guts2ContentGenerator generator) throws IOException;
    public abstract Path getArchivePath();

    public UpdateVersion getUpdateVersion() {
        return getUpdateHeader().getUpdateVersion();
    }

    /**
     * Any read of the version or file list goes through here. JSON parse and mapping failures are
     * wrapped as BrokenHeaderException naming this update, and other I/O failures are rethrown
     * unchanged.
     */
    public Guts2Header getUpdateHeader() {
        try {
            return
                    Suppliers.memoize(() -> Guts2Header.readGuts2Header(updateFolder.resolve(DEFAULT_HEADER_NAME)))
                            .get();
        } catch (UncheckedIOException ioe) {
            if (ioe.getCause() instanceof JsonMappingException || ioe.getCause() instanceof JsonParseException) {
                throw new BrokenHeaderException(this, ioe.getCause());
            } else {
                throw ioe;
            }
        }
    }

    /**
     * The archive name is derived from the subclass hash, so updates whose hashes differ get
     * different archive names.
     */
    public String getArchiveName() {
        return getHash() + "_archive";
    }

    public abstract Path buildArchiveIfNotExists();
    public abstract String getHash();
}
