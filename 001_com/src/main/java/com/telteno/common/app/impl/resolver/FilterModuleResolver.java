package com.telteno.common.app.impl.resolver;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;
import com.telteno.common.app.impl.ModuleResolver;

import java.util.HashSet;
import java.util.Set;

/**
 * Module resolver that delegates the module resolving to another resolver when appropriate.
 */
public final class FilterModuleResolver implements ModuleResolver {

    /**
     * Types of filtering strategies.
     */
    public enum Strategy {
        /**
         * Allows the given modules to be resolved.
         */
        ALLOW {
            @Override
            boolean allowsModule(ModuleID moduleID, FilterModuleResolver filter) {
                // ALLOW resolves only listed IDs; with an empty set nothing is ever delegated.
                return filter.filteredModuleIDs.contains(moduleID);
            }
        },
        /**
         * Denies the given modules to be resolved.
         */
        DENY {
            @Override
            boolean allowsModule(ModuleID moduleID, FilterModuleResolver filter) {
                // DENY resolves everything except the listed IDs; with an empty set every request
                // is delegated.
                return !filter.filteredModuleIDs.contains(moduleID);
            }
        };

        abstract boolean allowsModule(ModuleID moduleID, FilterModuleResolver filter);
    }

    /**
     * The filters to check IDs from.
     */
    private final Set<ModuleID> filteredModuleIDs;

    /**
     * The delegated resolver.
     */
    private final ModuleResolver delegate;

    /**
     * The filtering strategy.
     */
    private final Strategy strategy;

    /**
     * Constructor.
     *
     * @param filteredModuleIDs the module IDs to look for. Must not be <code>null</code>.
     * @param delegate          the resolver to delegate modules to. Must not be <code>null</code>.
     * @param strategy          the filtering strategy to use.
     * @throws NullPointerException if any of parameters is <code>null</code>.
     */
    public FilterModuleResolver(Strategy strategy, Set<ModuleID> filteredModuleIDs, ModuleResolver delegate) {
        if (strategy == null || filteredModuleIDs == null || delegate == null) {
            throw new NullPointerException();
        } else {
            this.delegate = delegate;
            // The set is copied, so later changes by the caller do not alter filtering. Lookups
            // rely on ModuleID equals and hashCode.
            this.filteredModuleIDs = new HashSet<ModuleID>(filteredModuleIDs);
            this.strategy = strategy;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Module resolveModule(ModuleID id, Context context, ModuleID requestedID) throws ModuleLoadingException {
        checkNulls(id, context);
        final Module returned;
        // Filtering tests id, the possibly mapped ID, not requestedID, so a filter placed after a
        // MappingResolver sees mapped IDs.
        if (strategy.allowsModule(id, this)) {
            returned = delegate.resolveModule(id, context, requestedID);
        } else {
            returned = null;
        }
        return returned;
    }

    /**
     * Checks for null parameters.
     *
     * @param id      the ID given
     * @param context the context given
     * @throws NullPointerException if any of the parameters is <code>null</code>.
     */
    private void checkNulls(ModuleID id, Context context) {
        if (id == null || context == null) {
            throw new NullPointerException();
        }
    }
}
