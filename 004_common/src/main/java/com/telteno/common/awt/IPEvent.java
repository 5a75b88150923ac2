/*
 * An AWT event carrying only a source component and event id.
 */
package com.telteno.common.awt;

import java.awt.AWTEvent;
import java.awt.Component;

public final class IPEvent extends AWTEvent {
	public IPEvent(Component source, int id) {
		super(source, id);
	}
}
