package com.telteno.dapi;

import java.io.IOException;

/**
 * <p>
 * Application configurator interface allowing plug-ins to customize product package.
 * 
 * <p>
 * Several instances of <code>PackageConfigurator</code> objects can be activated per package. All instances have access
 * to same package instance.
 * 
 * <p>
 * All <code>PackageConfigurator</code> objects have access to {@link DeploymentEnvironment} interface.
 *
 * <p><b>Warning:</b> Methods in {@link PackageConfigurator} <b>may be called by another
 *  thread then required by a GUI</b> thus GUI should be synchronized.
 * <p>
 * Therefore, please execute any swing operations on the AWT Event Thread by
 * using {@link javax.swing.SwingUtilities#invokeAndWait(Runnable)} if called
 * method changes the visible representation of an element of the UI
 * (avoid UI race conditions).
 *
 */
public interface PackageConfigurator
{
  /**
   * Execute package configuration operation. Contract between environment and PackageConfigurator is described in
   * {@link PackageConfigurator}.
   * 
   * @param nativeEnv
   *          system environment interface
   * @param operation
   *          operation user interface
   * @param appPackage
   *          creation package
   * 
   * @throws OperationFailedException
   *           if error occured
   * @throws IOException
   *           if package related error occurred
   *@return returning false indicates that the operation was cancelled by the user. In this case
   * the system should make sure no harmful side effects occur.
   */
  boolean configure(DeploymentEnvironment nativeEnv, DeploymentOperation operation, DeploymentPackage appPackage)
      throws IOException, OperationFailedException;

  /**
   * Execute export operation. Export is performed to create packages for application authoring etc
   * operations, possibly to create different export package formats.<br>
   * Export package files can be written to the the location specified by {@link DeploymentOperation#getExportPath()}.
   * The {@link PackageConfigurator} plug-ins assume that all folders in path exists.
   * 
   * @param nativeEnv
   *          system environment interface
   * @param operation
   *          export operation user interface
   * @param pkg
   *          exported package
   * @throws OperationFailedException
   *           if(export) operation failed
   * @throws IOException
   *           due to export package generation error
   */
  void export(DeploymentEnvironment nativeEnv, DeploymentOperation operation, DeploymentPackage pkg)
      throws IOException, OperationFailedException;

}
