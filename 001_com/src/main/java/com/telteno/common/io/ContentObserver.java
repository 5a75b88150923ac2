package com.telteno.common.io;

import java.io.IOException;

/**
 * Defines interface for content observable.
 */
public interface ContentObserver {

    /**
     * Notifies observer that next chunk of data is available.
     * @param content Content in byte array.
     * @param offset Offset of the content to be written.
     * @param length Length of the content to be written.
     * @throws IOException This is thrown when I/O problems take place.
     */
    public void contentAvailable(byte[] content, int offset, int length) throws IOException;

}
