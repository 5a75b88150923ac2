package com.telteno.dapi;

import java.awt.Window;
import java.util.Locale;

/**
 * <p>
 * System or GUI environment interface for plug-ins. Used as parameter value for methods and should represent environments
 * where plug-in is running.
 * </p>
 * 
 */
public interface DeploymentEnvironment
{
  /**
   * Get property value
   * 
   * @param key
   *          property key
   * @return Null in case property is not found or property has null value.
   */
  String getProperty(String key);

  /**
   * Set property value. The new value is unknown for environment and can be stored to some platform and version
   * specific persistent storage.
   * 
   * 
   * @param key
   *          property name
   * @param value
   *          new property value.
   */
  void setProperty(String key, String value);

  /**
   * Get the window provided by the environment to be used as a parent for plug-in dialogs.
   * 
   * @return window which can be used as a parent, as defined by the environment
   */
  Window getParentWindow();

  /**
   * Get the current, supported locale, which can be used for translating resource strings etc.
   * 
   * @return locale
   */
  Locale getSupportedResourceLocale();
}
