/*
 * Condition that holds only when the "upstreamPmHost" system property is unset and the parent
 * condition built for "isolatedMode" matches.
 */
package com.telteno.common.guts2.download;

import com.telteno.commons.java.spring.context.BooleanSystemPropertyCondition;

public class IsolatedModeCondition extends BooleanSystemPropertyCondition {

    /**
     * Read once when the instance is built; isIsolatedMode builds a new instance each call, so it
     * sees the current property.
     */
    private final boolean isProxyMode = System.getProperty("upstreamPmHost") != null;

    public static boolean isIsolatedMode() {
        return new IsolatedModeCondition().matches();
    }

    public IsolatedModeCondition() {
        super("isolatedMode");
    }

    @Override
    public boolean matches() {
        return !isProxyMode && super.matches();
    }

}
