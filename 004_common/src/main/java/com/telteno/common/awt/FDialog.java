/*
 * Base dialog that sets fixed defaults when built: not resizable, panel background, and no
 * automatic action on close, so closing happens only through window listeners. While shown, it
 * registers a global key post-processor that turns an unconsumed Escape press into a
 * window-closing event, and it removes it on hide. Before showing, it centers itself on its parent
 * or the screen and clamps itself to the screen. It also tracks a popup added to its layered pane
 * so that hiding the dialog hides that popup too.
 */
package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class FDialog extends JDialog {
	static {
		UiUtils.installUiPatches();
	}

	public FDialog(Frame parent) {
		this(parent, true);
	}

	public FDialog(Frame parent, boolean modal) {
		this(parent, null, modal);
	}

	public FDialog(Frame parent, String title) {
		this(parent, title, true/*modal*/);
	}

	public FDialog(Frame parent, String title, boolean modal) {
		this(parent, title, modal, true/*closable*/);
	}

	public FDialog(Frame parent, String title, boolean modal, boolean closable) {
		// A true modal flag maps to DOCUMENT_MODAL, which blocks only windows in the same
		// top-level hierarchy; false maps to MODELESS.
		this(parent, title, modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS, closable);
	}

	public FDialog(Dialog parent) {
		this(parent, true);
	}

	public FDialog(Dialog parent, boolean modal) {
		this(parent, "", modal);
	}

	public FDialog(Dialog parent, String title) {
		this(parent, title, true/*modal*/);
	}

	public FDialog(Dialog parent, String title, boolean modal) {
		this(parent, title, modal, true/*closable*/);
	}

	public FDialog(Dialog parent, String title, boolean modal, boolean closable) {
		this(parent, title, modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS, closable);
	}

	/**
	 * Creates a document-modal dialog.
	 *
	 * @param owner the <code>Window</code> that owns the dialog
	 */
	public FDialog(Window owner) {
		this(owner, Dialog.ModalityType.DOCUMENT_MODAL);
	}

	public FDialog(Window owner, Dialog.ModalityType modalityType) {
		this(owner, null, modalityType);
	}

	public FDialog(Window owner, String title) {
		this(owner, title, Dialog.ModalityType.DOCUMENT_MODAL);
	}

	public FDialog(Window owner, String title, Dialog.ModalityType modalityType) {
		this(owner, title, modalityType, true/*closable*/);
	}

	public FDialog(Window owner, String title, Dialog.ModalityType modalityType, boolean closable) {
		super(owner, title, modalityType);
		// A non-closable dialog gets no closer listener, so under the DO_NOTHING_ON_CLOSE policy a
		// close request does nothing unless another window listener handles it.
		if (closable) {
			addWindowListener(WindowCloser.INSTANCE);
		}
	}

	@Override
	protected void dialogInit() {
		// The JDialog constructor calls this before this class's field initializers run, so any
		// field assigned here must have no initializer, as escHandler has none.
		super.dialogInit();
		setResizable(false);
		setBackground(UIManager.getColor("Panel.background"));
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		installComboboxPopupPatch();
		// Created once here but registered only in show and removed in hide, because
		// KeyboardFocusManager post-processors see key events from every window.
		escHandler = new KeyEventPostProcessor() {
			public boolean postProcessKeyEvent(KeyEvent event) {
				// Acts only on an Escape press that no component consumed, and only while this
				// dialog is active; returning true keeps later post-processors from handling it.
				if (!event.isConsumed()
					&& event.getID() == KeyEvent.KEY_PRESSED
					&& event.getKeyCode() == KeyEvent.VK_ESCAPE
					&& isActive()) {
					dispatchEvent(new WindowEvent(FDialog.this, WindowEvent.WINDOW_CLOSING));
					return true;
				}
				else return false;
			}
		};
	}

	private void installComboboxPopupPatch() {
		getLayeredPane().addContainerListener(new ContainerListener() {
			public void componentAdded(ContainerEvent e) {
				Component child = e.getChild();
				// Remembers the most recent child placed on POPUP_LAYER, where lightweight popups
				// such as combo box lists go; a newer popup replaces the older one.
				if (child instanceof JComponent && JLayeredPane.getLayer((JComponent)child) == JLayeredPane.POPUP_LAYER.intValue()) {
					comboboxPopup = child;
				}
			}

			public void componentRemoved(ContainerEvent e) {
				if (e.getChild() == comboboxPopup) {
					comboboxPopup = null;
				}
			}
		});
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				// An open popup would otherwise stay visible after the dialog hides, so it is
				// hidden and forgotten here.
				if (comboboxPopup != null) {
					comboboxPopup.setVisible(false);
					comboboxPopup = null;
				}
			}
		});
	}

	@Override
	public void pack() {
		try {
			// The superclass pack runs inside doPrivileged; only a RuntimeException found in a
			// PrivilegedActionException is rethrown, and any other wrapped exception is dropped.
			AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
				public Object run() {
					FDialog.super.pack();
					return null;
				}
			});
		}
		catch (PrivilegedActionException e) {
			Exception ex = e.getException();
			if (ex instanceof RuntimeException) {
				throw (RuntimeException) ex;
			}
		}
	}

	public void show() {
		Dimension scr = getToolkit().getScreenSize();
		Rectangle me = getBounds();
		int x = me.x;
		int y = me.y; // i.e top left corner
		// Example: a parent at 100,100 sized 800x600 and a dialog sized 400x300 give x = 100 +
		// (800 - 400) / 2 = 300 and y = 100 + (600 - 300) / 2 = 250; with centering off, the
		// current location is only clamped.
		if (centerInParent) {
			if (getParent() != null && getParent().isShowing()) {
				Rectangle rc = getParent().getBounds();
				x = rc.x + (rc.width - me.width) / 2;
				y = rc.y + (rc.height - me.height) / 2; // centered
			} else {
				x = (scr.width - me.width) / 2;
				y = (scr.height -me.height) / 2;
			}
		}
		// The left and top clamps run before the right and bottom ones, so a dialog larger than
		// the screen ends with a negative coordinate.
		if (x < 0) x = 0; // fix too left
		if (y < 0) y = 0; // fix too top
		if (x + me.width > scr.width) { // fix too right
			x = scr.width - me.width;
		}
		if (y + me.height > scr.height) { // fix too bottom
			y = scr.height - me.height;
		}
		setLocation(x, y);
		// Registered before super.show because, for a modal dialog, that call blocks until the
		// dialog is hidden; setVisible(true) also reaches this method.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(escHandler);
		super.show();
	}

	@Override
	public void hide() {
		// Removed before hiding so that Escape presses in other windows no longer close this
		// dialog.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(escHandler);
		super.hide();
	}

	public final boolean getCenterInParent() {
		return centerInParent;
	}

	public final void setCenterInParent(boolean centerInParent) {
		this.centerInParent = centerInParent;
	}

	public final void setDefaultButton(JButton defaultButton) {
		this.defaultButton = defaultButton;
		// The listener exists only after a root pane has been set, and it is given the new button
		// so it tracks the same value as the root pane.
		if (defaultButtonListener != null) {
			defaultButtonListener.defaultButton = defaultButton;
		}
		getRootPane().setDefaultButton(defaultButton);
	}

	public final JButton getDefaultButton() {
		return defaultButton;
	}

	public void setInitiallyFocusedComponent(Component initiallyFocusedComponent) {
		this.initiallyFocusedComponent = initiallyFocusedComponent;
	}

	public Component getInitiallyFocusedComponent() {
		return initiallyFocusedComponent;
	}

	/**
	 * Moves the default button listener from the old root pane to the new one,
	 * so the dialog's default button keeps being tracked.
	 */
	@Override
	protected void setRootPane(JRootPane newRootPane) {
		JRootPane oldRootPane = rootPane;
		if (oldRootPane != null && defaultButtonListener != null) {
			oldRootPane.removePropertyChangeListener("defaultButton", defaultButtonListener);
		}
		super.setRootPane(newRootPane);
		if (newRootPane == null) return;
		// One listener is created for the first root pane and then moved to each later one.
		if (defaultButtonListener == null) {
			defaultButtonListener = new DefaultButtonListener(newRootPane);
		}
		defaultButtonListener.defaultButton = defaultButton;
		newRootPane.addPropertyChangeListener("defaultButton", defaultButtonListener);
	}

	private Component comboboxPopup = null;
	private boolean centerInParent = true;
	private JButton defaultButton = null;
	/**
	 * Has no initializer because setRootPane can create it while the JDialog constructor runs, and
	 * an explicit null would discard it.
	 */
	private DefaultButtonListener defaultButtonListener;
	private Component initiallyFocusedComponent = null;
	private KeyEventPostProcessor escHandler;
}
