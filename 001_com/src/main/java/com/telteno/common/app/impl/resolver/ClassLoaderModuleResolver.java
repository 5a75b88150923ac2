package com.telteno.common.app.impl.resolver;

import com.telteno.common.app.Context;
import com.telteno.common.app.Module;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.app.impl.ModuleResolver;
import com.telteno.common.util.Resources;

/**
 * Module resolver that tries to load modules from the resource paths. The modules must implement the {@link Module}
 * interface and provide an empty constructor.
 */
public class ClassLoaderModuleResolver implements ModuleResolver {
    /**
     * The classloader used for loading modules from the resources.
     */
    private final ClassLoader classLoader;

    /**
     * Creates a resolver with the given class loader.
     *
     * @param classLoader the used classloader. May be <code>null</code>, in which case this object's class loader will
     *                    be used.
     */
    public ClassLoaderModuleResolver(ClassLoader classLoader) {
        // Falls back to the loader of the resolver's own class (which could be a subclass), so a
        // null argument still gives a usable loader.
        this.classLoader = classLoader != null ? classLoader : getClass().getClassLoader();
    }

    /**
     * Creates a module from the class named <code>className</code> using the given or default classLoader.The class
     * <code>className</code> must implement {@link Module} interface to appear a module to the context.
     *
     * @param id      the module's ID and name of the class.
     * @param context the requesting context
     * @return a module or null if the requested module can't be found or if the requested module can't be loaded.
     * @throws NullPointerException   if id or context is null
     * @throws ModuleLoadingException if there is an error in loading the requested module
     * @see Module
     */
    @Override
    public Module resolveModule(ModuleID id, Context context, ModuleID requestedID) throws ModuleLoadingException {
        // Checked before the type test, so null arguments fail even when the ID is not class-name
        // based.
        if (id == null || context == null) {
            throw new NullPointerException();
        }
        Module module = null;
        try {
            // Other ModuleID types are not handled here and give null, so a PriorityModuleResolver
            // can try the next resolver.
            if (id instanceof ClassNameModuleID) {
                final ClassNameModuleID cnID = (ClassNameModuleID) id;
                final String className = cnID.getClassName();
                // The second argument true runs static initializers now, so failures there surface
                // as errors from this call rather than on first use.
                final Class moduleClass = Class.forName(className, true, classLoader);
                // The instance is registered under requestedID, not id, so a mapped lookup caches
                // the module under the name the caller asked for. The cast happens before
                // registration, so a non-module class is never put in the context. Registration
                // calls init on the module, and a failure there propagates unchanged.
                try {
                    // If we succeeded the class search, create the instance
                    module = (Module) moduleClass.newInstance();
                    // Actually accumulate the module
                    context.registerModule(requestedID, module);
                } catch (ClassCastException ex) {
                    // Handle the exceptions gracefully.
                    throw new ModuleLoadingException(Resources.getDefaultString("classIsNotAModule", className), ex,
                            Resources.get("classIsNotAModule", className));
                } catch (InstantiationException ex) {
                    // Handle the exceptions gracefully.
                    throw new ModuleLoadingException(Resources.getDefaultString("classCannotBeInstantiated", className),
                            ex, Resources.get("classCannotBeInstantiated", className));
                } catch (IllegalAccessException ex) {
                    // Handle the exceptions gracefully.
                    throw new ModuleLoadingException(Resources.getDefaultString("classCannotBeAccessed", className), ex,
                            Resources.get("classCannotBeAccessed", className));
                }
            }
        } catch (ClassNotFoundException ex) {
            // Do nothing. Pass through and return module directly
        }
        // If there's no module, return it directly
        return module;
    }
}
