package com.telteno.common.app.impl;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;

/**
 * Resolves modules for contexts. The resolving can happen in various ways.
 */
public interface ModuleResolver {

    /**
     * Resolves a module for a <code>context</code> and registers it into the context. The module should be resolved
     * only when a module requested by the context. The given resources exist only temporarily and cannot be saved or
     * used later.
     *
     * @param id              the identifier to be associated with the module for the context
     * @param requestingContext the context that requested the module
     * @param requestedID     the ID for which the module was originally requested, can be different from id
     * @return the registered module, or <code>null</code> if none was found.
     * @throws NullPointerException   if id or context is null
     * @throws ModuleLoadingException if resolving a module failed due to a technical error.
     */
    public Module resolveModule(ModuleID id, Context requestingContext, ModuleID requestedID)
            throws ModuleLoadingException;
}
