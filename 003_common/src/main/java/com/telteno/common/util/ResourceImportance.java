/*
 * Selects how a missing resource is handled. REQUIRED falls back to the key itself and logs the
 * exception; OPTIONAL falls back to an empty string silently.
 */
package com.telteno.common.util;

import java.util.MissingResourceException;

public enum ResourceImportance
{
    REQUIRED
    {
        @Override
        public String getDefaultString(final String key)
        {
            return key;
        }
        
        @Override
        public void onMissingResourceException(final MissingResourceException e)
        {
            ErrorLog.log(e);
        }
    },
    
    OPTIONAL
    {
        @Override
        public String getDefaultString(final String key)
        {
            // An empty string makes an optional missing resource show as nothing.
            return "";
        }
        
        @Override
        public void onMissingResourceException(final MissingResourceException e)
        {
            // Silent fail
        }
    };
    
    public abstract String getDefaultString(String key);
    
    public abstract void onMissingResourceException(MissingResourceException e);
}
