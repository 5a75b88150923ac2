/*
 * Runtime exception naming the update version whose earlier stored content could not be used;
 * handlers read it back through brokenVersion().
 */
package com.telteno.common.guts2.exception;

import com.telteno.common.guts2.updates.UpdateVersion;

public class CorruptedContentException extends RuntimeException {

    private static final long serialVersionUID = 7704660096818707610L;

    private final UpdateVersion broken;

    public CorruptedContentException(UpdateVersion broken, Throwable cause) {
        // Suppression and stack-trace capture are both disabled.
        super(String.format("Previous content for version\u00a0\"%d\" seems to be corrupt", broken.getVersion()), cause,
                false, false);
        this.broken = broken;
    }

    public UpdateVersion brokenVersion() {
        return broken;
    }
}
