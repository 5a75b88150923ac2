package com.telteno.common.awt;

import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.Resources;

import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A common base class from which other WizardPages extend. This class may be
 * used in place of another kind of Panel if you need no layout and if the
 * methods offered by this class suffice.
 */
public class WizardPage extends FPanel {

    /** Reference to next page */
    WizardPage next = null;

    /** Reference to previous page */
    WizardPage back = null;

    /** Name of this page */
    private String pageName;

    /** Title of this page */
    private String subTitle;

    /** Parent wizard */
    private Wizard wizard = null;

    /** Parent WizardDialogPanel */
    WizardDialogPanel wizardDialogPanel = null;

    public WizardPage() {
        this(null);
    }

    public WizardPage(String subTitle) {
        this(subTitle, new FlowLayout());
    }

    public WizardPage(String subTitle, LayoutManager layout) {
        super(layout);
        this.subTitle = subTitle;
    }

    //----------------------------------//
    //-- OVERRIDABLE GUI-SPECIFIC API --//
    //----------------------------------//

    /** The default is to enable canceling. */
    public boolean isCancelEnabled() {
        return true;
    }

    /** Returns null for the default cancel button text.
     *  Override to give another text.
     */
    public String getCancelButtonText() {
        return null;
    }

    /** Returns default 0, for no mnemonic.
     *  Override to give another mnemonic.
     *  @see #getCancelButtonText
     */
    public char getCancelButtonMnemonic() {
        return 0;
    }

    public boolean canClose() {
        // The confirmation dialog is shown only when canceling is enabled.
        return isCancelEnabled() && userConfirmedCanceling();
    }

    protected boolean userConfirmedCanceling() {
        return getWizard().getOptionPane().askConfirmation(getCancelMessage())
                == FOptionPane.YES_OPTION;
    }

    /** @return message to be shown when confirming cancel, built from the
        wizard title with its trailing non-alphanumeric characters removed.
        */
    protected String getCancelMessage() {
        Wizard wizard = getWizard();
        StringBuilder buffer =
                new StringBuilder(wizard != null
                && wizard.getWizardTitle() != null
                ? wizard.getWizardTitle() : Resources.get("wizard"));

        // Trims trailing non-alphanumeric characters; for "Setup..." i ends at 4 and the message
        // uses "Setup"; if nothing is a letter or digit, i reaches -1 and the text is empty.
        int i = buffer.length();

        while (--i >= 0 && !Character.isLetterOrDigit(buffer.charAt(i))) {
            // Empty
        }

        return Resources.get("confirmationMessage",
                             buffer.substring(0, i + 1));
    }

    /** The default is that finishing is enabled if this page is the last page
     * of wizard and otherwise not. Override for custom behaviour.
     */
    public boolean isFinishEnabled() {
        // Asks about the wizard's current page rather than this page, and throws if the page has
        // no wizard.
        Wizard wizard = getWizard();
        return wizard.getCurrentPage().next == null;
    }

    /** Returns null for the default finish button text.
     *  Override to give another text.
     */
    public String getFinishButtonText() {
        return null;
    }

    /** Returns default 0, for no mnemonic.
     *  Override to give another mnemonic.
     *  @see #getFinishButtonText
     */
    public char getFinishButtonMnemonic() {
        return 0;
    }

    /** The default is to enable going backwards. */
    public boolean isBackEnabled() {
        return true;
    }

    /** Returns null for the default back button text.
     *  Override to give another text.
     */
    public String getBackButtonText() {
        return null;
    }

    /** Returns default 0, for no mnemonic.
     *  Override to give another mnemonic.
     *  @see #getBackButtonText
     */
    public char getBackButtonMnemonic() {
        return 0;
    }

    /** The default is to enable going forwards. */
    public boolean isNextEnabled() {
        return true;
    }

    /** Returns null for the default next button text.
     *  Override to give another text.
     */
    public String getNextButtonText() {
        return null;
    }

    /** Returns default 0, for no mnemonic.
     *  Override to give another mnemonic.
     *  @see #getNextButtonText
     */
    public char getNextButtonMnemonic() {
        return 0;
    }

    //-----------------//
    //-- SPECIAL API --//
    //-----------------//

    /* Override to give warning if this page can't be left without questions.
       Returns true. */
    public boolean canNextWithoutWarning() {
        return true;
    }

    public boolean canBackWithoutWarning() {
        return true;
    }

    /** Before the page will become the current page */
    public void willBecomeCurrentPage() {
    }

    /** After the page became the current page */
    public void becameCurrentPage() {
    }

    /** called by Wizard.dispose(). */
    public void dispose() {
    }

    /** Called by Wizard.back().
     *  Always returns true.
     */
    public boolean back() {
        return true;
    }

    /** Called by Wizard.next(). <BR>
     *  Always returns true.
     */
    public boolean next() {
        return true;
    }

    /** Called by Wizard.finish(). <BR>
     *  Always returns true.
     */
    public boolean finish() {
        return true;
    }

    /** Called by Wizard.cancel(). <BR>
     *  Always returns true.
     */
    public boolean cancel() {
        return true;
    }

    /* Sets the page name used to identify the page. (package scope) */
    void setPageName(String name) {
        pageName = name;
    }

    /* Gets the page name used to identify the page. (package scope) */
    String getPageName() {
        return pageName;
    }

    public final void setNextPageName(String name) {
        // Needs the page to be added to a wizard first; an unknown name sets next to null, ending
        // the chain here.
        next = getWizard().getWizardPage(name);
    }

    public final String getNextPageName() {
        return next != null ? next.getPageName() : null;
    }

    public WizardPage getNext() {
        return next;
    }

    public WizardPage getBack() {
        return back;
    }

    public void setPrevPageName(String name) {
        // An unknown name sets back to null, disabling Back on this page.
        back = getWizard().getWizardPage(name);
    }

    public String getPrevPageName() {
        return back != null ? back.getPageName() : null;
    }

    public String getSubTitle() {
        return subTitle != null ? subTitle : "";
    }

    /**
     * Returns one line overview of the information collected in the page.
     */
    public String getOverview() {
        return null;
    }

    public void clear() {
    }

    /** Sets the current page subtitle. */
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    //-----------------------------------//
    //-- ChangeListener-related stuff. --//
    //-----------------------------------//

    public final void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public final void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    public final void fireStateChanged() {

        Object[] listeners = listenerList.getListenerList();

        ChangeEvent changeEvent = new ChangeEvent(this);

        // Iterates pairs from the end so the newest listener is called first; a failing listener
        // is logged and the rest are still notified.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {

            if (listeners[i] == ChangeListener.class) {
                try {
                    ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
                } catch (ThreadDeath death) {
                    throw death;
                } catch (Throwable th) {
                    ErrorLog.log(th);
                }
            }
        }
    }

    /** Returns current wizard */
    public final Wizard getWizard() {
        return wizard;
    }

    /** Sets current wizard */
    public final void setWizard(Wizard wizard) {
        this.wizard = wizard;
    }

    /** Returns string representation of this page */
    public String toString() {
        return "Title: " + getSubTitle() + "; " + super.toString();
    }

    public void help() {
    }

    public boolean isHelp() {
        return false;
    }
}
