/*
 * Declares the contract for a store of named properties. Values can be read as strings, ints or
 * booleans, with or without a caller-supplied default, and written through plain or Temp setters.
 * A property can also be removed, or its default value looked up. Changes are observed through
 * java.beans PropertyChangeListeners, registered either for every property or for a single named
 * one.
 */
package com.telteno.common.util;

import java.beans.PropertyChangeListener;

public interface PropertiesStore {
  
  public String getProperty(String _name);
  
  public String getProperty(String _name, String _defaultValue);

  public void setProperty(String _name, String _value);
  
  public void setTempProperty(String _name, String _value);

  public int getIntProperty(String _name);
  
  public int getIntProperty(String _name, int _defaultValue);
  
  public void setIntProperty(String _name, int _value);
  
  public void setTempIntProperty(String _name, int _value);

  public boolean getBooleanProperty(String _name);
  
  public boolean getBooleanProperty(String _name, boolean _defaultValue);

  public void setBooleanProperty(String _name, boolean _value);
  
  public void setTempBooleanProperty(String _name, boolean _value);

  public String getDefaultPropertyValue(String _name);

  public void removeProperty(String _name);

  /**
   * Notifications use the java.beans listener type, so each change arrives as a
   * PropertyChangeEvent carrying the property name and its old and new values.
   */
  public void addPropertyChangeListener(PropertyChangeListener _l)
      throws IllegalArgumentException;

  public void removePropertyChangeListener(PropertyChangeListener _l);

  public void addPropertyChangeListener(String _name, PropertyChangeListener _l)
      throws IllegalArgumentException;

  public void removePropertyChangeListener(String _name, PropertyChangeListener _l)
      throws IllegalArgumentException;

}
