/*
 * Extends JTree with Swing behaviour tweaks and a pluggable rendering customizer. init sets up
 * several behaviours: focus repaints, a Page Down override, right-click selection and Esc
 * cancellation of edits. It also installs the shared FTreeCellRenderer and turns on long-node
 * tooltips, while updateUI removes the look-and-feel Esc binding so the key listener handles Esc
 * instead. When the enclosing JViewport cuts off a node, getToolTipText and getToolTipLocation run
 * the same checks and render the node, placing a tooltip over its text. The tooltip from
 * createToolTip turns the leading <b> and <i> markers into font style. Node text, colours, icons
 * and fonts come from the TreeObjectRenderingCustomizer, which both convertValueToText and the
 * renderer read.
 */
package com.telteno.common.awt;

import com.telteno.common.lang.StringUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class FTree extends JTree
{

    /**
     * Starts false so the setShowToolTipsForLongNodes(true) call in init sees a change and
     * registers the tree with the ToolTipManager; afterwards it mirrors that registration.
     */
    private boolean showToolTipsForLongNodes;
    /**
     * Created lazily on first use and kept only to measure a tooltip's preferred height for
     * positioning.
     */
    private JToolTip toolTip = null;
    /**
     * Null means DefaultObjectRenderingCustomizer.INSTANCE is used; see
     * getTreeObjectRenderingCustomizer.
     */
    private TreeObjectRenderingCustomizer treeObjectRenderingCustomizer = null;

    static
    {
        // Runs once when the class loads, before any tree is built.
        UiUtils.installUiPatches();
    }

    public FTree()
    {
        init();
    }

    public FTree(final TreeModel newModel)
    {
        super(newModel);
        init();
    }

    /**
     * Shared by both constructors and runs after the superclass has installed the model.
     */
    private void init()
    {
        //Some stuff for making sure components get repainted when their focus changes
        addFocusListener(new FocusListener()
        {
            public void focusGained(final FocusEvent e)
            {
                // The cell renderer picks selection colours and the focus border from whether this
                // tree is the permanent focus owner, so rows must be redrawn on each focus change.
                FTree.this.repaint();
            }

            public void focusLost(final FocusEvent e)
            {
                FTree.this.repaint();
            }
        });

        //Page Down selects the last row when all rows fit in the visible row count
        final KeyStroke pgdn = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0);
        // Captured before the replacement is registered so the override can still delegate to the
        // look-and-feel action; if none is bound, no override is registered.
        final ActionListener defaultPgDnAction = getActionForKeyStroke(pgdn);
        if (defaultPgDnAction != null)
        {
            // Condition 0 is WHEN_FOCUSED, so the override applies only while the tree itself has
            // focus.
            this.registerKeyboardAction(new ActionListener()
            {
                public void actionPerformed(final ActionEvent event)
                {
                    // Example: 12 visible rows and 30 rows delegates to normal paging; 12 visible
                    // rows and 8 rows selects row 7.
                    if (getVisibleRowCount() < getRowCount())
                    {
                        defaultPgDnAction.actionPerformed(event);
                    }
                    else
                    {
                        setSelectionRow(getRowCount() - 1);
                    }
                }
            }, pgdn, 0);
        }

        //Right mouse press selects the row under the cursor; with Ctrl the row is added to the selection
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(final MouseEvent e)
            {
                // Only the right button is handled here; left-click selection stays with the
                // look-and-feel.
                if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
                {
                    final int row = getRowForLocation(e.getX(), e.getY());
                    // A press outside every row's bounds gives -1 and leaves the selection
                    // unchanged.
                    if (row != -1)
                    {
                        if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0)
                        {
                            // Right-clicking a row that is already selected keeps the whole
                            // current selection, so a multi-row selection survives a right-click
                            // on one of its rows.
                            if (!isRowSelected(row))
                            {
                                setSelectionRow(row);
                            }
                        }
                        else
                        {
                            addSelectionRow(row);
                        }
                    }
                }
            }
        });

        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(final KeyEvent event)
            {
                //Consume esc key when editing
                if (event.getKeyCode() == KeyEvent.VK_ESCAPE && FTree.this.isEditing())
                {
                    // cancelEditing discards the edit rather than committing it; consuming the event
                    // stops the key from reaching other listeners.
                    FTree.this.cancelEditing();
                    event.consume();
                }
            }
        });

        // All FTree instances share one renderer object, which is reconfigured for each row on
        // each call.
        setCellRenderer(FTreeCellRenderer.getSharedInstance());
        setShowToolTipsForLongNodes(true);
    }

    public void updateUI()
    {
        // Runs after super.updateUI so the binding is removed once the look-and-feel is
        // reinstalled; the map is read from the UIManager defaults, not from this tree, and the
        // key listener in init then handles Esc while editing.
        super.updateUI();

        //Remove Esc input binding on each update
        InputMap map = (InputMap) UIManager.get("Tree.ancestorInputMap");
        map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    }

    /**
     * Unlike getClosestPathForLocation, returns a path only when (x, y) lies inside that row's
     * bounds, with right and bottom edges exclusive: for bounds x=10, width=50, x=59 hits and x=60
     * gives null.
     */
    public TreePath getPathForLocation(final int x, final int y)
    {
        TreePath closestPath = getClosestPathForLocation(x, y);
        if (closestPath != null)
        {
            Rectangle pathBounds = getPathBounds(closestPath);
            if (pathBounds != null &&
                    x >= pathBounds.x && x < pathBounds.x + pathBounds.width &&
                    y >= pathBounds.y && y < pathBounds.y + pathBounds.height)
            {
                return closestPath;
            }
        }
        return null;
    }

    /**
     * Says whether nodes whose visual representation are so long that
     * they don't fit in the visible area should have tooltips with the full
     * text (when mouse is over).
     *
     * @return true if long nodes should show their tooltips
     */
    public final boolean getShowToolTipsForLongNodes()
    {
        return showToolTipsForLongNodes;
    }

    /**
     * Sets whether nodes whose visual representation are so long that
     * they don't fit in the visible area should have tooltips with the full
     * text (when mouse is over).
     *
     * @param show whether to show tooltips for too long nodes
     */
    public final void setShowToolTipsForLongNodes(boolean show)
    {
        // Does nothing when the value is unchanged, so the tree is never registered or
        // unregistered twice in a row.
        if (showToolTipsForLongNodes != show)
        {
            showToolTipsForLongNodes = show;
            ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
            if (show)
            {
                toolTipManager.registerComponent(this);
            }
            else
            {
                toolTipManager.unregisterComponent(this);
            }
        }
    }

    public String getToolTipText(final MouseEvent event)
    {
        // A tooltip from the superclass, normally the renderer's own, wins over the long-node
        // text.
        String toolTipText = StringUtils.normalizeEmptyToNull(super.getToolTipText(event));
        if (toolTipText != null)
        {
            return toolTipText;
        }

        JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, this);
        // Long-node tooltips need an enclosing JViewport; without one, or with the feature off,
        // the method returns null.
        if (showToolTipsForLongNodes && event != null && viewport != null)
        {
            int x = event.getX();
            int y = event.getY();

            int row = getRowForLocation(x, y);
            if (row != -1)
            {
                TreePath path = getPathForRow(row);
                Rectangle pathBounds = getPathBounds(path);

                Rectangle visibleRect = viewport.getViewRect();
                // The node's bounds are converted into the viewport view's coordinates and
                // compared with the visible rectangle, so only rows cut off by scrolling or width
                // get a tooltip.
                if (pathBounds != null && !visibleRect.contains(
                        SwingUtilities.convertRectangle(this, pathBounds, viewport.getView())))
                {
                    Object lastPath = path.getLastPathComponent();
                    if (lastPath != null)
                    {
                        StringBuilder toolTipTextBuffer = new StringBuilder();

                        TreeCellRenderer renderer = getCellRenderer();
                        if (renderer != null)
                        {
                            // The renderer is asked to draw the row as focused, then sized to its
                            // preferred size so its width and height are valid for the hit test
                            // below.
                            Component rendererComponent = renderer.getTreeCellRendererComponent(
                                    this,
                                    lastPath,
                                    isRowSelected(row),
                                    isExpanded(row),
                                    getModel().isLeaf(lastPath),
                                    row, true);

                            if (rendererComponent instanceof JLabel)
                            {
                                JLabel label = (JLabel) rendererComponent;
                                Dimension prefSize = rendererComponent.getPreferredSize();
                                rendererComponent.setBounds(0, 0, prefSize.width, prefSize.height);
                                // Shifts the mouse position into the renderer's coordinates; a
                                // null result means the mouse is over the icon or outside the
                                // label, and no tooltip is shown.
                                Point p = getLabelToolTipLocation(label, x - pathBounds.x, y - pathBounds.y);
                                if (p != null)
                                {
                                    Font font = rendererComponent.getFont();
                                    if (font.isBold())
                                    {
                                        // Markers go in the order <b> then <i>, matching the order
                                        // in which the tooltip from createToolTip strips them: a
                                        // bold italic node gives "<b><i>Name".
                                        toolTipTextBuffer.append("<b>");
                                    }
                                    if (font.isItalic())
                                    {
                                        toolTipTextBuffer.append("<i>");
                                    }
                                    toolTipTextBuffer.append(label.getText());
                                    return toolTipTextBuffer.toString();
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public Point getToolTipLocation(final MouseEvent event)
    {
        // Repeats the checks of getToolTipText so a location is given in exactly the cases that
        // produce long-node text.
        if (showToolTipsForLongNodes && event != null)
        {
            int x = event.getX();
            int y = event.getY();

            int row = getRowForLocation(x, y);
            JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, this);
            if (row != -1 && viewport != null)
            {
                TreePath path = getPathForRow(row);
                Rectangle pathBounds = getPathBounds(path);

                Rectangle visibleRect = viewport.getViewRect();
                if (pathBounds != null && !visibleRect.contains(SwingUtilities.convertRectangle(this, pathBounds, viewport.getView())))
                {
                    TreeCellRenderer renderer = getCellRenderer();
                    if (renderer != null)
                    {
                        Object lastPath = path.getLastPathComponent();
                        Component rendererComponent = renderer.getTreeCellRendererComponent(
                                this,
                                lastPath,
                                isRowSelected(row),
                                isExpanded(row),
                                getModel().isLeaf(lastPath),
                                row,
                                true);

                        if (rendererComponent instanceof JLabel)
                        {
                            JLabel label = (JLabel) rendererComponent;
                            Dimension prefSize = rendererComponent.getPreferredSize();
                            rendererComponent.setBounds(0, 0, prefSize.width, prefSize.height);
                            Point p = getLabelToolTipLocation(label, x - pathBounds.x, y - pathBounds.y);
                            if (p != null)
                            {
                                // Converts from renderer to tree coordinates so the tooltip lies
                                // over the node's text.
                                p.translate(pathBounds.x, pathBounds.y);
                                return p;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns a point in label coordinates, or null when (x, y) is left of the text start or
     * outside the label. Example: label height 20 and tooltip height 18 give y = (20 - 18) / 2 + 1
     * = 2, with x two pixels left of the text.
     */
    private Point getLabelToolTipLocation(final JLabel label, final int x, final int y)
    {
        int textStart = getTextStart(label);
        //Only when the point is over the label's text area
        if (x >= textStart &&
                x < label.getWidth() &&
                y >= 0 &&
                y < label.getHeight())
        {
            if (toolTip == null)
            {
                // The single-space text gives the tooltip the height of one line of text.
                toolTip = this.createToolTip();
                toolTip.setTipText(" ");
            }
            int rendererHeight = label.getHeight();
            int tooltipHeight = toolTip.getPreferredSize().height;
            return new Point(textStart - 2, (rendererHeight - tooltipHeight) / 2 + 1);
        }
        return null;
    }

    /**
     * Pixels from the label's left edge to its text, or 0 without an icon or text. Example: a
     * 16-pixel icon with gap 4 gives 16 + 3 = 19, and gap 0 gives 16; this is the same formula as
     * FTreeCellRenderer.getTextStart.
     */
    private static int getTextStart(final JLabel label)
    {
        Icon icon = label.getIcon();
        if (icon == null || label.getText() == null)
        {
            return 0;
        }
        return icon.getIconWidth() + Math.max(0, label.getIconTextGap() - 1);
    }

    public JToolTip createToolTip()
    {
        // Turns the markers put in by getToolTipText into font style rather than HTML:
        // "<b><i>Name" shows "Name" in bold italic, and text without markers resets the font to
        // plain.
        JToolTip tip = new JToolTip()
        {
            public void setTipText(String tipText)
            {
                if (tipText != null)
                {
                    int style = 0;
                    if (tipText.startsWith("<b>"))
                    {
                        style |= Font.BOLD;
                        tipText = tipText.substring(3);
                    }
                    if (tipText.startsWith("<i>"))
                    {
                        style |= Font.ITALIC;
                        tipText = tipText.substring(3);
                    }
                    Font font = getFont();
                    // Derives a new font only when the style differs, so repeated calls with the
                    // same markers keep the current font.
                    if (font.getStyle() != style)
                    {
                        setFont(font.deriveFont(style));
                    }
                }

                super.setTipText(tipText);
            }
        };
        // Binds the tip to this tree as its owning component.
        tip.setComponent(this);
        return tip;
    }

    /**
     * Version of getSelectionPaths which excludes descendant paths.
     * For instance, if the user has selected path "a" and subpath "a/b",
     * only "a" will be returned.
     *
     * @return the selection paths, excluding the paths
     *         which are descendants of other selected paths
     * @see #getSelectionPaths()
     */
    public TreePath[] getSelectionPathsWithoutDescendants()
    {
        TreePath[] paths = getSelectionPaths();
        if (paths != null)
        {
            // Nulls each descendant entry of paths in place and returns how many entries remain;
            // when none were removed, the array is returned as is.
            int toReturn = excludeDescendants(paths);
            int len = paths.length;
            if (toReturn == len)
            {
                return paths;
            }

            // Copies the surviving non-null entries in their original order.
            TreePath[] pathsWithoutDesc = new TreePath[toReturn];
            int j = 0;
            for (int i = 0; i < len; i++)
            {
                if (paths[i] != null)
                {
                    pathsWithoutDesc[j++] = paths[i];
                }
            }
            return pathsWithoutDesc;
        }
        else
        {
            return null;
        }
    }

    private int excludeDescendants(final TreePath[] paths)
    {
        // Checks ancestors against the live selection model rather than against paths, so a path
        // is dropped if any ancestor is selected. Example: with "a", "a/b" and "a/b/c" selected,
        // the last two are nulled and 1 is returned.
        TreeSelectionModel model = selectionModel;
        int len = paths.length;

        int excludedPathCount = 0;
        for (int i = 0; i < len; i++)
        {
            // Exclude paths that have an ancestor that is also selected.
            for (TreePath parentPath = paths[i].getParentPath(); parentPath != null; parentPath = parentPath.getParentPath())
            {
                if (model.isPathSelected(parentPath))
                {
                    // An ancestor is selected, nullify this path
                    paths[i] = null;
                    excludedPathCount++;
                    break;
                }
            }
        }
        return len - excludedPathCount;
    }

    public TreeObjectRenderingCustomizer getTreeObjectRenderingCustomizer()
    {
        // A null field, including after a null is set, falls back to the shared default.
        if (treeObjectRenderingCustomizer == null)
        {
            return DefaultObjectRenderingCustomizer.INSTANCE;
        }

        return treeObjectRenderingCustomizer;
    }

    public void setTreeObjectRenderingCustomizer(final TreeObjectRenderingCustomizer treeObjectRenderingCustomizer)
    {
        this.treeObjectRenderingCustomizer = treeObjectRenderingCustomizer;
    }

    public String convertValueToText(final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus)
    {
        // JTree's own text lookups, such as prefix matching, get the same text the renderer shows;
        // every flag except row is ignored.
        return getTreeObjectRenderingCustomizer().getObjectVisualRepresentation(this, value, row);
    }
}
