package com.telteno.dapi;

import java.io.IOException;
import java.net.URL;

/**
 * <p>
 * Product deployment package. Rather simple collection providing access to product files, resources etc.
 * 
 * <p>
 * Visible changes to name and description are only valid in exported packages. This is due to some jar API limitations.
 * 
 */
public interface DeploymentPackage
{
  /**
   * Get package name
   * 
   * @return name
   */
  String getName();

  /**
   * Get package description
   * 
   * @return description
   */
  String getDescription();

  /**
   * <p>
   * Set package name
   * 
   * <p>
   * Note! Visible changes are present only in export packages!
   * 
   * @param name
   *          new name
   */
  void setName(String name);

  /**
   * <p>
   * Set package description
   * 
   * <p>
   * Note! Visible changes are present only in export packages!
   * 
   * @param descr
   *          new description value
   */
  void setDescription(String descr);

  /**
   * Get last package modification time;
   * 
   * @return last modification time in milli seconds after epoch
   */
  long getLastModified();

  /**
   * <p>
   * Get input stream from package. Returned stream is closed first as new is opened.
   * 
   * @return input stream never null
   * @throws IOException
   *           on I/O or packaging error
   */
  PackageInputStream getPackageInputStream() throws IOException;

  /**
   * Get bytes from entry
   * 
   * @param name
   *          name of resource to get bytes from
   * @return bytes of resource or null if no resource with given name is present
   * @throws IOException
   *           on I/O or packaging error
   */
  byte[] getEntryBytes(String name) throws IOException;

  /**
   * <p>
   * Set bytes as entry content.
   * 
   * <p>
   * Note! Visible changes are present only in export packages!
   * 
   * 
   * @param name
   *          name of resource to set bytes to
   * @param bytes
   *          new bytes of resource
   * @throws IOException
   *           on I/O or packaging error
   */
  void setEntryBytes(String name, byte[] bytes) throws IOException;

  /**
   * Get resource URL. Keep in mind, that each request to package creates new independent input stream. Needed for
   * meta inf scanning etc.
   * 
   * @param name
   *          name of resource
   * @return null for resources which are not present in package or malformed URL, otherwise valid jar: protocol URL is
   *         returned
   */
  URL getEntryURL(String name);
}
