/*
 * Receives upgrade warnings and progress per version step; both methods do nothing by default.
 */
package com.telteno.common.db.init.versioning;

public interface UpgradeObserver {
    
    default void warning(String message) { }
    
    default void runningStep(int version, int latestVersion) { }
}
