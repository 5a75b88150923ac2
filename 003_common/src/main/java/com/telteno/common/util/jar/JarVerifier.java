/*
 * Declares a closeable contract for stepping through zip entries one at a time, reading the
 * current entry's stream and digest, returning a map of digests, and checking a signature.
 */
package com.telteno.common.util.jar;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;

public interface JarVerifier extends Closeable {
    
    ZipEntry getNextEntry() throws IOException;
    
    InputStream getCurrentEntryInputStream();
    
    String getCurrentEntryDigest() throws IllegalStateException;
    
    Map<String, String> getEntryDigests();
    
    boolean verifySignature() throws JarVerificationException, IOException, IllegalStateException;
    
}
