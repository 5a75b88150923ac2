package com.telteno.dapi;

import java.io.IOException;
import java.util.Collection;

/**
 * <p>
 * Deployment package statistics.
 * 
 *
 */
public interface DeploymentPackageStatistics
{
  /**
   * Get total number of entries in package.
   * 
   * @return entry count, always larger than 0
   */
  int getEntriesCount();

  /**
   * Get all entry names in package.
   * 
   * @return entry names
   */
  Collection<String> getEntryNames();

  /**
   * Calculate total size of package.
   * 
   * @return byte size of package contents in bytes. Always larger than 0. Might be slow to calculate and expensive due to constant IO operations
   * @throws IOException
   *           on I/O or packaging error
   */
  long getTotalPackageSize() throws IOException;
}
