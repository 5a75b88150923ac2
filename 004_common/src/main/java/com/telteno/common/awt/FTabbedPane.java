package com.telteno.common.awt;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.plaf.TabbedPaneUI;

/**
 * Tabbed pane that hides the previously selected component and shows the
 * newly selected one explicitly when the selected tab changes, and remembers
 * the previously selected tab index.
 */
public class FTabbedPane extends JTabbedPane
{
    private boolean borderPainted;

    /**
     * This is the index this class last asked for; it can differ from the superclass's own
     * selection after a removal.
     */
    private int selectedIndex = -1; // the component selected last
    private int oldSelectedIndex = -1; // previous selected index
    
    static
    {
        UiUtils.installUiPatches();
    }

    /**
     * Creates a new FTabbedPane instance.
     */
    public FTabbedPane()
    {
        this(JTabbedPane.TOP, true);
    }

    /**
     * Creates a new FTabbedPane instance.
     * @param tabPlacement the placement of the tabs relative to the content
     */
    public FTabbedPane(int tabPlacement)
    {
        this(tabPlacement, true);
    }

    /**
     * Creates a new FTabbedPane instance.
     * @param borderPainted  whether the tabbed pane's border should be painted
     */
    public FTabbedPane(boolean borderPainted)
    {
        this(JTabbedPane.TOP, borderPainted);
    }

    /**
     * Creates a new FTabbedPane instance.
     * @param tabPlacement the placement of the tabs relative to the content
     * @param borderPainted  whether the tabbed pane's border should be painted
     */
    public FTabbedPane(int tabPlacement, boolean borderPainted)
    {
        super(tabPlacement);
        setBorderPainted(borderPainted);
    }

   /**
    * Overridden to show the component selected after the removal and to
    * update the remembered selected index.
    * @see javax.swing.JTabbedPane#removeTabAt(int)
    */
    public void removeTabAt(int index)
    {
        // After a removal the superclass may select another tab whose component was hidden here,
        // so it is shown explicitly.
        super.removeTabAt(index);
        
        // Must manually update the invisible tab index whenever user removes an tab        
        Component selectedComponent = getSelectedComponent();

        // Show the tab invisible tab now
        if(selectedComponent != null && ! selectedComponent.isVisible()) {
            selectedComponent.setVisible(true);
        }
        selectedIndex = getSelectedIndex();
    }
	
    /*
     * Overridden to make the index change more smooth.
     */
    public void setSelectedIndex(int selectedIndex)
    {
        // Selecting the index already recorded does nothing, unless the superclass has changed
        // its own selection.
        if(selectedIndex != this.selectedIndex || selectedIndex != getSelectedIndex()) {
            // Hide the old component
            Component selectedComponent = getSelectedComponent();
            if(selectedComponent != null && selectedComponent.isVisible()) {
                // The outgoing component is hidden before the switch, so it is not seen together
                // with the new one.
                selectedComponent.setVisible(false);
            }
            
            // ...and save it's index
            oldSelectedIndex = this.selectedIndex;
            this.selectedIndex = selectedIndex;
            
            super.setSelectedIndex(selectedIndex);
            
            selectedComponent = getSelectedComponent();

            // Show the tab invisible tab now
            if(selectedComponent != null && ! selectedComponent.isVisible()) {
                selectedComponent.setVisible(true);
            }
            
            // now set the default focus on the selected component
            putClientProperty("focus.initial", selectedComponent);
        }
    }


    /**
     * Returns the previous selected component
     * @return int, the previous selected tab index
     */
    public int getPreviousSelectedIndex()
    {
        return oldSelectedIndex;
    }

    /**
     * Sets whether the tabbed pane's border should be painted and repaints.
     * 
     * @param  b whether the tabbed pane's border should be painted
     * @see #isBorderPainted
     */
    public void setBorderPainted(boolean b)
    {
        borderPainted = b;
        repaint();
    }
    
    /**
     *
     * @return whether the tabbed pane's border should be painted
     * @see #setBorderPainted
     */
    public boolean isBorderPainted() {
        return borderPainted;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#updateUI()
     */
    public void updateUI()
    {
    	// The UI class is looked up by name each time, so a change of look and feel installs the
    	// matching tabbed pane UI.
    	setUI((TabbedPaneUI)UiUtils.getComponentUi(this, "FTabbedPaneUI"));
    }
}
