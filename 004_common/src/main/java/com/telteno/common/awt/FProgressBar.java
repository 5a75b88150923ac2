package com.telteno.common.awt;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;

/**
 * A simple extension to <code>javax.swing.JProgressBar</code>.
 */
public class FProgressBar extends JProgressBar {
    
	static {
		// Patches the UI before the first progress bar is created.
		UiUtils.installUiPatches();
	}
	
	/** @see javax.swing.JProgressBar#JProgressBar() */    
    public FProgressBar() {
        super();
    }

	/** @see javax.swing.JProgressBar#JProgressBar(javax.swing.BoundedRangeModel) */    
    public FProgressBar(BoundedRangeModel newModel) {
        super(newModel);
    }

        
	/** @see javax.swing.JProgressBar#JProgressBar(int) */
    public FProgressBar(int orient) {
        super(orient);
    }

    
	/** @see javax.swing.JProgressBar#JProgressBar(int, int) */
    public FProgressBar(int min, int max) {
        super(min, max);
    }
    
    
	/** @see javax.swing.JProgressBar#JProgressBar(int, int, int) */
    public FProgressBar(int orient, int min, int max) {
        super(orient, min, max);
    }

    /**
     * {@inheritDoc}
     * 
     * This implementation makes the progress bar non-focusable after
     * the UI has been updated.
     */
    public void updateUI() {
        super.updateUI();
        // Set after super.updateUI, so a look-and-feel change cannot make the bar focusable again.
        setFocusable(false);
    }
}
