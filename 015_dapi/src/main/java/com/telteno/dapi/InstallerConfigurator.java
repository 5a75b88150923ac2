package com.telteno.dapi;

import java.io.IOException;

/**
 * <p>
 * Provides user interface for application developers to enter parameters for command line installations. Factory pattern
 * is used to create command line parameter interface per installer. Command line parameters are assumed to be static.
 * This means that command line parameter values are not changing before, during, or after command line parameter
 * editing.
 * 
 * 
 * <p>
 * After user has entered parameters, {@link InstallerArguments#composeCommandLine()} is called to get command line
 * parameters for application installer.
 * 
 */
public interface InstallerConfigurator
{
  /**
   * <p>
   * Create {@link InstallerArguments} arguments editor component for command line parameters.
   * {@link InstallerArguments#getEditorComponent()} of the result can return null for integral plug-ins.
   * 
   * @param nativeEnv
   *          application environment interface
   * @param appPackage
   *          application package interface
   * @param previousArgs
   *          previous command line arguments passed in as a string. Either recently used arguments or saved in package
   *          as default argument set. Can be empty, in which case
   *          {@link InstallerConfigurator#getCommandLineHelpText(DeploymentEnvironment, DeploymentPackage)}
   *          should return null and InstallerArguments editor component does nothing useful.
   * @return created argument editor, never null
   * @throws InstallerArgumentsException
   *           Thrown in case creation of InstallerArgument fails because of incompatible version or  of corrupted contents
   * @throws IOException on IO operation error
   */
  InstallerArguments createInstallerArguments(DeploymentEnvironment nativeEnv, DeploymentPackage appPackage,
      String previousArgs) throws InstallerArgumentsException, IOException;

  /**
   * <p>
   * Get help text for command line arguments. If command line parameters are not editable, then returns null, which can
   * be used to determine, is uninstalling / updating application silently possible. Text is not localized.
   * 
   * @param nativeEnv
   *          application environment interface
   * @param appPackage
   *          application package interface
   * @return help text with command line option example like "{@code ./APPNAME.exe /r}" or null
   */
  String getCommandLineHelpText(DeploymentEnvironment nativeEnv, DeploymentPackage appPackage);
}
