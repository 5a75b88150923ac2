package com.telteno.common.util;

import java.util.Map;
import java.util.function.Function;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.AbstractDualBidiMap;

/**
 * {@link Map} which calculates values based on defined function,
 * but updates keys map only if the value is not null, so that the
 * reverse lookup {@link #getKey(Object)} can return null if a value
 * doesn't have a corresponding registered key.
 * 
 * Keys and values must be unique. Only one lookup is done.
 * @param <K> key type
 * @param <V> value type
 */
public class ComputingBidiMap<K, V> extends AbstractDualBidiMap<K, V> {

	/**
	 * The same maps are given to the superclass, so a computed entry is visible through every
	 * BidiMap view.
	 */
	private final Map<K, V> normalMap;
	private final Map<V, K> reverseMap;

	private final Function<K, V> computeValue;
	private final Function<V, K> computeKey;

	public ComputingBidiMap( Map<K, V> normalMap, Map<V, K> reverseMap, Function<K, V> computeValue, Function<V, K> computeKey ) {
		this( normalMap, reverseMap, null, computeValue, computeKey );
	}

	private ComputingBidiMap( Map<K, V> normalMap, Map<V, K> reverseMap, BidiMap<V, K> inverseMap, Function<K, V> computeValue, Function<V, K> computeKey ) {
		super( normalMap, reverseMap, inverseMap );
		this.normalMap = normalMap;
		this.reverseMap = reverseMap;
		this.computeValue = computeValue;
		this.computeKey = computeKey;
	}

	/** Gets a value corresponded to the given key.
	 * <p>
	 * If the key is associated with value already, that value is returned.
	 * Otherwise, new value is computed using {@link #computeValue} and mappings are stored.
	 * If computed value is null, then nothing is stored, the lookup is repeated, but returned value is still null. 
	 */
	@SuppressWarnings( "unchecked" )
	@Override
	public V get( Object key ) {
		// Keys are computed lazily; the inverse view swaps the two maps and functions, so it
		// computes in the other direction.
		return get( normalMap, reverseMap, computeValue, key );
	}

	/** Gets a key corresponded to the given value.
	 * <p>
	 * If the value is associated with key already, that key is returned.
	 * Otherwise, new key is computed using {@link #computeKey} and mappings are stored.
	 * If computed key is null, then nothing is stored, the lookup is repeated, but returned key is still null. 
	 */
	@SuppressWarnings( "unchecked" )
	@Override
	public K getKey( Object value ) {
		return get( reverseMap, normalMap, computeKey, value );
	}

	@SuppressWarnings( "unchecked" )
	private static <K, V> V get( Map<K, V> normalMap, Map<V, K> reverseMap, Function<K, V> computeValue, Object key ) {
		// computeIfAbsent stores nothing when the function returns null, so a null result is
		// recomputed on every lookup.
		V value = normalMap.computeIfAbsent( (K) key, computeValue );
		if ( value != null )
			reverseMap.putIfAbsent( value, (K) key );
		return value;
	}

	@Override
	protected BidiMap<V, K> createBidiMap( Map<V, K> normalMap, Map<K, V> reverseMap, BidiMap<K, V> inverseMap ) {
		// The inverse is built with the functions swapped, so its get computes keys and its getKey
		// computes values.
		return new ComputingBidiMap<>( normalMap, reverseMap, inverseMap, computeKey, computeValue );
	}

}
