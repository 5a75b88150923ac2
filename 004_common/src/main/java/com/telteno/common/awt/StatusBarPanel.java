package com.telteno.common.awt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.SoftBevelBorder;

/**
 * A status bar that includes progress monitoring support.
 *
 * <p>This component contains a {@link #getStatusBar status bar} component
 * holding a status label, and a temporary {@link #getProgressMonitor() progress monitor}
 * panel that is placed next to the status label. Other components
 * of the application should display their status information in the status label.
 *
 * @see #getStatusBar()
 * @see #getProgressMonitor()
 */
public class StatusBarPanel extends FPanel implements SwingConstants {

    /**
     * Constructs the status bar panel with default contents.
     */
    public StatusBarPanel() {
        // The single-space text gives the label a non-zero preferred height, which is then copied
        // to the progress panel.
        this(new FLabel(" "));
    }

    /**
     * Constructs the status bar panel with <code>readyLabel</code>
     * making up the permanent panel of the status bar.
     *
     * <p>This provides an easy way to customize the look and feel of the
     * status bar.
     */
    public StatusBarPanel(JLabel readyLabel) {
        super(new BorderLayout(0,3));
        label = readyLabel;
        // The monitor receives the panel, bar and label before they are configured below; the
        // fields are initialised before the constructor body runs, so none of them is null here.
        progressMonitor = new ConcurrentProgressMonitor(progressbarPanel, statusBar, progressbar, label);

        // module layout:
        //
        // +---------------------------------------------+
        // | statusBar                                   |
        // | +----------------------+------------------+ |
        // | | progressBarPanel     | readyLabel       | |
        // | |+--------------------+|                  | |
        // | || progressbar        ||                  | |
        // | |+--------------------+|                  | |
        // | +----------------------+------------------+ |
        // +---------------------------------------------+

        setOpaque(false);
        statusBar.setOpaque(false);
        progressbarPanel.setOpaque(false);

        readyLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        progressbarPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

        // The progress panel starts hidden and is shown only while progress is being monitored.
        progressbarPanel.setVisible(false);

        // The metrics come from this panel's font, not the progress bar's font.
        final FontMetrics fontMetrics = getFontMetrics( getFont() );

        // getPreferredSize returns a Dimension that this code then modifies. The progress panel
        // keeps the label's height but gets a fixed width of 200 pixels.
        final Dimension s = readyLabel.getPreferredSize();
        s.width = 200;
        progressbarPanel.setPreferredSize(s);

        final Dimension ps = progressbar.getPreferredSize();
        // The bar is 80% of the font's line height; for example, a 15-pixel line gives 15*4/5 = 12
        // pixels, using integer division.
        ps.height = fontMetrics.getHeight()*4/5;
        progressbar.setPreferredSize(ps);

        add(statusBar, BorderLayout.SOUTH);

        statusBar.add(progressbarPanel, BorderLayout.WEST);
        statusBar.add(readyLabel, BorderLayout.CENTER);

        // The bar fills the panel horizontally (weightx 1) but keeps its own preferred height.
        progressbarPanel.add( progressbar, FGridBagLayout.getSharedConstraints(0,0, 1,1, 1,0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 1,0, 0,0) );
    }

    /**
     * Returns the status bar component.
     */
    public JComponent getStatusBar() {
        return statusBar;
    }

    /**
     * Returns {@link ProgressMonitor} for this status bar.
     */
    public ProgressMonitor getProgressMonitor() {
        return progressMonitor;
    }

    /**
     * Progress monitor for this status bar.
     */
    private final ProgressMonitor progressMonitor;

    /**
     * The top level panel component of the status bar.
     */
    private final FPanel statusBar = new FPanel(new BorderLayout(2,0));

    /**
     * The progress bar implementation.
     */
    private final FProgressBar progressbar = new FProgressBar();

    /**
     * The progress bars panel that is integrated into the status bar
     * when progress monitoring is active.
     */
    private final FPanel progressbarPanel = new FPanel(new FGridBagLayout());

    /**
     * The label that is used to display status text.
     */
    private final JLabel label;
    
}
