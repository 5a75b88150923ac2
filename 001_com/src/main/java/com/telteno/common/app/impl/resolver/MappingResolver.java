package com.telteno.common.app.impl.resolver;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;
import com.telteno.common.app.impl.ModuleResolver;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolver, which supports module ids mapping. The {@link ModuleID} for requested modules can be changed to other
 * {@link ModuleID}s based on a map given to a constructor.
 */
public final class MappingResolver implements ModuleResolver {

    /**
     * The delegate resolver that is used to actually resolving the modules.
     */
    private final ModuleResolver delegate;

    /**
     * ID mapping table.
     */
    private final Map<ModuleID, ModuleID> idToId;

    /**
     * Creates a new resolver with the given delegate, and the initial mappings.
     *
     * @param delegate the delegate resolver that does the actual work.
     * @param idToId   initial unique IDs map
     */
    public MappingResolver(ModuleResolver delegate, Map<ModuleID, ModuleID> idToId) {
        this.delegate = delegate;
        // The table is copied at construction, so the caller's map may be changed afterwards
        // without effect.
        this.idToId = new HashMap<ModuleID, ModuleID>(idToId);
    }

    /**
     * Resolve the module using the mapping table and delegate.
     *
     * @param id              the module's original ID.
     * @param requestingContext the requesting context
     * @param requestedID     the ID for which the module was originally requested, can be different from id
     * @return the resolved module, or <code>null</code> if not found
     * @throws NullPointerException   if id or context is null
     * @throws ModuleLoadingException if there is an error in loading the requested module
     * @see com.telteno.common.app.impl.ModuleResolver#resolveModule(ModuleID, Context, ModuleID)
     */
    @Override
    public Module resolveModule(ModuleID id, Context requestingContext, ModuleID requestedID)
            throws ModuleLoadingException {
        if (id == null || requestingContext == null) {
            throw new NullPointerException();
        } else {
            // Only one level of mapping is applied: if A maps to B and B maps to C, a request for
            // A resolves B, not C. Unmapped IDs pass through as they are.
            final ModuleID mappedID = idToId.containsKey(id) ? idToId.get(id) : id;
            // requestedID is forwarded unchanged, so the module is registered under the caller's
            // original ID rather than the mapped one.
            return delegate.resolveModule(mappedID, requestingContext, requestedID);
        }
    }
}
