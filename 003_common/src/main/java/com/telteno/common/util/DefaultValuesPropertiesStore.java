/*
 * Proxy store that, by default, answers string reads with the delegate's default value for the
 * mapped name instead of the stored value. All typed getters are built on getProperty, so they see
 * these default values too. Subclasses can turn this off per name through provideDefaultValue.
 */
package com.telteno.common.util;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;

public class DefaultValuesPropertiesStore extends PropertiesStoreProxy {

	public DefaultValuesPropertiesStore( PropertiesStore delegate ) {
		super( delegate );
	}

	@Override
	public String getProperty( String name ) {
		if ( provideDefaultValue( name ) )
			return delegate.getDefaultPropertyValue( mapName( name ) );
		else
			return super.getProperty( name );
	}

	/**
	 * Check, is default value allowed to be returned by the method {@link #getProperty(String)}
	 * or its modifications of value.
	 */
	protected boolean provideDefaultValue( String name ) {
		// Returning true for every name means the stored value is never read here. An override
		// returning false sends that name through super.getProperty.
		return true;
	}

	@Override
	public String getProperty( String name, String defaultValue ) {
		// Goes through this class's getProperty, so a null default value yields defaultValue.
		String value = getProperty( name );
		if ( value != null )
			return value;
		else
			return defaultValue;
	}

	@Override
	public int getIntProperty( String name ) {
		try {
			// A value that IntegerUtils.parseInt rejects with FNumberFormatException yields 0
			// instead of an exception.
			return IntegerUtils.parseInt( getProperty( name ) );
		} catch ( FNumberFormatException e ) {
			return 0;
		}
	}

	@Override
	public int getIntProperty( String name, int defaultValue ) {
		try {
			return IntegerUtils.parseInt( getProperty( name ) );
		} catch ( FNumberFormatException e ) {
			return defaultValue;
		}
	}

	@Override
	public boolean getBooleanProperty( String name ) {
		// Only the exact lowercase "true" gives true, so "TRUE" or a missing value gives false.
		return "true".equals( getProperty( name ) ); // NOI18N
	}

	@Override
	public boolean getBooleanProperty( String name, boolean defaultValue ) {
		// Any value other than exactly "true" or "false", such as "yes" or null, falls back to
		// defaultValue.
		String value = getProperty( name );
		if ( "true".equals( value ) ) // NOI18N
			return true;
		if ( "false".equals( value ) ) // NOI18N
			return false;
		return defaultValue;
	}

}
