package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.ViewportLayout;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.JTextComponent;

/**
 * Scroll pane that uses its own viewport and can decorate only selected
 * edges of its border.
 */
public class FScrollPane extends JScrollPane
{
    private static final String WINDOWS_LF_ID = "Windows";
    private static final String METAL_LF_ID = "Metal";
    
    /**
     * The static block runs the UI patches once per class load, before the first instance is
     * built.
     */
    static
    {
        UiUtils.installUiPatches();
    }

    // constants for borders
    /** Decorates the top edge  */
    public static final int TOP_EDGE = 0x00000001;
    /** Decorates the left edge  */
    public static final int LEFT_EDGE = 0x00000002;
    /** Decorates the bottom edge  */
    public static final int BOTTOM_EDGE = 0x00000004;
    /** Decorates the right edge  */
    public static final int RIGHT_EDGE = 0x00000008;
    /** Decorates all (top, left, bottom, and right) edges of the ScrollPane  */
    public static final int ALL_EDGES = 0x0000000F;
    
    // mask constituted from above constants indicating which
    // edges must be decorated
    private int borderMask = ALL_EDGES;

    public FScrollPane()
    {
        super();
    }
    
    public FScrollPane(Component view)
    {
        super(view);
    }

    public FScrollPane(int vsbPolicy, int hsbPolicy)
    {
        super(vsbPolicy, hsbPolicy);
    }

    public FScrollPane(Component view, int vsbPolicy, int hsbPolicy)
    {
        super(view, vsbPolicy, hsbPolicy);
    }

    /* (non-Javadoc)
     * @see javax.swing.JScrollPane#createViewport()
     */
    protected JViewport createViewport()
    {
        return new FViewport();
    }

    /* (non-Javadoc)
     * @see javax.swing.JScrollPane#createHorizontalScrollBar()
     */
    public JScrollBar createHorizontalScrollBar()
    {
        final JScrollBar bar = super.createHorizontalScrollBar();
        // Scroll bars are kept out of the focus cycle so that Tab moves between content components
        // only.
        bar.setFocusable(false);
        return bar;
    }

    /* (non-Javadoc)
     * @see javax.swing.JScrollPane#createVerticalScrollBar()
     */
    public JScrollBar createVerticalScrollBar()
    {
        final JScrollBar bar = super.createVerticalScrollBar();
        bar.setFocusable(false);
        return bar;
    }

    /**
     * Metal style scroll pane border that takes into account the edges
     * that have been set to be decorated on its <code>FScrollPane</code> instance.
     * @see javax.swing.plaf.metal.MetalScrollPaneUI
     */
    private final static class MetalScrollPaneBorder extends AbstractBorder implements
		    UIResource
    {
	    /**
	     * One shared border serves all panes; it stays correct only because each call reads the
	     * edge mask from the component passed in.
	     */
	    public static MetalScrollPaneBorder	sharedInstance		= new MetalScrollPaneBorder();

        /**
         * This single Insets object is reused and returned on every call, so callers must not keep
         * or modify it.
         */
        private final Insets insets = new Insets(0, 0, 0, 0);
        
        /* (non-Javadoc)
         * @see javax.swing.border.AbstractBorder#paintBorder(java.awt.Component,
         *      java.awt.Graphics, int, int, int, int)
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
        {
            boolean paintTopLine;
            boolean paintLeftLine;
            boolean paintBottomLine;
            boolean paintRightLine;

            // components other than FScrollPane get all edges painted
            try {
                // The cast fails for any other component, and the catch then paints all four
                // edges.
                FScrollPane fscroll = ((FScrollPane)c);
                paintTopLine = fscroll.isTopEdgePainted();
                paintLeftLine = fscroll.isLeftEdgePainted();
                paintBottomLine = fscroll.isBottomEdgePainted();
                paintRightLine = fscroll.isRightEdgePainted();
            } catch(ClassCastException ex) {
                paintTopLine = true;
                paintLeftLine = true;
                paintBottomLine = true;
                paintRightLine = true;
            }
            
            final Color oldColor = g.getColor();
            final Shape oldClipRegion = g.getClip();
            // The clip is narrowed to the original rectangle, so any edge pushed outside it below
            // is cut off and not drawn.
            g.clipRect(x, y, w, h);

            // A hidden edge is moved one pixel beyond the clip, so its line is drawn off-screen
            // and removed by the clip.
            if (!paintTopLine)
            {
                y--;
                h++;
            }
            if (!paintLeftLine)
            {
                x--;
                w++;
            }

            // The bottom and right lines sit two pixels deep, at h-2 and h-1, so growing the size
            // by one pushes only the outer line out; the inner line shows one pixel lower.
            if (!paintBottomLine)
            {
                h++;
            }
            if (!paintRightLine)
            {
                w++;
            }
            g.translate(x, y);
            g.setColor(MetalLookAndFeel.getControlDarkShadow());
            g.drawRect(0, 0, w - 2, h - 2);

            g.setColor(MetalLookAndFeel.getControlHighlight());

            g.drawLine(w - 1, 1, w - 1, h - 1);
            g.drawLine(1, h - 1, w - 2, h - 1);

            g.setColor(MetalLookAndFeel.getControl());

            g.drawLine(w - 2, 1, w - 1, 0);
            g.drawLine(0, h - 1, 1, h - 2);

            g.translate(-x, -y);
            g.setColor(oldColor);
            g.setClip(oldClipRegion);
        }

        public Insets getBorderInsets(Component c)
        {
            boolean paintTopLine;
            boolean paintLeftLine;
            boolean paintBottomLine;
            boolean paintRightLine;

            // components other than FScrollPane get all edges painted
            try {
                FScrollPane fscroll = ((FScrollPane)c);
                paintTopLine = fscroll.isTopEdgePainted();
                paintLeftLine = fscroll.isLeftEdgePainted();
                paintBottomLine = fscroll.isBottomEdgePainted();
                paintRightLine = fscroll.isRightEdgePainted();
            } catch(ClassCastException ex) {
                paintTopLine = true;
                paintLeftLine = true;
                paintBottomLine = true;
                paintRightLine = true;
            }
            
            // These insets must match the painting: 1 top and left, 2 bottom and right, and 1 less
            // at each hidden edge except top and left, which become 0.
            insets.top = paintTopLine ? 1 : 0;
            insets.left = paintLeftLine ? 1 : 0;
            insets.bottom = paintBottomLine ? 2 : 1;
            insets.right = paintRightLine ? 2 : 1;
            return insets;
        }
    }

    /**
     * Windows style scroll pane border that takes into account the edges
     * that have been set to be decorated on its <code>FScrollPane</code> instance.
     * @see javax.swing.plaf.windows.WindowsScrollPaneUI
     */
    private final static class WindowsScrollPaneBorder extends AbstractBorder implements
		    UIResource
    {
	    public static WindowsScrollPaneBorder	sharedInstance		= new WindowsScrollPaneBorder();

        private final Insets insets = new Insets(0, 0, 0, 0);
        private final Color shadow;
        private final Color darkShadow;
        private final Color highlight;
        private final Color lightHighlight;

        // Constructs a shared instance
        private WindowsScrollPaneBorder()
        {
            // The colours are read once, when the class is first loaded, so the shared border does
            // not follow a later change of the look and feel.
            final UIDefaults defaults = UIManager.getLookAndFeelDefaults();
            this.shadow = defaults.getColor("controlShadow");
            this.darkShadow = defaults.getColor("controlDkShadow");
            this.highlight = defaults.getColor("controlHighlight");
            this.lightHighlight = defaults.getColor("controlLtHighlight");
        }

        /**
         * Returns the insets of the border.
         * 
         * @param c
         *            the component for which this border insets value applies
         */
        public Insets getBorderInsets(Component c)
        {
            boolean paintTopLine;
            boolean paintLeftLine;
            boolean paintRightLine;
            boolean paintBottomLine;

            // components other than FScrollPane get all edges painted
            try {
                FScrollPane scrollPane = ((FScrollPane)c);
                paintTopLine = scrollPane.isTopEdgePainted();
                paintLeftLine = scrollPane.isLeftEdgePainted();
                paintRightLine = scrollPane.isRightEdgePainted();
                paintBottomLine = scrollPane.isBottomEdgePainted();
            } catch(ClassCastException ex) {
                paintTopLine = true;
                paintLeftLine = true;
                paintRightLine = true;
                paintBottomLine = true;
            }
            
            // Each visible edge is 2 pixels wide; a hidden top or left edge takes no space, and a
            // hidden bottom or right edge still keeps 1 pixel.
            int topInset = paintTopLine ? 2 : 0;
            int leftInset = paintLeftLine ? 2 : 0;
            int bottomInset = paintBottomLine ? 2 : 1;
            int rightInset = paintRightLine ? 2 : 1;

            // For a text component the margin is added; for example, a margin of 3 with all edges
            // visible gives an inset of 5 on each side.
            if (c instanceof JTextComponent)
            {
                final Insets margin = ((JTextComponent) c)
                                .getMargin();

                insets.top = topInset + margin.top;
                insets.left = leftInset + margin.left;
                insets.bottom = bottomInset + margin.bottom;
                insets.right = rightInset + margin.right;
            }
            else
            {
                insets.top = topInset;
                insets.left = leftInset;
                insets.bottom = bottomInset;
                insets.right = rightInset;
            }
            return insets;
        }

        /**
         * Paints the border for the specified component with the specified
         * position and size.
         * 
         * @param c
         *            the component for which this border is being painted
         * @param g
         *            the paint graphics
         * @param x
         *            the x position of the painted border
         * @param y
         *            the y position of the painted border
         * @param width
         *            the width of the painted border
         * @param height
         *            the height of the painted border
         */
        public void paintBorder(Component c, Graphics g, int x, int y,
                        int width, int height)
        {
            boolean paintTopLine;
            boolean paintLeftLine;
            boolean paintRightLine;
            boolean paintBottomLine;

            // components other than FScrollPane get all edges painted
            try {
                FScrollPane scrollPane = ((FScrollPane)c);
                paintTopLine = scrollPane.isTopEdgePainted();
                paintLeftLine = scrollPane.isLeftEdgePainted();
                paintRightLine = scrollPane.isRightEdgePainted();
                paintBottomLine = scrollPane.isBottomEdgePainted();
            } catch(ClassCastException ex) {
                paintTopLine = true;
                paintLeftLine = true;
                paintRightLine = true;
                paintBottomLine = true;
            }
            
            final Color oldColor = g.getColor();
            final Shape oldClipRegion = g.getClip();
            g.clipRect(x, y, width, height);

            // Hidden edges are shifted past the clip rectangle in the same way as in the Metal
            // border.
            if (!paintTopLine)
            {
                y--;
                height++;
            }
            if (!paintLeftLine)
            {
                x--;
                width++;
            }

            if (!paintBottomLine)
            {
                height++;
            }
            if (!paintRightLine)
            {
                width++;
            }

            g.translate(x, y);

            // Draw top outer
            g.setColor(shadow);
            g.drawLine(0, 0, width - 1, 0);    // top
            g.drawLine(0, 1, 0, height - 2);   // left

            // Draw top inner
            g.setColor(darkShadow);
            g.drawLine(1, 1, width - 2, 1);    // top
            g.drawLine(1, 2, 1, height - 2);   // left

            // Draw bottom outer
            g.setColor(lightHighlight);
            g.drawLine(width - 1, 0, width - 1, height - 1);   // right
            g.drawLine(0, height - 1, width - 1, height - 1);  // bottom

            // Draw bottom inner
            g.setColor(highlight);
            g.drawLine(width - 2, 1, width - 2, height - 3);   // right
            g.drawLine(1, height - 2, width - 2, height - 2);  // bottom

            g.translate(-x, -y);
            g.setColor(oldColor);
            g.setClip(oldClipRegion);
        }
    } 

    /* (non-Javadoc)
     * @see javax.swing.JScrollPane#updateUI()
     */
    public void updateUI()
    {
        // The border is chosen before super.updateUI, so the new UI finds a border that is already
        // set, and again after it, since the UI install replaces a UIResource border. The second
        // call is skipped while the constructor installs the first UI.
        final boolean uiInstalled = getUI() != null;
        updateBorder();
        super.updateUI();
        if (uiInstalled)
        {
            updateBorder();
        }
    }

    /**
     * Updates the border of the scrollpane
     */
    private void updateBorder()
    {
        // update border if needed
        LookAndFeel laf = UIManager.getLookAndFeel();
        // no look and feel installed
        if(laf == null) {
            return;
        }
        
        // No ID -> cannot determine the L&F
        final String lafID = laf.getID();
        if(lafID == null) {
            return;
        }
        
        // With the default mask the border set by the look and feel is left untouched; only a
        // partial mask replaces it.
        if (borderMask != ALL_EDGES)
        {
            Border defaultScrollPaneBorder = null;
            
            // Only the Windows and Metal look and feels have a border here; any other look and
            // feel sets a null border.
            if(lafID.equals(WINDOWS_LF_ID)) {
                defaultScrollPaneBorder = WindowsScrollPaneBorder.sharedInstance;
            } else if(lafID.equals(METAL_LF_ID)) {
                defaultScrollPaneBorder = MetalScrollPaneBorder.sharedInstance;
            }
            
            // any other look and feel gets no border
            setBorder(defaultScrollPaneBorder);
        }
    }
    
    /**
     * Sets the mask indicating which edges of this component
     * should be decorated.
     * The valid values are:
     * <ul>
     * <li>{@link #TOP_EDGE}
     * <li>{@link #LEFT_EDGE}
     * <li>{@link #BOTTOM_EDGE} 
     * <li>{@link #RIGHT_EDGE}
     * <li>{@link #ALL_EDGES}
     * </ul>
     * @param borderMask int containing the mask for enabled edges.
     */
    public void setBorderMask(int borderMask)
    {
        // An unchanged mask returns early, so no event is fired and the border is not set again.
        if(this.borderMask != borderMask) {
            final int oldBorderMask = this.borderMask;
            this.borderMask = borderMask;
            // The change event is fired before the border is updated.
            firePropertyChange("borderMask", oldBorderMask, borderMask);
            updateBorder();
        }
    }

    private boolean isTopEdgePainted() {
        return (borderMask & TOP_EDGE) != 0;
    }
    
    private boolean isLeftEdgePainted() {
        return (borderMask & LEFT_EDGE) != 0;
    }
    
    private boolean isBottomEdgePainted() {
        return (borderMask & BOTTOM_EDGE) != 0;
    }

    private boolean isRightEdgePainted() {
        return (borderMask & RIGHT_EDGE) != 0;
    }
    
    private final static class FViewport extends  JViewport
    {
        private Component view = null;
        private JTable table = null;
        private MouseListener selectionCleaner = null;
		
        /**
         * Layout that keeps the minimum height of the viewport at the
         * minimum height of a table view.
         */ 
        protected LayoutManager createLayoutManager()
        {
            // A table view sets the minimum height to the table's own minimum height; any other
            // view keeps the default layout result.
            return new ViewportLayout() {
                public Dimension minimumLayoutSize(Container parent)
                {
                    Dimension size = super.minimumLayoutSize(parent);
                    if (table != null)
                    {
                        size.height = table.getMinimumSize().height;
                    }
                    return size;
                }
            };
        }

        /** Never creates images of zero or negative size; a 1x1 image is created instead.
         * @see javax.swing.JViewport#createImage(int, int)
         */
        public Image createImage(int width, int height)
        {
            // A zero or negative width or height is replaced by 1x1, so createImage is never
            // called with an empty size.
            if (width > 0 && height > 0)
            {
                return super.createImage(width, height);
            }
            else
            {
                return super.createImage(1, 1);
            }
        }

        /**
         * Draws the background area that is not occupied by the view.
         * 
         * @param g
         *            the <code>Graphics</code> object used for drawing
         */
        protected void paintComponent(Graphics g)
        {
            // Only the area to the right of the view and below it is filled, using the view's
            // top-left size, before the superclass paints.
            if (isOpaque())
            {
                final Component view = this.view;
                if (view != null)
                {
                    final Color b = getBackground();
                    if (b != null)
                    {
                        g.setColor(b);

                        final Rectangle r = view.getBounds();

                        final int w = r.width;
                        final int h = r.height;

                        final int width = getWidth();
                        final int height = getHeight();

                        if (width > w)
                        {
                            g.fillRect(w, 0, width - w, h);
                        }
                        if (height > h)
                        {
                            g.fillRect(0, h, width, height - h);
                        }
                    }
                }
            }

            super.paintComponent(g);
        }
        
        public void setView(Component view)
        {
            this.view = view;
            super.setView(view);
            
            // install and keep track of the selection cleaning mouse listener
            if (view instanceof JTable)
            {
                table = (JTable)view;
                
                // The viewport takes the table's background, so the empty area below the rows has
                // the same colour as the table.
                setBackground(view.getBackground());
                // One listener per viewport is created lazily and reused; any earlier registration
                // is removed before it is added, so it is registered only once.
                if (selectionCleaner == null) {
                    selectionCleaner = new SelectionCleaner();
                }
                removeMouseListener(selectionCleaner);
                addMouseListener(selectionCleaner);
            }
            else
            {
                // table becomes null before the listener is removed, so a later press cannot reach
                // a non-table view through SelectionCleaner.
                table = null;
                if(selectionCleaner != null) {
                    removeMouseListener(selectionCleaner);
                }
            }
        }

        private final class SelectionCleaner extends MouseAdapter
        {
            public void mousePressed(MouseEvent event)
            {
                Point p = event.getPoint();
                // A left-button press outside any row or column, such as in empty space below the
                // rows, clears the table selection.
                if((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0 && 
                   (table.rowAtPoint(p) == -1 || table.columnAtPoint(p) == -1)) {
                    table.clearSelection();
                }
                // A right-button press moves the focus to the table.
                if ((event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
                {
                    table.requestFocus();
                }
            }
        }
    }
 
}
