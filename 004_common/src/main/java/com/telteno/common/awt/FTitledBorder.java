/*
 * Draws a title strip across the top of a component by painting a Swing component, the Renderer,
 * through a CellRendererPane instead of drawing text directly. Each Renderer is a panel holding a
 * label, plus either a separator or a matte bottom edge, and the style strings pick one through
 * getRenderer(title, style). The border reserves the renderer's preferred height on top, plus the
 * internal insets. paintBorder records the painted component as owner, and the title setters use
 * it to repaint just the strip or to revalidate the whole owner.
 */
package com.telteno.common.awt;

import com.telteno.common.util.ErrorLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Window;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * A customizable titled border.
 * 
 * @see javax.swing.border.Border
 */
public class FTitledBorder extends AbstractBorder
{

	public static final String STYLISH_RENDERER = "Stylish";
	public static final String OUTLINE_RENDERER = "Outline";
	public static final String UNDERLINE_RENDERER = "Underline";

	/**
	 * Right inset used by every constructor that takes an int indent; for example indent 8 gives
	 * Insets(0, 8, 0, 10).
	 */
	public static final int INDENTION_RIGHT = 10;

	static {
		UiUtils.installUiPatches();
	}

	/**
	 * Stays null until the first paintBorder, so any update made before the border is painted only
	 * changes the renderer and repaints nothing.
	 */
	private JComponent owner = null;

	private Renderer renderer = null; // Render and styling of this border
	/**
	 * Added to the computed border insets; the top value sits on top of the renderer's preferred
	 * height.
	 */
	private Insets internalInsets = null; // Additional internal insets of this
											// border


	/**
	 * Constructs a new title border with default styling.
	 * 
	 * @param title
	 */
	public FTitledBorder(String title)
	{
		// A title alone gets the underline style, while the title-and-insets constructors default
		// to the outline style.
		this(title, UNDERLINE_RENDERER);
	}


	/**
	 * Constructs a new title border with specified styling.
	 * 
	 * @param title
	 * @param style
	 */
	public FTitledBorder(String title, String style)
	{
		this(getRenderer(title, style));
	}


	/**
	 * Constructs a new titled border with specified renderer and no insets.
	 * 
	 * @param renderer
	 */
	public FTitledBorder(Renderer renderer)
	{
		// Zero insets mean the border reserves only the title strip's height and nothing on the
		// sides or bottom.
		this(new Insets(0, 0, 0, 0), renderer);
	}


	/**
	 * Constructs a new title border with specified title and indent.
	 * 
	 * @param title
	 * @param indent
	 */
	public FTitledBorder(String title, int indent)
	{
		this(title, new Insets(0, indent, 0, INDENTION_RIGHT));
	}


	/**
	 * Constructs a new title border with specified title and insets.
	 * 
	 * @param title
	 * @param insets
	 */
	public FTitledBorder(String title, Insets insets)
	{
		this(title, insets, OUTLINE_RENDERER);
	}


	/**
	 * Constructs a new title border with specified title, indent and styling.
	 * 
	 * @param title
	 * @param indent
	 * @param style
	 */
	public FTitledBorder(String title, int indent, String style)
	{
		this(title, new Insets(0, indent, 0, INDENTION_RIGHT), style);
	}


	/**
	 * Constructs a new title border with specified title, insets and styling.
	 * 
	 * @param title
	 * @param insets
	 * @param style
	 */
	public FTitledBorder(String title, Insets insets, String style)
	{
		this(insets, getRenderer(title, style));
	}


	/**
	 * Constructs a new titled border with specified renderer and indention.
	 * 
	 * @param indent
	 * @param renderer
	 */
	public FTitledBorder(int indent, Renderer renderer)
	{
		this(new Insets(0, indent, 0, INDENTION_RIGHT), renderer);
	}


	/**
	 * Constructs a new titled border with specified renderer and insets.
	 * 
	 * @param insets
	 * @param renderer
	 */
	public FTitledBorder(Insets insets, Renderer renderer)
	{
		super();

		this.internalInsets = insets;

		// Calls updateWithLayoutChange, which does nothing here because owner is still null.
		setRenderer(renderer);
	}


	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		// The cast requires the border to be installed on a JComponent.
		owner = (JComponent) c; // Remember the owner

		Component toBeRendered = renderer.getComponent();
		Container container = (Container) c;
		// The renderer must sit in a component hierarchy to be painted, so it is parked in a
		// CellRendererPane under the top-level container.
		CellRendererPane rendererPane = getCellRendererPane(toBeRendered, container);
		// Paints at 0,0 using the full width and the renderer's preferred height, so the x and y
		// arguments are not used; the final true asks the pane to validate the renderer before
		// painting.
		rendererPane.paintComponent(g, toBeRendered, container, 0, 0, width, toBeRendered
				.getPreferredSize().height, true);
	}


	public boolean isBorderOpaque()
	{
		return true;
	}


	public Insets getBorderInsets(Component c)
	{
		// A fresh Insets object is built on each call, so callers may change the result.
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}


	public Insets getBorderInsets(Component c, Insets insets)
	{
		// For example, an internal top of 0 and a renderer preferred height of 20 give a top inset
		// of 20, which keeps content below the painted strip.
		insets.top = this.internalInsets.top + renderer.getComponent().getPreferredSize().height;
		insets.left = this.internalInsets.left;
		insets.bottom = this.internalInsets.bottom;
		insets.right = this.internalInsets.right;

		return insets;
	}


	public String getTitle()
	{
		return renderer.getRendrerText();
	}


	public void setTitle(String title)
	{
		renderer.setRendrerText(title);
		// Text changes only repaint the strip and do not revalidate, so the reserved height stays
		// as it was.
		updateWithoutLayoutChange();
	}


	public Font getTitleFont()
	{
		return renderer.getRendrerFont();
	}


	public void setTitleFont(Font font)
	{
		renderer.setRendrerFont(font);
		// A new font can change the renderer's height and thus the top inset, so the owner is
		// revalidated.
		updateWithLayoutChange();
	}


	public Color getTitleBackground()
	{
		return renderer.getRendrerBackground();
	}


	public void setTitleBackground(Color color)
	{
		renderer.setRendrerBackground(color);
		updateWithoutLayoutChange();
	}


	public Color getTitleForeground()
	{
		return renderer.getRendrerForeground();
	}


	public void setTitleForeground(Color color)
	{
		renderer.setRendrerForeground(color);
		updateWithoutLayoutChange();
	}


	public Dimension getMinimumSize(Component c)
	{
		Insets insets = getBorderInsets(c); // Border's minimum size
		Dimension minSize =
				new Dimension(insets.right + insets.left, insets.top + insets.bottom);

		// Widen up to the renderer's preferred width if needed
		int rendWidth = renderer.getComponent().getPreferredSize().width;
		// The component's current width counts toward the check; for example insets width 10,
		// component width 100 and renderer width 150 give 110 < 150, so the minimum width becomes
		// 150.
		if(minSize.width + c.getSize().width < rendWidth) {
			minSize.width = rendWidth;
		}

		return minSize;
	}


	public Renderer getRenderer()
	{
		return renderer;
	}


	public void setRenderer(Renderer renderer)
	{
		this.renderer = renderer;
		updateWithLayoutChange();
	}


	public String getStyle()
	{
		return renderer.getStyleID();
	}


	public void setStyle(String style)
	{
		// Builds a new renderer from the text only, so any custom font and colors fall back to the
		// new style's defaults.
		setRenderer(getRenderer(renderer.getRendrerText(), style));
	}


	/**
	 * Supplies the title's text, font and colors, and the component that paintBorder paints;
	 * getStyleID is what getStyle reports.
	 */
	public interface Renderer
	{

		public String getRendrerText();


		public void setRendrerText(String title);


		public Font getRendrerFont();


		public void setRendrerFont(Font font);


		public Color getRendrerForeground();


		public void setRendrerForeground(Color color);


		public Color getRendrerBackground();


		public void setRendrerBackground(Color color);


		public Component getComponent();


		public String getStyleID();
	}

	/**
	 * Puts the label and a stretching separator side by side in one row, on a transparent panel.
	 */
	private static class OutlineRenderer extends FPanel implements Renderer
	{

		private FLabel label;


		public OutlineRenderer(String title)
		{
			this(title, null, null, null);
		}


		public OutlineRenderer(String title, Font font, Color foreground, Color background)
		{
			super(new FGridBagLayout());

			setOpaque(false);
			// A null title becomes empty text; the setters below ignore null values, so the
			// current font or color is kept.
			label = new FLabel(title == null ? "" : title);
			if(font != null) {
				label.setFont(font);
			}
			if(foreground != null) {
				label.setForeground(foreground);
			}
			if(background != null) {
				label.setBackground(background);
			}
			FontMetrics fm = getFontMetrics(label.getFont());
			// Half the font's line height; for example a height of 16 gives 8, so the separator's
			// top inset is 13, which lowers the line toward the label's middle.
			int ins = fm.getHeight() / 2;

			add(label, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 5, 5, 0, 5));
			add(new FSeparator(), FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 5 + ins, 0, 0,
					0));
		}


		public String getRendrerText()
		{
			return label.getText();
		}


		public void setRendrerText(String title)
		{
			label.setText(title == null ? "" : title);
		}


		public Font getRendrerFont()
		{
			return label.getFont();
		}


		public void setRendrerFont(Font font)
		{
			if(font != null) {
				label.setFont(font);
			}
		}


		public Color getRendrerForeground()
		{
			return label.getForeground();
		}


		public void setRendrerForeground(Color color)
		{
			if(color != null) {
				label.setForeground(color);
			}
		}


		public Color getRendrerBackground()
		{
			return label.getBackground();
		}


		public void setRendrerBackground(Color color)
		{
			if(color != null) {
				label.setBackground(color);
			}
		}


		public Component getComponent()
		{
			return this;
		}


		public String getStyleID()
		{
			return OUTLINE_RENDERER;
		}
	}

	/**
	 * Stacks the label above a full-width separator, so the title appears underlined.
	 */
	private static class UnderlineRenderer extends FPanel implements Renderer
	{

		private FLabel label;


		public UnderlineRenderer(String title)
		{
			this(title, null, null, null);

			// Only this constructor makes the panel transparent; the four-argument constructor
			// leaves the panel's default opacity.
			setOpaque(false);
		}


		public UnderlineRenderer(String title, Font font, Color foreground, Color background)
		{
			super(new FGridBagLayout());

			label = new FLabel(title == null ? "" : title);
			label.setFont(font == null ? UIManager.getFont("FTitledBorder.underline.font")
					: font);
			if(foreground != null) {
				label.setForeground(foreground);
			}
			if(background != null) {
				label.setBackground(background);
			}
			// Negative insets pull the label's box in by 2 pixels above and 1 below, tightening
			// the strip.
			label.setBorder(new EmptyBorder(-2, 0, -1, 0));
			add(label, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 5, 0, 5));
			add(new FSeparator(), FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 2, 6, 2));
		}


		public String getRendrerText()
		{
			return label.getText();
		}


		public void setRendrerText(String title)
		{
			label.setText(title == null ? "" : title);
		}


		public Font getRendrerFont()
		{
			return label.getFont();
		}


		public void setRendrerFont(Font font)
		{
			if(font != null) {
				label.setFont(font);
			}
		}


		public Color getRendrerForeground()
		{
			return label.getForeground();
		}


		public void setRendrerForeground(Color color)
		{
			if(color != null) {
				label.setForeground(color);
			}
		}


		public Color getRendrerBackground()
		{
			return label.getBackground();
		}


		public void setRendrerBackground(Color color)
		{
			if(color != null) {
				label.setBackground(color);
			}
		}


		public Component getComponent()
		{
			return this;
		}


		public String getStyleID()
		{
			return UNDERLINE_RENDERER;
		}
	}

	/**
	 * Fills the whole strip with a background paint behind the label, which by default is drawn in
	 * the text-area background color.
	 */
	public static class StylishRenderer extends FPanel implements Renderer
	{

		private FLabel label;


		public StylishRenderer(String title)
		{
			this(title, null, null, null);
		}


		public StylishRenderer(String title, Font font, Color foreground, Paint background)
		{
			super(new BorderLayout());

			label = new FLabel(title == null ? "" : title);
			label.setFont(font == null ? UIManager.getFont("FTitledBorder.stylish.font")
					: font);
			// Default stylish foreground is the TextArea background
			label.setForeground(foreground == null ? UIManager
					.getColor("TextArea.background") : foreground);
			label.setBorder(new EmptyBorder(0, 3, 0, 0));
			Color controlColor = UIManager.getColor("control");
			// Default stylish background is the control darker color
			setBackgroundPaint(background == null ? controlColor.darker() : background);

			add(label, BorderLayout.CENTER);

			// A 2-pixel bottom edge in the plain control color separates the filled strip from the
			// content below.
			setBorder(new MatteBorder(0, 0, 2, 0, controlColor));
		}


		public String getRendrerText()
		{
			return label.getText();
		}


		public void setRendrerText(String title)
		{
			label.setText(title == null ? "" : title);
		}


		public Font getRendrerFont()
		{
			return label.getFont();
		}


		public void setRendrerFont(Font font)
		{
			if(font != null) {
				label.setFont(font);
			}
		}


		public Color getRendrerForeground()
		{
			return label.getForeground();
		}


		public void setRendrerForeground(Color color)
		{
			if(color != null) {
				label.setForeground(color);
			}
		}


		/**
		 * Unlike the other renderers, the title background here is the panel's own background, not
		 * the label's.
		 */
		public Color getRendrerBackground()
		{
			return getBackground();
		}


		public void setRendrerBackground(Color color)
		{
			if(color != null) {
				setBackground(color);
			}
		}


		public Component getComponent()
		{
			return this;
		}


		public String getStyleID()
		{
			return STYLISH_RENDERER;
		}
	}


	private void updateWithoutLayoutChange()
	{
		if(owner != null) {
			// Repaints only the strip across the owner's full width, as tall as the renderer's
			// preferred height.
			owner.repaint(0, 0, 0, owner.getWidth(), renderer.getComponent()
					.getPreferredSize().height);
		}
	}


	private void updateWithLayoutChange()
	{
		if(owner != null) {
			// Revalidation lets the owner pick up changed border insets before it is repainted.
			owner.revalidate();
			owner.repaint();
		}
	}


	private static CellRendererPane getCellRendererPane(Component c, Container p)
	{
		Container shell = c.getParent();
		// A renderer already held by a pane reuses it; the pane is re-added only if it sits under
		// a different top container, such as after the owner moved to another window.
		if(shell instanceof CellRendererPane) {
			p = getContentPane(p);
			if(shell.getParent() != p) {
				p.add(shell);
			}
		} else {
			shell = new CellRendererPane();
			shell.add(c);
			// Adding can throw IllegalArgumentException, for example when the target is an
			// ancestor of the pane; it is logged and the pane is still returned.
			try {
				p = getContentPane(p);
				p.add(shell);
			} catch(IllegalArgumentException iae) {
				ErrorLog.log(iae);
			}
		}

		return (CellRendererPane) shell;
	}


	private static Container getContentPane(Container p)
	{
		// Walks up to the child of the Window; if c has no Window ancestor, the topmost container
		// is returned.
		while(p.getParent() != null && p.getParent() instanceof Window == false) {
			// Inside a JFrame this stops at the frame's only child, the JRootPane.
			p = p.getParent();
		}
		return p;
	}


	private static Renderer getRenderer(String title, String style)
	{
		// Style must not be null because equals is called on it; any string other than the three
		// constants gives null.
		if(style.equals(OUTLINE_RENDERER)) {
			return new OutlineRenderer(title);
		}
		if(style.equals(UNDERLINE_RENDERER)) {
			return new UnderlineRenderer(title);
		}
		if(style.equals(STYLISH_RENDERER)) {
			return new StylishRenderer(title);
		}
		return null;
	}

}
