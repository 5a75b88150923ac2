package com.telteno.dapi;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * Input stream for {@link DeploymentPackage}. This interface is used for feeding small amount of jar entries.
 * <p>
 * This interface is not suitable for two or more parallel processes. Additional file handles are taken only when
 * {@link #getCurrentEntryInputStream()} is called
 */
public interface PackageInputStream extends Closeable
{
  /**
   * Move to next entry in packages
   * 
   * @return Next entry from package or null on end of package.
   * @exception IOException
   *              on I/O or packaging error
   * @exception IllegalStateException
   *              instance is closed
   */
  Entry getNextEntry() throws IOException, IllegalStateException;

  /**
   * Get input stream for current entry.
   * 
   * @return InputStream for current entry
   * @exception IOException
   *              on I/O or packaging error
   * @exception IllegalStateException
   *              Can be thrown if getNextEntry has not been called before
   */
  InputStream getCurrentEntryInputStream() throws IOException, IllegalStateException;

  /**
   * Single entry in zip package.
   */
  public interface Entry
  {
    /**
     * Entry name inside the zip package, usable with getEntryBytes or getEntryURL of
     * DeploymentPackage; valid once getNextEntry has returned this entry and until the stream
     * moves on or closes.
     */
    String getName();
  }
}
