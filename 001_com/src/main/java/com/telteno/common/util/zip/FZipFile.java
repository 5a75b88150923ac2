package com.telteno.common.util.zip;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Wrapper for {@link ZipFile} that implements {@link Closeable}.
 */
public class FZipFile extends ZipFile implements Closeable {

  /* See ZipFile(String). */
  public FZipFile(String name) throws ZipException, IOException {
    // Opens the archive immediately; callers must close it, e.g. with try-with-resources.
    super(name);
  }

  /* See ZipFile(File). */
  public FZipFile(File file) throws ZipException, IOException {
    super(file);
  }

  /* See ZipFile(File, int). */
  public FZipFile(File file, int mode) throws ZipException, IOException {
    // The mode is passed on unchanged and follows ZipFile's OPEN_READ and OPEN_DELETE flags.
    super(file, mode);
  }
}
