package com.telteno.common.util;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.AbstractBidiMapDecorator;

/**
 * A decorator of an {@link BidiMap} which always returns <code>null</code> if asked
 * value for null key or if asked key for null value and doesn't delegate
 * the call to the underlying map. For non-<code>null</code> input values this
 * decorator delegates to the underlying map.
 * 
 * @param <K>
 *            key type.
 * @param <V>
 *            value type.
 */
public final class NullPreservingBidiMap<K, V>
    extends AbstractBidiMapDecorator<K, V>
{
    /**
     * Wraps the delegate so that get(null) and getKey(null) return null without reaching it. The
     * delegate stays the backing store for every other call.
     */
    public static <K, V> BidiMap<K, V> preserveNull(final BidiMap<K, V> delegate)
    {
        return new NullPreservingBidiMap<K, V>(delegate);
    }
    
    /**
     * Private, so instances are only made through preserveNull().
     */
    private NullPreservingBidiMap(final BidiMap<K, V> delegate)
    {
        super(delegate);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public K getKey(final Object value)
    {
        // Null is answered here because the delegate might reject a null lookup or map it to
        // something. Callers always get null back for null.
        if (value != null)
        {
            return super.getKey(value);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public V get(final Object key)
    {
        // Same rule as getKey: a null key yields null and the delegate is never asked.
        if (key != null)
        {
            return super.get(key);
        }
        else
        {
            return null;
        }
    }
}
