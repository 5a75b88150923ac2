/*
 * Forwards every property call to a delegate store after passing the name through mapName. Change
 * events from the delegate go back through unmapName and are refired to this proxy's own
 * listeners. The proxy registers one listener on the delegate when it gains its first listener and
 * removes it when it loses its last. Subclasses change only the two name-mapping hooks.
 */
package com.telteno.common.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * PropertiesStore proxying base class. Proxies all methods to delegate
 * {@link PropertiesStore} without translation. Offers remapping methods for
 * host properties which are overridable by subclass.
 * 
 */
public abstract class PropertiesStoreProxy
    extends AbstractPropertiesStore
{
    protected final PropertiesStore delegate;
    /**
     * A single instance is used, so the delegate's add and remove calls always refer to the same
     * listener object.
     */
    private final PropertyChangeListener delegateChangesListener = new DelegateChangesListener();
    
    public PropertiesStoreProxy(final PropertiesStore delegate)
    {
        this.delegate = delegate;
    }
    
    /**
     * Override for subclasses.
     */
    protected String mapName(final String name)
    {
        // Applied to each name before it reaches the delegate; the default is the identity.
        return name;
    }
    
    /**
     * Override for subclasses.
     */
    protected String unmapName(final String name)
    {
        // Applied to names in delegate change events; returning null suppresses the event for this
        // proxy.
        return name;
    }
    
    @Override
    public String getProperty(final String name)
    {
        return delegate.getProperty(mapName(name));
    }
    
    @Override
    public String getProperty(final String name, final String defaultValue)
    {
        return delegate.getProperty(mapName(name), defaultValue);
    }
    
    @Override
    public void setProperty(final String name, final String value)
    {
        delegate.setProperty(mapName(name), value);
    }
    
    @Override
    public void setTempProperty(final String name, final String value)
    {
        delegate.setTempProperty(mapName(name), value);
    }
    
    @Override
    public int getIntProperty(final String name)
    {
        return delegate.getIntProperty(mapName(name));
    }
    
    @Override
    public int getIntProperty(final String name, final int defaultValue)
    {
        return delegate.getIntProperty(mapName(name), defaultValue);
    }
    
    @Override
    public boolean getBooleanProperty(final String name)
    {
        return delegate.getBooleanProperty(mapName(name));
    }
    
    @Override
    public boolean getBooleanProperty(final String name, final boolean defaultValue)
    {
        return delegate.getBooleanProperty(mapName(name), defaultValue);
    }
    
    @Override
    public String getDefaultPropertyValue(final String name)
    {
        return delegate.getDefaultPropertyValue(mapName(name));
    }
    
    @Override
    public void removeProperty(final String name)
    {
        delegate.removeProperty(mapName(name));
    }
    
    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        // The check runs before super adds the listener, because it tests for "no listeners yet".
        // Reversing the order would never subscribe to the delegate.
        startListeningPropertyChangesIfNeeded();
        super.addPropertyChangeListener(listener);
    }
    
    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        // The removal happens first, so the check below sees the count after this listener is
        // gone.
        super.removePropertyChangeListener(listener);
        stopListeningPropertyChangesIfNeeded();
    }
    
    @Override
    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener)
    {
        startListeningPropertyChangesIfNeeded();
        super.addPropertyChangeListener(propertyName, listener);
    }
    
    @Override
    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener)
    {
        super.removePropertyChangeListener(propertyName, listener);
        stopListeningPropertyChangesIfNeeded();
    }
    
    private void startListeningPropertyChangesIfNeeded()
    {
        // PropertyChangeSupport.getPropertyChangeListeners includes named listeners, so named and
        // unnamed registrations share one count.
        if (propertyChangeSupport.getPropertyChangeListeners().length == 0)
        {
            delegate.addPropertyChangeListener(delegateChangesListener);
        }
    }
    
    private void stopListeningPropertyChangesIfNeeded()
    {
        if (propertyChangeSupport.getPropertyChangeListeners().length == 0)
        {
            delegate.removePropertyChangeListener(delegateChangesListener);
        }
    }
    
    private final class DelegateChangesListener
        implements PropertyChangeListener
    {
        @Override
        public void propertyChange(final PropertyChangeEvent event)
        {
            final String unmappedName = unmapName(event.getPropertyName());
            if (unmappedName != null)
            {
                // The casts throw ClassCastException if the delegate fires non-String values.
                firePropertyChange(unmappedName, (String)event.getNewValue(), (String)event.getOldValue());
            }
            else
            {
                // Property change is for a setting not for this product.
            }
        }
    }
}
