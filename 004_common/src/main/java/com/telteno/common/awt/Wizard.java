package com.telteno.common.awt;

import java.awt.Window;

/**
 * A multi-page wizard that navigates between named pages.
 */
public interface Wizard {

    Window getWindow();

    FOptionPane getOptionPane();

    /**
     * Add a page to the wizard.
     * @param page
     * @param name 
     */
    void addPage(WizardPage page, String name);
    /**
     * Removes a page previously added with addPage.
     */
    void removePage(WizardPage page);

    /**
     * @return the current page that is being displayed.
     */
    WizardPage getCurrentPage();

    /**
     * @param pageName
     * @return page identified by name from wizard
     */
    WizardPage getWizardPage(String pageName);

    /**
     * @return true, if the currently displayed page is the last page
     */
    boolean isLastPage();

    /**
     * @return first page of the wizard when the wizard has started
     */
    WizardPage getFirstPage();


    /**
     * Define page transition, telling which page follows a specific page.
     * @param page
     * @param nextPage 
     */
    void setNextPageName(String page, String nextPage);
    /**
     * Defines which page precedes a specific page, mirroring setNextPageName.
     */
    void setPrevPageName(String page, String prevPage);

    void setDefaultFocus();

    /**
     * Save the current page values and navigate to the next page.
     * @return true, if the next page existed
     */
    boolean next();

    /**
     * Navigate to the previous page without saving the current page values.
     * @return true, if the previous page existed
     */
    boolean back();

    void cancel();

    void start();

    void finish();

    /**
     * Reports whether the wizard ended through finish rather than cancel.
     */
    boolean isFinished();

    void defaultAction();

    /**
     * Update the wizard's state according to the current page. This method is
     * called when the page changes.
     */
    void updateState();

    /**
     * Creates summary information of the wizard. This is typically the summary
     * information from all the pages.
     * @return summary information
     */
    String getSummaryInformation();

    /**
     * Hide and clear all the data so that the wizard may be reused.
     * Call this after {@link #start}.
     */
    void clear();

    void dispose();

    String getWizardTitle();
}
