package com.telteno.common.app.impl.resolver;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;
import com.telteno.common.app.impl.ModuleResolver;

import java.util.List;

/**
 * Module resolver resolves all modules using all the delegate resolvers in the order they are given. The first returned
 * module is returned. Stops on the first non <code>null</code> resolved module. If all result in <code>null</code>,
 * returns <code>null</code>.
 */
public final class PriorityModuleResolver implements ModuleResolver {

    /**
     * The resolvers that does the resolving.
     */
    private final ModuleResolver[] resolvers;

    /**
     * Creates a new resolver with the given resolver delegates.
     *
     * @param resolvers the delegates to use on resolving.
     */
    public PriorityModuleResolver(List<ModuleResolver> resolvers) {
        // The list is copied into an array, so later changes to the list do not change the order
        // or set of delegates.
        this.resolvers = new ModuleResolver[resolvers.size()];
        resolvers.toArray(this.resolvers);
    }

    /**
     * Resolves the module by sequentially offering the resolving to all the delegate resolvers. The first module found
     * is returned, or <code>null</code> if none are found.
     *
     * @param id              the identifier to be associated with the module for the context
     * @param context         the context that requested the module
     * @param requestedID     the ID for which the module was originally requested, can be different from id
     * @return the first non <code>null</code> module returned by a delegate.
     * @throws com.telteno.common.app.ModuleLoadingException
     *          if resolving a module failed due to a technical error.
     * @throws NullPointerException   if id or context is null
     * @see com.telteno.common.app.impl.ModuleResolver#resolveModule(ModuleID, Context, ModuleID)
     */
    @Override
    public Module resolveModule(ModuleID id, Context context, ModuleID requestedID) throws ModuleLoadingException {
        if (id == null || context == null) {
            throw new NullPointerException();
        } else {
            final int resolversCount = resolvers.length;
            // Order is priority: the first delegate returning a non-null module wins and later
            // ones are never called. A ModuleLoadingException from any delegate stops the search
            // at once.
            for (int i = 0; i < resolversCount; i++) {
                final ModuleResolver resolver = resolvers[i];
                final Module module = resolver.resolveModule(id, context, requestedID);
                if (module != null) {
                    return module;
                }
            }
        }
        // Reached when there are no delegates or every delegate returned null.
        return null;
    }
}
