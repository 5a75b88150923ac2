package com.telteno.common.awt;

import java.util.EventListener;

/**
 * Listener interface for IPField values.
 */
public interface IPListener extends EventListener {
    /**
     * Called after each edit of any IPField document, including intermediate edits that are not
     * yet a full address.
     */
    void ipValueChanged(IPEvent e);
}
