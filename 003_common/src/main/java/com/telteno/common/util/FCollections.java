package com.telteno.common.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collection helpers shared by all parts.
 */
public final class FCollections {

	private FCollections() {
	}

	/**
	 * Converts each element in iteration order into a new list.
	 */
	public static <T1, T2> List<T2> convert( Collection<? extends T1> source, Converter<? super T1, ? extends T2> converter ) {
		// Sized to the source, so the list never grows while filling.
		return convert( source, converter, new ArrayList<T2>( source.size() ) );
	}

	/**
	 * Converts each element in iteration order, adds it to the given target and returns the target.
	 */
	public static <T1, T2, C extends Collection<? super T2>> C convert( Collection<? extends T1> source,
			Converter<? super T1, ? extends T2> converter, C target ) {
		for ( T1 element : source ) {
			target.add( converter.convert( element ) );
		}
		return target;
	}

	public static <T> List<T> unmodifiableListCopy( Collection<? extends T> source ) {
		// Copies first, so later changes to the source do not show through.
		return Collections.unmodifiableList( new ArrayList<T>( source ) );
	}

	public static <T> List<T> modifiableListCopy( Collection<? extends T> source ) {
		return new ArrayList<T>( source );
	}

	public static <T> Set<T> unmodifiableSetCopySameOrder( Collection<? extends T> source ) {
		// A duplicate keeps the position of its first occurrence.
		return Collections.unmodifiableSet( new LinkedHashSet<T>( source ) );
	}

	/**
	 * Initial capacity of a hash map or set that holds the given number of entries without
	 * rehashing at the default load factor.
	 */
	public static int getHashMapCapacity( int expectedSize ) {
		// E.g. 12 gives 12 / 0.75 = 16, plus 1 = 17; the +1 covers the fraction the cast drops.
		return (int) ( expectedSize / 0.75f ) + 1;
	}

	/**
	 * Whether at least one of the candidates is in the collection.
	 */
	public static boolean containsSome( Collection<?> collection, Collection<?> candidates ) {
		// Empty candidates give false, even for an empty collection.
		for ( Object candidate : candidates ) {
			if ( collection.contains( candidate ) ) {
				return true;
			}
		}
		return false;
	}

	public static <K, V> Map.Entry<K, V> entry( K key, V value ) {
		// The entry supports setValue.
		return new AbstractMap.SimpleEntry<K, V>( key, value );
	}

	/**
	 * A modifiable map of the entries in their order; a later entry with the same key wins.
	 */
	@SafeVarargs
	public static <K, V> Map<K, V> asMap( Map.Entry<? extends K, ? extends V>... entries ) {
		Map<K, V> map = new LinkedHashMap<K, V>( getHashMapCapacity( entries.length ) );
		for ( Map.Entry<? extends K, ? extends V> entry : entries ) {
			map.put( entry.getKey(), entry.getValue() );
		}
		return map;
	}

	/**
	 * A new map with the entries of both; those of the second win.
	 */
	public static <K, V> Map<K, V> join( Map<? extends K, ? extends V> first, Map<? extends K, ? extends V> second ) {
		// Keys keep first's order, then new keys of second; a key in both keeps its first position
		// but takes second's value.
		Map<K, V> map = new LinkedHashMap<K, V>( getHashMapCapacity( first.size() + second.size() ) );
		map.putAll( first );
		map.putAll( second );
		return map;
	}

	public static <T> List<T> joinAsList( Collection<? extends T> first, Collection<? extends T> second ) {
		// Sized for both, so addAll never regrows the list.
		List<T> list = new ArrayList<T>( first.size() + second.size() );
		list.addAll( first );
		list.addAll( second );
		return list;
	}
}
