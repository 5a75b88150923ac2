package com.telteno.common.app;

/**
 * Models one service offered for other modules or objects. The service life cycle is controlled by
 * {@link #init(Context)}/{@link #dispose(Context)} pair.
 */
public interface Module {

    /**
     * Called by the context when this module has been registered to the context.
     *
     * @param context The context which the module has been registered.
     * @throws ModuleAlreadyInitializedException if the module has been initialized by some module
     */
    public void init(Context context) throws ModuleAlreadyInitializedException;

    /**
     * Called by the context when this module is been unregistered from the context.
     *
     * @param context the context from which the module is been unregistered. Must be the same context, which called
     *                {@link #init(Context)}
     * @throws IllegalArgumentException if context is not the same than used with init
     */
    public void dispose(Context context);
}
