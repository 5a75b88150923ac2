package com.telteno.common.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Special version of the {@link ObjectOutputStream}.
 *
 * The use-case here is that if we serialize the last object in a stream, we will
 * really want to write out any pending bytes: this is achieved by calling the
 * the inherited {@link #drain()} when {@link #finish()} is called.
 *
 */
public class FObjectOutputStream
    extends ObjectOutputStream
{
    /**
     * Constructor.
     *
     * @param out stream to be written to
     * @throws IOException if it goes wrong
     */
    public FObjectOutputStream(final OutputStream out) throws IOException
    {
        // The superclass constructor writes the stream header to out at once, so it can throw
        // before any object is written.
        super(out);
    }

    /**
     * Finish writing, making sure that all buffered bytes are written out.
     *
     * @throws IOException if there is an underlying problem
     */
    public void finish() throws IOException
    {
        // Make sure we really do write ALL the bytes...
        drain();
    }
}
