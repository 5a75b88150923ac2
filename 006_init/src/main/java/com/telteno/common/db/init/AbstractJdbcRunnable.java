/*
 * Supplies every extending JdbcRunnable with the identifying toString that JdbcRunnable requires,
 * built by ObjectUtils.reflectionToString.
 */
package com.telteno.common.db.init;

import com.telteno.common.lang.ObjectUtils;

public abstract class AbstractJdbcRunnable implements JdbcRunnable {
    
    @Override
    public String toString() {
        return ObjectUtils.reflectionToString(this);
    }
}
