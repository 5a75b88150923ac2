package com.telteno.common.app;

/**
 * Exceptions throwed on a calling the {@link Module#init(Context)} method twice.
 */
public final class ModuleAlreadyInitializedException extends RuntimeException {
    // EMPTY
}
