package com.telteno.common.app.impl;

import com.telteno.common.app.ModuleID;
import com.telteno.common.util.CallTracker;

/**
 * Module ID based on the class name of a module.
 */
public final class ClassNameModuleID implements ModuleID {

    private final String className;

    /**
     * Creates a new ID, which uses the name of the class that calls the constructor.
     *
     * @see CallTracker#getCallerClass()
     */
    public ClassNameModuleID() {
        // Uses the class that called this constructor, so an ID made inside a module class names
        // that class.
        this(CallTracker.getCallerClass().getName());
    }

    /**
     * Creates a new ID with the given class name.
     *
     * @param className the name of the class that should be represent the module.
     * @throws IllegalArgumentException if className is null.
     */
    public ClassNameModuleID(String className) {
        // A null name would break hashCode and equals later, so it is rejected up front.
        if (className == null) {
            throw new IllegalArgumentException("className must not be null");
        } else {
            this.className = className;
        }
    }

    /**
     * Gets the name of the class that represents the module.
     *
     * @return The name, never <code>null</code>.
     */
    public String getClassName() {
        return className;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Equal names always give equal hashes, matching equals; the constant only offsets the
        // string hash.
        return 629 + className.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ClassNameModuleID) {
            final ClassNameModuleID moduleID = (ClassNameModuleID) obj;
            // Only another ClassNameModuleID can be equal; any other ModuleID with the same name
            // text is not.
            return moduleID.className.equals(className);
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @return the name of the class
     */
    @Override
    public String toString() {
        return className;
    }
}
