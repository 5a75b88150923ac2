package com.telteno.common.awt;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Close window - disposes the window on closing unless it is a
 * {@link Closable} that refuses to close.
 */
final class WindowCloser extends WindowAdapter {
    /**
     * Holds no state, so one shared instance serves every window.
     */
    static final WindowListener INSTANCE = new WindowCloser();

    private WindowCloser() {
    }

    public void windowClosing(WindowEvent e) {
        Window window = e.getWindow();
        // Windows that are not Closable are always disposed; a Closable window is disposed only if
        // canClose agrees.
        if (!(window instanceof Closable) || ((Closable) window).canClose()) {
            window.dispose();
        }
    }
}
