/*
 * Receives an upgrade step's version after the step's body has run.
 */
package com.telteno.common.db.versioning;

public interface VersionProcessor {
    void process(int version);
}
