/*
 * Ignores every version and patch write while passing reads to the delegate, so a null delegate
 * still makes getDbVersion and getRegisteredPatches throw unless a wrapped subclass overrides
 * them.
 */
package com.telteno.common.db.init.versioning;

public class UnmodifiableDbSchemaVersionState extends DbSchemaVersionStateProxy {

    public UnmodifiableDbSchemaVersionState(DbSchemaVersionState delegate) {
        super(delegate);
    }
    
    @Override
    public void setDbVersion(int version) {
    }
    
    @Override
    public void registerPatch(int version) {
    }
    
    @Override
    public void unregisterPatch(int version) {
    }
}
