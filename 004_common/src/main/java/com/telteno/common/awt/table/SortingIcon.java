/*
 * Paints the small arrow shown in sorted header cells, with one shape for ascending and one for
 * descending. The three icons are created lazily and cached, and the cache is cleared whenever the
 * lookAndFeel property changes, so the next request builds icons that match the new theme. Each
 * icon is drawn in one of two styles, chosen at creation time according to whether the Windows
 * theme is active.
 */
package com.telteno.common.awt.table;

import com.telteno.common.awt.AbstractIcon;
import com.telteno.common.awt.UiUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.UIManager;

abstract class SortingIcon extends AbstractIcon {
    private static Icon ascIcon = null;
    private static Icon descIcon = null;
    private static Icon sortingIconPlaceholder = null;

    static {
        // The listener lives as long as the class; setting the fields to null is enough, because
        // each getter rebuilds its icon on next use.
        UIManager.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent event) {
                if ("lookAndFeel".equals(event.getPropertyName())) {
                    ascIcon = descIcon = sortingIconPlaceholder = null;
                }
            }
        });
    }

    public static Icon getAscIcon() {
        if (ascIcon == null) {
            ascIcon = createIcon(SortingDirection.ASCENDING);
        }
        return ascIcon;
    }

    public static Icon getDescIcon() {
        if (descIcon == null) {
            descIcon = createIcon(SortingDirection.DESCENDING);
        }
        return descIcon;
    }

    public static Icon getSortingIconPlaceholder() {
        if (sortingIconPlaceholder == null) {
            // A null direction gives an icon with the usual size that paints nothing, because
            // paintIcon matches neither direction.
            sortingIconPlaceholder = createIcon(null);
        }
        return sortingIconPlaceholder;
    }

    private static Icon createIcon(final SortingDirection direction) {
        if (UiUtils.isWindowsThemeActive()) {
            return new WinXpSortingIcon(direction);
        } else {
            return new BasicSortingIcon(direction);
        }
    }

    /**
     * Null only for the placeholder icon.
     */
    private final SortingDirection direction;

    private SortingIcon(final SortingDirection direction, final int height, final int width) {
        super(height, width);
        this.direction = direction;
    }

    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
        if (direction == SortingDirection.ASCENDING) {
            paintAsc(g, x, y);
        } else if (direction == SortingDirection.DESCENDING) {
            paintDesc(g, x, y);
        }
    }

    /**
     * Subclasses draw within their declared width and height, starting at the top-left corner x,
     * y.
     */
    abstract void paintAsc(final Graphics g, final int x, final int y);

    abstract void paintDesc(final Graphics g, final int x, final int y);

    /**
     * An 8 by 7 outline triangle: the gray upper-left edges and white lower-right edges give it a
     * bevelled look.
     */
    private static final class BasicSortingIcon extends SortingIcon {
        private static final int WIDTH = 8;
        private static final int HEIGHT = 7;

        BasicSortingIcon(final SortingDirection direction) {
            super(direction, HEIGHT, WIDTH);
        }

        /**
         * Points up: both sides run from the bottom corners to the apex at x + 3 to x + 4 on row
         * y.
         */
        void paintAsc(final Graphics g, final int x, final int y) {
            g.setColor(Color.gray);
            g.drawLine(x, y + 6, x + 3, y);
            g.drawLine(x + 1, y + 5, x + 3, y + 1);

            g.setColor(Color.white);
            g.drawLine(x + 1, y + 6, x + 7, y + 6);
            g.drawLine(x + 7, y + 6, x + 4, y);
            g.drawLine(x + 6, y + 5, x + 4, y + 1);
        }

        /**
         * Points down: the gray edge is along the top row, and the sides meet near x + 3 to x + 4
         * on the bottom row y + 6.
         */
        void paintDesc(final Graphics g, final int x, final int y) {
            g.setColor(Color.gray);
            g.drawLine(x + 7, y, x, y); // horizontal
            g.drawLine(x, y + 1, x + 3, y + 6); // diagonal
            g.drawLine(x + 1, y + 1, x + 3, y + 5);

            g.setColor(Color.white);
            g.drawLine(x + 4, y + 6, x + 7, y + 1);
            g.drawLine(x + 4, y + 5, x + 6, y + 1);
        }
    }

    /**
     * A solid 9 by 5 triangle drawn one row at a time, in a fixed gray-beige color.
     */
    private static class WinXpSortingIcon extends SortingIcon {
        private static final int WIDTH = 9;
        private static final int HEIGHT = 5;
        private static final Color COLOR = new Color(172, 168, 153);

        WinXpSortingIcon(final SortingDirection direction) {
            super(direction, HEIGHT, WIDTH);
        }

        @Override
        void paintAsc(final Graphics g, final int x, final int y) {
            g.setColor(COLOR);
            g.drawLine(x + 4, y, x + 4, y);
            g.drawLine(x + 3, y + 1, x + 5, y + 1);
            g.drawLine(x + 2, y + 2, x + 6, y + 2);
            g.drawLine(x + 1, y + 3, x + 7, y + 3);
            g.drawLine(x, y + 4, x + 8, y + 4);
        }

        @Override
        void paintDesc(final Graphics g, final int x, final int y) {
            g.setColor(COLOR);
            g.drawLine(x, y, x + 8, y);
            g.drawLine(x + 1, y + 1, x + 7, y + 1);
            g.drawLine(x + 2, y + 2, x + 6, y + 2);
            g.drawLine(x + 3, y + 3, x + 5, y + 3);
            g.drawLine(x + 4, y + 4, x + 4, y + 4);
        }
    }
}
