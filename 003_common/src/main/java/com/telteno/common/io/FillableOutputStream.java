package com.telteno.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extension of an OutputStream, implements a new method fillFrom() to make it
 * possible to alse fill instances of this class from an InputStream.
 * Data written to the stream is kept in an in-memory buffer; if fillFrom was
 * not called, the buffered data is forwarded to fillFrom when
 * the stream is closed.
 *
 */
public abstract class FillableOutputStream extends OutputStream implements Fillable {

    /**
     * Created lazily on the first write or on close, so a stream that is never written to still
     * passes an empty stream to fillFrom.
     */
    private ByteArray buffer = null;
    private boolean fillFromWasCalled = false;

    @Override
    public void write(int b) {
        createBufferIfNeeded();
        buffer.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        createBufferIfNeeded();
        buffer.write(b, off, len);
    }

    @Override
    public void close() {
        try {
            // Skipped once a subclass has called the base fillFrom, so buffered data is not
            // delivered twice; overrides that do not call super will get the buffer again on
            // close.
            if (!fillFromWasCalled) {
                createBufferIfNeeded();
                fillFrom(buffer.getInputStream());
            }
        } catch (IOException e) {
            // close here declares no IOException, so failures from fillFrom are wrapped unchecked.
            throw new RuntimeException(e);
        }
    }
   
    private void createBufferIfNeeded() {
        if (buffer == null) {
            buffer = new ByteArray();
        }
    }

    @Override
    public void fillFrom(InputStream in) throws IOException {
        // Overrides should call this to mark the stream as filled; otherwise close forwards the
        // buffer again.
        fillFromWasCalled = true;
    }
}
