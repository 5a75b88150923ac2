/*
 * A property store layered over three maps. A name resolves to its temporary value first, then its
 * persistent value, then either the defaults map or a caller-supplied default. Each setter writes
 * one layer and then reports the effective value before and after through firePropertyChange.
 * Every public method is synchronized on the store, and the maps are kept as given rather than
 * copied, so writes land in the caller's maps.
 */
package com.telteno.common.util;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of PropertiesStore interface which stores properties in given Map instances.
 */
public final class MapPropertiesStore extends AbstractPropertiesStore {
    private final Map<String, String> defaultProperties;
    private final Map<String, String> persistentProperties;
    private final Map<String, String> tempProperties;

    /**
     * A null defaults map becomes an empty immutable map. Null persistent or temporary maps become
     * new HashMaps, so later writes always have a target.
     */
    public MapPropertiesStore(Map<String, String> defaultProperties,
            Map<String, String> persistentProperties, Map<String, String> tempProperties) {
        if (defaultProperties == null) {
            defaultProperties = Collections.emptyMap();
        }

        if (persistentProperties == null) {
            persistentProperties = new HashMap<>();
        }

        if (tempProperties == null) {
            tempProperties = new HashMap<>();
        }

        this.defaultProperties = defaultProperties;
        this.persistentProperties = persistentProperties;
        this.tempProperties = tempProperties;
    }


    @Override
    public synchronized String getProperty(String propertyName) {
        if (propertyName == null) {
            throw new NullPointerException();
        }

        return getInheritedProperty(propertyName, false, null);
    }

    @Override
    public synchronized String getProperty(String propertyName, String defaultValue) {
        if (propertyName == null) {
            throw new NullPointerException();
        }

        return getInheritedProperty(propertyName, true, defaultValue);
    }

    @Override
    public synchronized void setProperty(String propertyName, String newValue) {
        if (propertyName == null || newValue == null) {
            throw new NullPointerException();
        }

        String oldPersistValue = persistentProperties.get(propertyName);
        String oldValue = getInheritedProperty(propertyName, false, null);

        if (ObjectUtils.notEqual(newValue, oldPersistValue)) {
            persistentProperties.put(propertyName, newValue);
        }

        String newInheritedProperty = getInheritedProperty(propertyName, false, null);
        firePropertyChange(propertyName, newInheritedProperty, oldValue);
    }

    @Override
    public synchronized void setTempProperty(String propertyName, String newValue) {
        if (propertyName == null || newValue == null) {
            throw new NullPointerException();
        }

        String oldTempValue = tempProperties.get(propertyName);
        String oldValue = getInheritedProperty(propertyName, false, null);

        if (ObjectUtils.notEqual(newValue, oldTempValue)) {
            tempProperties.put(propertyName, newValue);
        }

        String newInheritedProperty = getInheritedProperty(propertyName, false, null);
        firePropertyChange(propertyName, newInheritedProperty, oldValue);
    }

    @Override
    public synchronized int getIntProperty(String propertyName) {
        if (propertyName == null) {
            throw new NullPointerException();
        }

        int value;
        try {
            value = IntegerUtils.parseInt(getInheritedProperty(propertyName, false, null));
        } catch (final FNumberFormatException e) {
            try {
                value = IntegerUtils.parseInt(defaultProperties.get(propertyName));
            } catch (final FNumberFormatException ex) {
                value = 0;
            }
        }

        return value;
    }

    @Override
    public synchronized int getIntProperty(String propertyName, int defaultValue) {
        if (propertyName == null) {
            throw new NullPointerException();
        }

        int value;
        try {
            String strValue = tempProperties.get(propertyName);
            if (strValue == null) {
                 strValue = persistentProperties.get(propertyName);
            }
            value = IntegerUtils.parseInt(strValue);
        } catch (FNumberFormatException e) {
            value = defaultValue;
        }

        return value;
    }

    @Override
    public synchronized boolean getBooleanProperty(String propertyName) {
        if (propertyName == null) {
            throw new NullPointerException();
        }

        String value = getInheritedProperty(propertyName, false, null);
        if ("true".equals(value)) {
            return true;
        } else if ("false".equals(value)) {
            return false;
        } else {
            value = defaultProperties.get(propertyName);
            return "true".equals(value);
        }
    }

    @Override
    public synchronized boolean getBooleanProperty(String propertyName, boolean defaultValue) {
        if (propertyName == null) {
            throw new NullPointerException();
        }

        String value = tempProperties.get(propertyName);
        if (value == null) {
            value = persistentProperties.get(propertyName);
        }

        if ("true".equals(value)) {
            return true;
        } else if ("false".equals(value)) {
            return false;
        } else {
            return defaultValue;
        }
    }

    @Override
    public synchronized String getDefaultPropertyValue(String propertyName) {
        if (propertyName == null) {
            throw new NullPointerException();
        }

        return defaultProperties.get(propertyName);
    }

    @Override
    public synchronized void removeProperty(String propertyName) {
        if (propertyName == null) {
            throw new NullPointerException();
        }

        String oldPersistValue = persistentProperties.get(propertyName);
        String oldTempValue = tempProperties.get(propertyName);

        if (oldPersistValue != null || oldTempValue != null) {
            String oldValue = getInheritedProperty(propertyName, false, null);

            if (oldPersistValue != null) {
                persistentProperties.remove(propertyName);
            }

            if (oldTempValue != null) {
                tempProperties.remove(propertyName);
            }

            String newValue = getInheritedProperty(propertyName, false, null);

            firePropertyChange(propertyName, newValue, oldValue);
        }
    }

    /**
     * Resolution order is temp, then persistent. After that comes either userDefault (when
     * useUserDefault is set, even if it is null) or the defaults map.
     */
    private String getInheritedProperty(String propertyName, boolean useUserDefault, String userDefault) {
        String value = tempProperties.get(propertyName);
        if (value == null) {
            value = persistentProperties.get(propertyName);
        }
        if (value == null) {
            if (useUserDefault) {
                value = userDefault;
            } else {
                value = defaultProperties.get(propertyName);
            }
        }
        return value;
    }
}
