package com.telteno.dapi;

import javax.swing.JComponent;

/**
 * <p>
 * Application installer command line arguments. Interface to be used with command line installers, or silent installers.
 * 
 * @see InstallerConfigurator
 */
public interface InstallerArguments
{
  /**
   * Create component for editing arguments. UI. This method is guaranteed to be called only once for given instance and
   * can deliver a constant value.
   * 
   * @return component instance which visually presents current state of control and allows user to edit it.
   */
  JComponent getEditorComponent();

  /**
   * <p>
   * Compose command line arguments. Based on actual parameter value for current instance and product version.
   * 
   * @return list of command line parameters for the installer which describe default configuration or user selected
   *         configuration if available. Never returns null.
   * @throws InstallerArgumentsException
   *           in case valid arguments for command line can not be created, for example required argument is missing etc.
   */
  String composeCommandLine() throws InstallerArgumentsException;
}
