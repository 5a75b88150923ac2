package com.telteno.common.awt;

/**
 * Constants for ProgressMonitor.startProgress methods.
 */
@SuppressWarnings("PMD.ShortClassName")
public final class ProgressValues {

    /**
     * Only holds constants, so no instance is ever made.
     */
    private ProgressValues() {
    }

    /**
     * Minimum priority
     */
    public static final int MIN_PRIORITY = Integer.MIN_VALUE;

    /**
     * Low priority
     */
    public static final int LOW_PRIORITY = Integer.MIN_VALUE / 3;

    /**
     * Normal priority
     */
    public static final int NORMAL_PRIORITY = 0;

    /**
     * High priority
     */
    public static final int HIGH_PRIORITY = Integer.MAX_VALUE / 3;

    /**
     * Max priority
     */
    public static final int MAX_PRIORITY = Integer.MAX_VALUE;
    
}
