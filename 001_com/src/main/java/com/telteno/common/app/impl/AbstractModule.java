package com.telteno.common.app.impl;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleAlreadyInitializedException;

/**
 * Abstract implementation for a module. The {@link #init(Context)} method must be used to set the context.
 */
public abstract class AbstractModule implements Module {

    /**
     * The context for the module. May only set by using the {@link #init(Context)} method and reset by using the
     * {@link #dispose(Context)} method.
     */
    protected Context context = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(Context context) {
        // A second init without a matching dispose is rejected, which also blocks one module
        // instance being registered under two contexts or two IDs at once.
        if (this.context != null) {
            throw new ModuleAlreadyInitializedException();
        } else {
            this.context = context;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose(Context context) {
        // Identity comparison, not equals: only the exact context that called init may dispose,
        // and disposing an uninitialized module succeeds only when null is passed.
        if (context != this.context) {
            throw new IllegalArgumentException("context must be the same as the context, which the module belongs to");
        } else {
            this.context = null;
        }
    }
}
