package com.telteno.common.app.impl;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;

import java.util.HashMap;
import java.util.Map;

/**
 * A helper base implementation of the module context. Can be used to register modules directly to the context or where
 * modules are loaded by the context itself.
 */
public class SimpleContext implements Context {
    /**
     * The module resolver. May be <code>null</code>.
     */
    private final ModuleResolver resolver;
    /**
     * Collection for registered modules.
     */
    private final Map<ModuleID, Module> registeredModules;

    /**
     * Constructor.
     *
     * @param resolver an optional module resolver. May be <code>null</code>.
     */
    public SimpleContext(ModuleResolver resolver, int initialCapacity) {
        this.resolver = resolver;
        // Every access to this map is synchronized on the map itself, so registering and looking
        // up from several threads does not corrupt it.
        registeredModules = new HashMap<ModuleID, Module>(initialCapacity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Module getModule(ModuleID id) throws ModuleLoadingException {
        if (id == null) {
            throw new NullPointerException();
        }
        // Seek registered module by default
        Module module = getRegisteredModule(id);
        // If no module is found, try to get one using the resolver
        if (module == null && resolver != null) {
            // The same ID is passed as both the resolve ID and the requested ID; a resolver that
            // registers its result stores it under this ID, so the next call finds it without
            // resolving again.
            module = resolver.resolveModule(id, this, id);
        }
        // If still none found, return null
        return module;
    }

    /**
     * Gets the registered module. Does not search the resolver.
     *
     * @param id the requested module's id
     * @return the registered module, <code>null</code> if no registered module could be found.
     */
    protected Module getRegisteredModule(ModuleID id) {
        // If there is a registered module, return it
        synchronized (registeredModules) {
            return registeredModules.get(id);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerModule(ModuleID id, Module module) {
        if (id == null) {
            throw new NullPointerException("id must not be null");
        }
        if (module == null) {
            throw new NullPointerException("module must not be null");
        }
        synchronized (registeredModules) {
            // A second registration under an existing ID replaces the earlier module without
            // disposing it.
            registeredModules.put(id, module);
        }
        // init runs outside the lock and after the put, so the module is visible to other threads
        // before it is initialized; if init throws, the entry stays registered.
        module.init(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterModule(ModuleID id) {
        if (id == null) {
            throw new NullPointerException("id must not be null");
        }
        final Module module;

        synchronized (registeredModules) {
            // Removal happens before dispose, so a failing dispose still leaves the ID
            // unregistered.
            module = registeredModules.remove(id);
        }
        if (module == null) {
            throw new IllegalArgumentException("module has not been registered in this context");
        }
        module.dispose(this);
    }
}
