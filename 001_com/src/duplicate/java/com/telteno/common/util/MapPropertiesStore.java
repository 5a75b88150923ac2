package com.telteno.common.util;

import com.telteno.common.lang.AssertionUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Three-layer property store: temp values override persistent values, which override defaults.
 * Writes go only to the persistent or temp layer, and listeners are notified only when the
 * effective value changes.
 */
public final class MapPropertiesStore
implements PropertiesStore {

    private final PropertyChangeSupport propertyChangeSupport
        = new PropertyChangeSupport(this);

    private final Map<String, String> defaultProperties;
    private final Map<String, String> persistentProperties;
    private final Map<String, String> tempProperties;

    /**
     * Constructs a new Properties Store instance.
     * <p>
     * Properties stored in temp properties map are considered
     * to have a higher priority than persistent; persistent
     * properties, in turn, have higher priority than default
     * properties.
     *
     * <p>
     * 1. {@code null} arguments are replaced by empty maps; {@code null}
     *    values inside the maps are NOT supported.
     * 2. Attempt to set/store a {@code null} value for a property
     *    is rejected; consequently such properties are NOT allowed
     *    to be put into the store.
     * 3. The store takes ownership over all the maps passed to it, the
     *    assumption here is that the caller has created the Map instances
     *    used to construct this store instance specifically for the purpose
     *    and has no other references to them.
     * </p>
     *
     * @param defaultProperties properties map treated as a set of default values.
     * @param persistentProperties properties map treated as a set of presistent values.
     * @param tempProperties properties map treated as a set of temporary values.
     */
    public MapPropertiesStore
    (
        Map<String, String> defaultProperties,
        Map<String, String> persistentProperties,
        Map<String, String> tempProperties
    ) {
        if (defaultProperties == null) {
            // An immutable empty map is enough here because defaults are only read; the persistent
            // and temp maps must be mutable because set and remove write to them.
            defaultProperties = Collections.<String, String>emptyMap();
        }

        if (persistentProperties == null) {
            persistentProperties = new HashMap<String, String>();
        }

        if (tempProperties == null) {
            tempProperties = new HashMap<String, String>();
        }

        // The maps are kept without copying; per the constructor contract, the store owns them
        // from here on.
        this.defaultProperties = defaultProperties;
        this.persistentProperties = persistentProperties;
        this.tempProperties = tempProperties;
    }

    @Override
    public synchronized String getProperty(final String name) {
        AssertionUtils.checkParamIsNotNull(name);
        return this.getInheritedProperty(name, false, null);
    }

    @Override
    public synchronized String getProperty(final String name, final String defaultValue) {
        AssertionUtils.checkParamIsNotNull(name);
        return this.getInheritedProperty(name, true, defaultValue);
    }

    @Override
    public synchronized void setProperty(final String name, final String value) {
        AssertionUtils.checkParamIsNotNull(name);
        AssertionUtils.checkParamIsNotNull(value);
        String oldPersistValue = this.persistentProperties.get(name);
        // The effective value is captured before the write, so the event carries old and new
        // values as readers see them. Example: with temp "5", setProperty(name, "7") writes the
        // persistent layer, but the effective value stays "5", so no event fires.
        String oldValue = this.getInheritedProperty(name, false, null);
        if (ObjectUtils.notEqual(value, oldPersistValue)) {
            this.persistentProperties.put(name, value);
        }
        String newValue = this.getInheritedProperty(name, false, null);
        if (ObjectUtils.notEqual(newValue, oldValue)) {
            // Listeners run while this store's lock is held.
            this.propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
        }
    }

    @Override
    public synchronized void setTempProperty(final String name, final String value) {
        AssertionUtils.checkParamIsNotNull(name);
        AssertionUtils.checkParamIsNotNull(value);
        String oldTempValue = this.tempProperties.get(name);
        String oldValue = this.getInheritedProperty(name, false, null);
        if (ObjectUtils.notEqual(value, oldTempValue)) {
            this.tempProperties.put(name, value);
        }
        String newValue = this.getInheritedProperty(name, false, null);
        if (ObjectUtils.notEqual(newValue, oldValue)) {
            this.propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
        }
    }

    @Override
    public synchronized int getIntProperty(final String name) {
        AssertionUtils.checkParamIsNotNull(name);

        int value;
        try {
            // Fallback order: the effective value, then the stored default, then 0. Example: temp
            // "abc" with default "10" gives 10.
            value = IntegerUtils.parseInt(this.getInheritedProperty(name, false, null));
        } catch (final FNumberFormatException e) {
            // Attempt to return a sensible value in error situations.
            try {
                value = IntegerUtils.parseInt(this.defaultProperties.get(name));
            } catch (final FNumberFormatException ex) {
                value = 0;
            }
        }
        return value;
    }

    @Override
    public synchronized int getIntProperty(final String name, final int defaultValue) {
        AssertionUtils.checkParamIsNotNull(name);

        int value;
        try {
            // Unlike the one-argument form, this ignores the stored default and reads only temp,
            // then persistent; whenever parsing throws FNumberFormatException, defaultValue is
            // returned.
            String svalue = this.tempProperties.get(name);
            if (svalue == null) {
                svalue = this.persistentProperties.get(name);
            }
            value = IntegerUtils.parseInt(svalue);
        } catch (final FNumberFormatException e) {
            // Attempt to return a sensible value in error situations.
            value = defaultValue;
        }
        return value;
    }

    @Override
    public void setIntProperty(final String name, final int value) {
        // This method is not synchronized itself; setProperty takes the lock.
        this.setProperty(name, Integer.toString(value));
    }

    @Override
    public void setTempIntProperty(final String name, final int value) {
        this.setTempProperty(name, Integer.toString(value));
    }

    @Override
    public synchronized boolean getBooleanProperty(final String name) {
        AssertionUtils.checkParamIsNotNull(name);

        String value = this.getInheritedProperty(name, false, null);
        // Only the exact lowercase "true" or "false" counts. Anything else, such as "TRUE" or
        // "yes", falls back to the default layer, and then to false unless that default is "true".
        if ("true".equals(value)) {
            return true;
        } else if ("false".equals(value)) {
            return false;
        }

        value = this.defaultProperties.get(name);
        return "true".equals(value);
    }

    @Override
    public synchronized boolean getBooleanProperty(final String name, final boolean defaultValue) {
        AssertionUtils.checkParamIsNotNull(name);

        // Stored defaults are skipped here; the caller's defaultValue takes their place.
        String value = this.tempProperties.get(name);
        if (value == null) {
            value = this.persistentProperties.get(name);
        }
        // Note: contract requires "true" and "false" (in lower case).
        if ("true".equals(value)) {
            return true;
        } else if ("false".equals(value)) {
            return false;
        }

        return defaultValue;
    }

    @Override
    public void setBooleanProperty(final String name, final boolean value) {
        this.setProperty(name, value ? "true" : "false");
    }

    @Override
    public void setTempBooleanProperty(final String name, final boolean value) {
        this.setTempProperty(name, value ? "true" : "false");
    }

    @Override
    public synchronized String getDefaultPropertyValue(final String name) {
        AssertionUtils.checkParamIsNotNull(name);
        return this.defaultProperties.get(name);
    }

    @Override
    public synchronized void removeProperty(final String name) {
        AssertionUtils.checkParamIsNotNull(name);
        String oldPersistValue = this.persistentProperties.get(name);
        String oldTempValue = this.tempProperties.get(name);

        // Removing from both layers exposes the default value. An event fires only if that
        // differs: with persistent "a" and default "a", no event fires.
        if (oldPersistValue != null || oldTempValue != null) {
            String oldValue = getInheritedProperty(name, false, null);
            if (oldPersistValue != null) {
                this.persistentProperties.remove(name);
            }
            if (oldTempValue != null) {
                this.tempProperties.remove(name);
            }
            String newValue = getInheritedProperty(name, false, null);
            if (ObjectUtils.notEqual(newValue, oldValue)) {
                this.propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
            }
        }
    }

    /* Looks the property up in temp, then persistent properties; if not found, returns the given default value or the stored default. */
    private String getInheritedProperty
    (
        final String name,
        final boolean useUserDefault,
        final String userDefault
    ) {
        String value = this.tempProperties.get(name);
        if (value == null) {
            value = this.persistentProperties.get(name);
        }

        // When useUserDefault is true, userDefault replaces the stored default, even if it is
        // null.
        if (value == null) {
            /*If no custom default value is given, use the one stored in context*/
            if (useUserDefault) {
                value = userDefault;
            } else {
                value = this.defaultProperties.get(name);
            }
        }
        return value;
    }

    /**
     * @throws IllegalArgumentException if {@code listener} is {@code null}.
     */
    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        // A null listener is rejected here because PropertyChangeSupport would silently ignore it.
        this.checkListener(listener);
        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        this.propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * @throws IllegalArgumentException if {@code listener} is {@code null}.
     */
    @Override
    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        this.checkListener(listener);
        this.propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        this.propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    private void checkListener(final PropertyChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [defaultProperties=" + this.defaultProperties + "; persistentProperties=" + this.persistentProperties + "; tempProperties=" + this.tempProperties + ']';
    }
}
