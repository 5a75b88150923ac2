package com.telteno.common.app.impl;

import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;

import java.util.HashMap;
import java.util.Map;

/**
 * Context, which supports module ids mapping. The {@link ModuleID} for requested modules can be changed to other
 * {@link ModuleID}s based on a map given to a constructor.
 */
public final class MappingContext extends SimpleContext {

    private final Map<ModuleID, ModuleID> idToId;

    /**
     * Creates a new context with the given resolver, and the initial mappings.
     *
     * @param resolver    the resolver for the context
     * @param idToId      initial unique IDs map
     */
    public MappingContext(ModuleResolver resolver, int initialCapacity, Map<ModuleID, ModuleID> idToId) {
        super(resolver, initialCapacity);
        // The map is copied, so later changes to the caller's map do not affect this context; null
        // keys or values follow HashMap rules.
        this.idToId = new HashMap<ModuleID, ModuleID>(idToId);
    }

    /**
     * {@inheritDoc}
     *
     * @throws NullPointerException if id is null
     */
    @Override
    public Module getModule(ModuleID id) throws ModuleLoadingException {
        if (id == null) {
            throw new NullPointerException();
        }
        // A module registered under the requested ID wins over any mapping, so registering a
        // module directly overrides the mapped lookup.
        final Module registeredModule = getRegisteredModule(id);
        if (registeredModule != null) {
            return registeredModule;
        } else {
            // IDs without an entry pass through unchanged; containsKey lets an explicit mapping to
            // null reach super.getModule, which then throws NullPointerException.
            final ModuleID mappedID = idToId.containsKey(id) ? idToId.get(id) : id;
            return super.getModule(mappedID);
        }
    }
}
