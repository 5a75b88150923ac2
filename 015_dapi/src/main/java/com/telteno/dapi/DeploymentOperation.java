package com.telteno.dapi;

import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * <p>
 * Operation representing operation where plug-in is called for.
 *
 */
public interface DeploymentOperation
{
  /**
   * <p>
   * Type of operation requested in operation.
   *
   */
  public enum OperationType
  {
    /** Request to prepare product installation */
    INSTALL_OPERATION,
    /** Request to configure installed product. No operation cancellations supported */
    UPDATE_OPERATION,
    /** Request to prepare product uninstallation */
    UNINSTALL_OPERATION
  };

  /**
   * <p>
   * Types of export which can be requested.
   * </p>
   */
  public static final class ExportType
  {
    /**
     * <p>
     * Jar export type.
     */
    public static final ExportType JAR_EXPORT_TYPE = new ExportType("jar");

    /**
     * The name is fixed at construction and never changes, so one instance can be shared;
     * JAR_EXPORT_TYPE is created once and reused by every caller.
     */
    private final String typeName;

    /**
     * Construct export type with given name.
     *
     * @param typeName
     *          name of export file extension. Used as default extension for exporting files.
     */
    public ExportType(String typeName)
    {
      // The name is stored as given with no check, so a null or dotted name reaches export path
      // and file filter building unchanged.
      this.typeName = typeName;
    }

    /**
     * Get name of export file extension. Used as default extension for exporting files.
     *
     * @return file extension name (without dot). Name is used for creating export path name and for creating file
     *         filters.
     */
    public String getTypeName()
    {
      // Returns the extension without a leading dot, as "jar" for JAR_EXPORT_TYPE; callers add the
      // dot when building a path.
      return typeName;
    }
  }

  /**
   * <p>
   * Get type of operation requested.
   *
   * @return type of operation plug-in was called for.
   * @see DeploymentOperation.OperationType
   */
  OperationType getOperationType();

  /**
   * <p>
   * In case operation is a export operation, then get file which plug-in has to create on export.
   *
   * @return valid file. Assume, that all folders in path exist.
   */
  File getExportPath();

  /**
   * <p>
   * Get type of export.
   * 
   * @return {@link DeploymentOperation.ExportType} requested for export, for example
   *         {@link DeploymentOperation.ExportType#JAR_EXPORT_TYPE}.
   */
  ExportType getExportType();

  /**
   * <p>
   * Get plain policy file bytes.
   * 
   * @return Can return null as valid value if {@link DeploymentOperation#getOperationType()} is to uninstall policy from
   *         memory.
   * @see DeploymentOperation.OperationType#UNINSTALL_OPERATION
   */
  byte[] getPolicyFileBytes();

  /**
   * Admin public key
   * 
   * @return admin public key
   */
  PublicKey getAdminPublicKey();

  /**
   * Admin private key
   * 
   * @return admin private key
   */
  PrivateKey getAdminPrivateKey();
}
