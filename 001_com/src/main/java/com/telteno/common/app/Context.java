package com.telteno.common.app;

/**
 * Stores modules and holds them available for other modules or objects. The modules must be registered to the context
 * before the modules are available.
 */
public interface Context {

    /**
     * Gets a module from the context. Modules models requested services for the application.
     *
     * @param id the unique id of the module
     * @return a module or null if the requested module can't be found.
     * @throws NullPointerException   if id is null
     * @throws ModuleLoadingException if there is an error in loading the requested module
     * @see Module
     */
    public Module getModule(ModuleID id) throws ModuleLoadingException;

    /**
     * Registers a module. The module will be available for other modules that uses this context to refer it by an unique
     * identifier.
     *
     * @param id     the unique identifier for the module
     * @param module the module to be associated with the indeitifier
     * @throws NullPointerException if id or module is null
     */
    public void registerModule(ModuleID id, Module module);

    /**
     * Unregisters a module. The module can be later associated with another identifier and registered.
     *
     * @param id the identifier of the module to be unregistered
     */
    public void unregisterModule(ModuleID id);
}
