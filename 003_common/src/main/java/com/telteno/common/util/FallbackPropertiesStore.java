/*
 * Reads from the main store first and asks the fallback store only when the main store gives no
 * usable value. Strings fall back on null, ints on a parse failure, booleans on anything other
 * than "true" or "false", and default values on null. Writes and other calls go through the proxy
 * to the main store only.
 */
package com.telteno.common.util;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;

public class FallbackPropertiesStore extends PropertiesStoreProxy {

	private final PropertiesStore fallbackDelegate;

	public FallbackPropertiesStore( PropertiesStore main, PropertiesStore fallback ) {
		super( main );
		fallbackDelegate = fallback;
	}

	@Override
	public String getProperty( String name ) {
		String value = super.getProperty( name );
		// Only null triggers the fallback; an empty string from the main store is returned as is.
		if ( value == null )
			value = fallbackDelegate.getProperty( name );
		return value;
	}

	@Override
	public int getIntProperty( String name ) {
		int value;
		try {
			// A main value that IntegerUtils.parseInt rejects makes the fallback supply the int
			// instead.
			value = IntegerUtils.parseInt( super.getProperty( name ) );
		} catch ( FNumberFormatException e ) {
			value = fallbackDelegate.getIntProperty( name );
		}
		return value;
	}

	@Override
	public boolean getBooleanProperty( String name ) {
		// Values such as "yes" or "TRUE" are not accepted and defer to the fallback store.
		String value = super.getProperty( name );
		if ( "true".equals( value ) ) { //NOI18N
			return true;
		} else if ( "false".equals( value ) ) { //NOI18N
			return false;
		} else {
			return fallbackDelegate.getBooleanProperty( name );
		}
	}

	@Override
	public String getDefaultPropertyValue( String name ) {
		// Returns the main store's default value before trying the fallback's default.
		String value = super.getDefaultPropertyValue( name );
		if ( value == null )
			value = fallbackDelegate.getDefaultPropertyValue( name );
		return value;
	}
}
