/*
 * Extends a combo box with keyboard and tooltip behaviour. Enter and Escape go to handleEnter and
 * handleEsc, both from processKeyEvent and, while the box is editable, from a listener on the
 * editor component. Enter closes an open popup or clicks the default button of the enclosing
 * FDialog or FFrame. Left and Right move the selection, bound through the look-and-feel input map.
 * When the selected text is wider than the value area, the text appears as a tooltip. updateUI
 * caches the arrow button, which is used to size the value area and to forward key and focus
 * events under Metal.
 */
package com.telteno.common.awt;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * Combo box with enter/escape handling, left/right key selection and
 * tooltips for values that do not fit.
 */
public class FComboBox extends JComboBox {
	private KeyAdapter enterKeyAdapter;

	protected JButton internalButton = null;
	protected boolean isPaintedFlat = false;
	private boolean showToolTipsForLongValues;

	static {
		UiUtils.installUiPatches();
	}

	public FComboBox() {
		this(new FComboBoxModel());
	}

	public FComboBox(List<? extends Object> items) {
		this(new FComboBoxModel(items));
	}

	public FComboBox(Object[] items) {
		this(new FComboBoxModel(items));
	}

	public FComboBox(ComboBoxModel aModel) {
		super(aModel);
		init();
	}

	private void init() {
		// The map is the object held in the UIManager defaults, so these edits reach every
		// component that later reads the same map, not only this one.
		InputMap map = (InputMap) UIManager.get("ComboBox.ancestorInputMap");

		// escape is handled by this class
		map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));

		// left and right select the previous and next item
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "selectPrevious");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "selectNext");

		// enter & escape
		enterKeyAdapter = new KeyAdapter() {

			// This listener is attached to the editor component only while the box is editable
			// (see setEditable), so Enter and Escape typed in the editor reach the same handlers.
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getID() == KeyEvent.KEY_PRESSED) {
					int keyCode = e.getKeyCode();

					if (keyCode == KeyEvent.VK_ESCAPE) {
						handleEsc(e);
					} else if (keyCode == KeyEvent.VK_ENTER) {
						handleEnter(e);
					}
				}
			}

		};
		
		// The field starts false, so this call passes the change check and registers the box with
		// the ToolTipManager.
		setShowToolTipsForLongValues(true);
	}

	// --- tooltip support ----------------------------------------------------
	
	public boolean isShowToolTipsForLongValues() {
		return showToolTipsForLongValues;
	}

	public void setShowToolTipsForLongValues(boolean showToolTipsForLongValues) {
		// Registration changes only when the value changes, so repeated calls with the same value
		// never register or unregister twice.
		if (this.showToolTipsForLongValues != showToolTipsForLongValues) {
			this.showToolTipsForLongValues = showToolTipsForLongValues;
			
			ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
			if (showToolTipsForLongValues) {
				toolTipManager.registerComponent(this);
			} else {
				toolTipManager.unregisterComponent(this);	
			}
		}
	}
	
	/**
	 * Overriden to return tooltip text only when selected item text does not fit the visible length
	 * and when tooltips are enabled.
	 */
	@Override
	public String getToolTipText(MouseEvent event) {
		// If tooltips are off or the text fits, the tooltip text set on the component is used
		// instead.
		if (showToolTipsForLongValues && !selectedItemFits()) {
			Object selectedItem = getSelectedItem();
			if (selectedItem == null) {
				return null;
			} else {
				return selectedItem.toString();	
			}
		} else {
			return super.getToolTipText(event);	
		}
	}
	
	/**
	 * Overriden to place the tooltip at the start of the value area,
	 * vertically centered on it.
	 */
	@Override
	public Point getToolTipLocation(MouseEvent event) {
		if (showToolTipsForLongValues && !selectedItemFits() && getSelectedItem() != null) {	
			Rectangle valueAreaRectangle = getValueAreaRectangle();
			Point location = valueAreaRectangle.getLocation();
			JToolTip toolTip = createToolTip();
			toolTip.setTipText(getSelectedItem().toString());
			// Centres the tooltip vertically on the value area, e.g. an area 20 high and a tooltip
			// 16 high move y down by 2.
			location.y += (valueAreaRectangle.height - toolTip.getPreferredSize().height) / 2;
			return location;
		} else {
			return super.getToolTipLocation(event);	
		}
	}

	/**
	 * A null selection counts as not fitting. The width is measured with the combo box's own font,
	 * not the renderer's.
	 */
	private boolean selectedItemFits() {
		Object selectedItem = getSelectedItem();
		if (selectedItem == null) {
			return false;
		} else {
			int valueAreaWidth = getValueAreaRectangle().width;
			String selectedItemText = selectedItem.toString();
			FontMetrics fontMetrics = this.getFontMetrics(getFont());
			int valueWidth = fontMetrics.stringWidth(selectedItemText);
			return valueWidth <= valueAreaWidth;	
		}		
	}
	
	private Rectangle getValueAreaRectangle() {
		int width = getWidth();
		int height = getHeight();
		Insets insets = getInsets();
		// Without a cached arrow button, the button is assumed square: height 24 with insets 2 and
		// 2 gives 20.
		int buttonSize = height - (insets.top + insets.bottom);
		if ( internalButton != null ) {
		    buttonSize = internalButton.getWidth();
		}
		// With width 100, left and right insets 2 and a button 20 wide, the area is x=2, width 76
		// left to right, and x=22 right to left.
		if( this.getComponentOrientation().isLeftToRight() ) {
		    return new Rectangle(insets.left, insets.top,
		            width - (insets.left + insets.right + buttonSize),
		            height - (insets.top + insets.bottom));
		} else {
		    return new Rectangle(insets.left + buttonSize, insets.top,
		            width - (insets.left + insets.right + buttonSize),
		            height - (insets.top + insets.bottom));
		}
	}

	@Override
	public void processKeyEvent(KeyEvent e) {
		// Enter and Escape reach the superclass only when the handler did not consume them, so the
		// default bindings still run when no popup or default button takes the key.
		if (e.getID() == KeyEvent.KEY_PRESSED) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_ENTER:
				handleEnter(e);
				if (!e.isConsumed()) {
					super.processKeyEvent(e);
				}
				break;

			case KeyEvent.VK_ESCAPE:
				handleEsc(e);
				if (!e.isConsumed()) {
					super.processKeyEvent(e);
				}
				break;

			default:
				super.processKeyEvent(e);
				break;
			}
		} else {
			super.processKeyEvent(e);
		}
	}

	/**
	 * The event is consumed only when the popup was closed or a default button was clicked. Any
	 * other window type leaves it untouched.
	 */
	final void handleEnter(KeyEvent e) {
		if (isPopupVisible()) {
			hidePopup();
			
			e.consume();
		} else {
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof FDialog) {
				JButton b = ((FDialog) w).getDefaultButton();
				
				if (b != null) {
					b.doClick();
					
					e.consume();
				}
			} else if (w instanceof FFrame) {
				JButton b = ((FFrame) w).getDefaultButton();
				
				if (b != null) {
					b.doClick();
					
					e.consume();
				}
			}
		}
	}

	/**
	 * With no popup open, Escape stays unconsumed and can reach the enclosing window.
	 */
	final void handleEsc(KeyEvent e) {
		if (isPopupVisible()) {
			hidePopup();
			
			e.consume();
		}
	}

	@Override
	public void setEditable(boolean aFlag) {
		// remove old enter & esc listener
		if (!aFlag) {
			// The listener is removed before editing is switched off and added after it is
			// switched on, so it sits on the editor only while editable.
			Component tf = getEditor().getEditorComponent();
			
			if (tf != null) {
				tf.removeKeyListener(enterKeyAdapter);	
			}
		}

		super.setEditable(aFlag);
		
		// add enter & esc listener
		if (aFlag) {
			Component tf = getEditor().getEditorComponent();
			
			if (tf != null) {
				tf.addKeyListener(enterKeyAdapter);	
			}
		}
	}

	@Override
	public void updateUI() {
	    super.updateUI();
	    
		// Clearing the cache is required because getInternalButton returns a cached button, while
		// the new UI may have created a new one.
		internalButton = null;
		
		// needed to get internal button from UI
		internalButton = getInternalButton();

		// key&focus listeners for the internal button for metal
		if (UIManager.getLookAndFeel().getID().equals("Metal")
				&& internalButton != null) {
			// Every key event on the arrow button is re-sourced to the combo box and run through
			// processKeyEvent, so Enter and Escape work while the button has focus. Each updateUI
			// call adds these listeners to whichever button is found.
			internalButton.addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent e) {
					e.setSource(FComboBox.this);
					processKeyEvent(e);
				}

				@Override
				public void keyReleased(KeyEvent e) {
					e.setSource(FComboBox.this);
					processKeyEvent(e);
				}

				@Override
				public void keyTyped(KeyEvent e) {
					e.setSource(FComboBox.this);
					processKeyEvent(e);
				}

			});
			
			internalButton.addFocusListener(new FocusAdapter() {

				@Override
				public void focusGained(FocusEvent e) {
					metalProcessFocusEvent(e);
				}

				@Override
				public void focusLost(FocusEvent e) {
					metalProcessFocusEvent(e);
				}

			});

		}
	}

	/**
	 * Passes focus events of the internal button to the combo box's own
	 * focus event processing.
	 */
	final void metalProcessFocusEvent(FocusEvent e) {
		// Runs the combo box's inherited focus processing on the button's event, so focus
		// listeners of the box hear the button's focus changes.
		super.processFocusEvent(e);
	}

	/**
	 * Needed to get the internal button to key and focus listeners in the metal
	 * LAF.
	 */
	protected JButton getInternalButton() {
		// Searches the children from last to first and caches the first JButton found. It returns
		// null when there is none.
		if (internalButton == null) {
			Component[] comps = this.getComponents();
			int i = comps.length;
			while (--i >= 0) {
				if (comps[i] instanceof JButton) {
					internalButton = (JButton) comps[i];
					return internalButton;
				}
			}
		}
		return internalButton;
	}

	/**
	 * Checks if this component or its internal button has focus.
	 */
	@Override
	public boolean hasFocus() {
		// The box counts as focused while its cached arrow button holds focus.
		return super.hasFocus()
				|| (internalButton != null && internalButton.hasFocus());
	}

	public void setPaintedFlat(boolean b) {
		isPaintedFlat = b;

		// Without an arrow button, only the flag is stored. The flat look uses negative margins
		// and no border.
		if (getInternalButton() != null) {
			if (b) {
				// Negative margins for the flat look
				internalButton.setMargin(new Insets(-3, -3, -3, 0));
			} else {
				// Set standard width for an arrow button
				internalButton.setMargin(new Insets(1, 1, 1, 3));
			}

			internalButton.setBorderPainted(!b);
		}
	}
}
