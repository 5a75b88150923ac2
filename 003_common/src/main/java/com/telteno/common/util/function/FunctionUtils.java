package com.telteno.common.util.function;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Utilities for using <code>Function</code> classes.
 */
public abstract class FunctionUtils
{
    /**
     * One raw instance serves every type argument because the lambda never touches its argument.
     * The generic accessors below return it unchecked.
     */
    private static final Consumer NOOP_CONSUMER = t -> {};
    
    private static final BiConsumer NOOP_BI_CONSUMER = (t, u) -> {};
    
    /**
     * Returns a no-operation consumer.
     * @param <T>
     * @return no-operation consumer
     */
    public static <T> Consumer<T> noOpConsumer()
    {
        return NOOP_CONSUMER;
    }
    
    /**
     * Returns a no-operation bi-consumer.
     * @param <T>
     * @param <U>
     * @return no-operation bi-consumer
     */
    public static <T, U> BiConsumer<T, U> noOpBiConsumer()
    {
        return NOOP_BI_CONSUMER;
    }
}
