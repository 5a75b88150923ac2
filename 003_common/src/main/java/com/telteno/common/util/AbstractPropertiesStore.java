/*
 * Base class for PropertiesStore implementations, where subclasses supply the string storage, the
 * int and boolean reads, and defaults. The int and boolean setters turn their values into strings
 * and pass them to setProperty or setTempProperty. Listener registration goes through one shared
 * PropertyChangeSupport, and subclasses report changes through firePropertyChange.
 */
package com.telteno.common.util;

import com.telteno.common.lang.ObjectUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class AbstractPropertiesStore implements PropertiesStore {

	/**
	 * Events fired through this support carry this store as their source.
	 */
	protected final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	protected AbstractPropertiesStore() {}

	@Override
	public abstract String getProperty(String name);

	@Override
	public abstract String getProperty(String name, String defaultValue);

	@Override
	public abstract void setProperty(String name, String value);

	@Override
	public abstract void setTempProperty(String name, String value);

	@Override
	public abstract int getIntProperty(String name);

	@Override
	public abstract int getIntProperty(String name, int defaultValue);

	@Override
	public abstract boolean getBooleanProperty(String name);

	@Override
	public abstract boolean getBooleanProperty(String name, boolean defaultValue);

	@Override
	public abstract String getDefaultPropertyValue(String name);

	@Override
	public abstract void removeProperty(String name);

	@Override
	public void setIntProperty(String name, int value) {
		// Ints are stored in decimal text, so 42 becomes "42".
		setProperty(name, Integer.toString(value));
	}

	@Override
	public void setTempIntProperty(String name, int value) {
		setTempProperty(name, Integer.toString(value));
	}

	@Override
	public void setBooleanProperty(String name, boolean value) {
		// Booleans are stored as the exact strings "true" and "false".
		setProperty(name, value ? "true" : "false");
	}

	@Override
	public void setTempBooleanProperty(String name, boolean value) {
		setTempProperty(name, value ? "true" : "false");
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// A null listener fails here with IllegalArgumentException before it reaches
		// PropertyChangeSupport; the remove methods do no such check.
		checkListener(listener);
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		checkListener(listener);
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	private void checkListener(PropertyChangeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener must not be null");
		}
	}

	/**
	 * The new value comes before the old one here, and the order is swapped when passed on. An
	 * event is fired only when ObjectUtils.notEqual holds for the two values.
	 */
	protected final void firePropertyChange(String name, String newValue, String oldValue) {
		if (ObjectUtils.notEqual(newValue, oldValue)) {
			propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
		}
	}

}
