package com.telteno.common.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A replacement for <code>JPanel</code> to allow setting the background paint
 * of the component; implements <code>Scrollable</code> interface to be able
 * to behave correctly when placed inside a scrollable container.
 */
public class FPanel extends JPanel implements Scrollable {
    
	static {
		// Runs before the first panel is created, so the UI patches are already applied.
		UiUtils.installUiPatches();
	}
	
	/** Cached vertical unit increment (for caching font info) */
	private int verticalUnitIncrement = -1;
	
	/** Custom background paint to use (<code>null</code> for not set) */
	private Paint backgroundPaint = null;

	public FPanel() {
		super(true);
	}

	public FPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	public FPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	public FPanel(LayoutManager layout) {
		super(layout, true);
	}
	
	/**
	 * Sets the custom background paint to use instead of just plain color 
	 * of Panel's background.
	 * 
	 * @param backgroundPaint the paint to use (or <code>null</code> for none)
	 */
	public void setBackgroundPaint(Paint backgroundPaint) {
		this.backgroundPaint = backgroundPaint;
	}

	/**
	 * Returns the custom background paint used instead of just plain color of
	 * Panel's background or <code>null</code> if none is set.
	 * 
	 * @return the custom background paint
	 */
	public Paint getBackgroundPaint() {
		return backgroundPaint;
	}
	
	/**
	 * Tries nested FPanels and grouped radio buttons first, depth first. After that it falls back
	 * to the focus traversal policy's default component, taken from this panel or its focus cycle
	 * root.
	 */
	public boolean requestDefaultFocus() {
		Component[] components = getComponents();
		for (Component component : components) {
			if (component instanceof FPanel) {
				if (((FPanel)component).requestDefaultFocus()) {
					return true;
				}
			} else if (component instanceof FRadioButton
			        && component.isFocusable()) {
			    // A focusable radio button hands focus to the selected button of its group.
			    if (((FRadioButton)component).requestFocusToDefaultButton()) {
			        return true;
			    }
			}
		}
		
		FocusTraversalPolicy focusTraversalPolicy = getFocusTraversalPolicy();
		if (focusTraversalPolicy == null) {
			Container focusCycleRootAncestor = getFocusCycleRootAncestor();
			if (focusCycleRootAncestor != null) {
				focusTraversalPolicy = focusCycleRootAncestor.getFocusTraversalPolicy();
			}
		}
		if (focusTraversalPolicy != null) {
			Component defaultComponent = focusTraversalPolicy.getDefaultComponent(this);
			if (defaultComponent != null) {
				defaultComponent.requestFocusInWindow();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Paints the component and then fills it with the custom background paint
	 * if one is set.
	 *  
	 * @param g graphics context used for drawing
	 *  
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The paint is drawn over the normal background, so a translucent paint blends with the
		// background color.
		if (backgroundPaint != null && g instanceof Graphics2D) {
			Graphics2D g2d = (Graphics2D)g;
			Paint oldPaint = g2d.getPaint();
			g2d.setPaint(backgroundPaint);
			g2d.fillRect(0, 0, getWidth(), getHeight());
			g2d.setPaint(oldPaint);
		}
	}

	public void paintBorder(Graphics g) {
		super.paintBorder(g);
	}
	
	/**
	 * {@inheritDoc}
	 * <p/>
	 * This implementation returns getPreferredSize.
	 */
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * For vertical scrolling it returns the height of a line in the default
	 * label font; for horizontal scrolling it always returns value 10.
	 */
	public int getScrollableUnitIncrement(
		Rectangle visibleRect,
		int orientation,
		int direction) {

		if (orientation == SwingConstants.VERTICAL) {
			// -1 means not computed yet. The Label.font line height is computed once and reused,
			// so a later font change is not picked up.
			if (verticalUnitIncrement == -1) {
				Font font = UIManager.getFont("Label.font");
				FontMetrics fontMetrics = getFontMetrics(font);
				verticalUnitIncrement = fontMetrics.getHeight();
			}
			return verticalUnitIncrement;
		} else {
			return 10;
		}
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * Scrolls by the whole visible area: returns visibleRect.height for
	 * vertical scrolling and visibleRect.width for horizontal scrolling.
	 */
	public int getScrollableBlockIncrement(
	    Rectangle visibleRect, 
	    int orientation, 
	    int direction) {
		if (orientation == SwingConstants.VERTICAL) {
			return visibleRect.height;
		} else {
			return visibleRect.width;
		}
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * This implementation returns true if viewport is wider than preferred size;
	 * means that the viewport does not scroll horizontally and size of the component is
	 * adjusted by the viewport's width.
	 * @see javax.swing.Scrollable#getScrollableTracksViewportWidth()
	 */
	public boolean getScrollableTracksViewportWidth() {
		if (getParent() instanceof JViewport) {
			// Tracks the viewport width only when it is wider than the preferred size; otherwise
			// the panel keeps its preferred width and scrolls horizontally.
			return (getParent().getWidth() > getPreferredSize().width);
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * This implementation returns true if viewport is higher than preferred size;
	 * means that the viewport does not scroll vertically and size of the component is
	 * adjusted by the viewport's height.
	 * 
	 * @see javax.swing.Scrollable#getScrollableTracksViewportHeight()
	 */
	public boolean getScrollableTracksViewportHeight() {
		if (getParent() instanceof JViewport) {
			// Same rule for height: stretch when the viewport is taller, scroll when it is
			// shorter.
			return (getParent().getHeight() > getPreferredSize().height);
		} else {
			return false;
		}
	}
}
