package com.telteno.common.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface method implemented in classes that allow filling their instances
 * from an {@link InputStream}.
 *
 */
public interface Fillable {

    /**
     * Fill an instance of an implementing class from a stream.
     * @param in stream to fill from
     * @throws IOException  on error
     */
    public void fillFrom(InputStream in) throws IOException;
}
