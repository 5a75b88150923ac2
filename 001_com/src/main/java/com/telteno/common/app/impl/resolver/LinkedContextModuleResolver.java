package com.telteno.common.app.impl.resolver;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;
import com.telteno.common.app.impl.ModuleResolver;

/**
 * Resolves modules from linked context.
 * <p/>
 * Pseudo code: <code>return this.linkedContext.getModule(id);</code>
 */
public final class LinkedContextModuleResolver implements ModuleResolver {

    /**
     * The context which is used on resolving modules.
     */
    private final Context linkedContext;

    /**
     * Creates a new resolver that resolves the given <code>linkedContext</code>.
     *
     * @param linkedContext resolved modules come from this context
     */
    public LinkedContextModuleResolver(Context linkedContext) {
        // The linked context is not checked for null; a null here only fails when the first
        // request calls linkedContext.getModule.
        this.linkedContext = linkedContext;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Module resolveModule(ModuleID id, Context context, ModuleID requestedID) throws ModuleLoadingException {
        if (id == null || context == null) {
            throw new NullPointerException();
        } else {
            // Only id is forwarded: requestedID and the requesting context are dropped, so the
            // module stays registered in the linked context and not in the requesting one.
            return this.linkedContext.getModule(id);
        }
    }
}
