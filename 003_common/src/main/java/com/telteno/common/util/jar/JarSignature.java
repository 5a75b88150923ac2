package com.telteno.common.util.jar;

import com.telteno.common.util.zip.FZipOutputStream;

import java.io.File;
import java.io.IOException;

/**
 * Collects one digest per entry between startSigningEntry and endSigningEntry, then writes the
 * manifest, signature file and signature to a zip stream or a directory.
 */
public interface JarSignature
{

    /**
     * Starts binding a digest to a new entry.
     * 
     */
    void startSigningEntry();

    /**
     * Processes the given file data and updates the digest.
     * 
     * @param entryBytes
     *            Byte buffer containing the data.
     * @param offset
     *            Start offset of data.
     * @param length
     *            Length of data.
     */
    void processEntryBytes(byte[] entryBytes, int offset, int length);

    /**
     * Ends binding the digest to given entry.
     * 
     * @param entryName
     */
    void endSigningEntry(String entryName);

    void write(FZipOutputStream out) throws IOException;
    
    void write(File path) throws IOException;
}
