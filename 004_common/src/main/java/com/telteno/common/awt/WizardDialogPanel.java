/*
 * Shows a series of WizardPage panels one at a time, with Cancel, Back, Next, Finish and optional
 * Help buttons below a separator. addPage links pages into a chain in the order they are added,
 * and setNextPageName/setPrevPageName can change those links. next and back follow the links only
 * after the current page agrees. The panel listens for change events only on the current page and,
 * on each change, refreshes the button texts, enabled states and default button from that page.
 * Cancel, finish, help and title changes are sent to registered ActionListeners as ActionEvents
 * whose id is one of the command bytes. start must be called after the pages are added and before
 * any navigation.
 */
package com.telteno.common.awt;

import com.telteno.common.util.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * DialogPanel to use in a dialog (private class).
 *
 * @see     Wizard
 *
 */
final class WizardDialogPanel extends FPanel implements ChangeListener, Wizard {

    /**
     * Listeners tell these outcomes apart by ActionEvent.getID(), since each event is built with
     * one of these codes as its id.
     */
    static final byte CANCEL_COMMAND = 0;
    static final byte FINISH_COMMAND = 1;
    static final byte CHANGE_TITLE_COMMAND = 2;
    static final byte HELP_COMMAND = 3;

    /**
     * A page added again under an existing name replaces the earlier entry here, but the earlier
     * page stays in the page panel and in the next/back chain.
     */
    private final Map<String, WizardPage> wizardHashMap = new HashMap<String, WizardPage>();
    /**
     * Holds the pages the user has moved forward from. nextImpl adds to it, backImpl removes from
     * it, start clears it, and getSummaryInformation reads it.
     */
    private final List<WizardPage> pathList = new ArrayList<WizardPage>();

    /**
     * The most recently added page; addPage links each new page after it.
     */
    private WizardPage tailPage = null;
    private WizardPage firstPage = null;

    private final WizardLayout pageLayout = new WizardLayout();
    private final FPanel pagePanel = new FPanel(pageLayout);
    private String wizardTitle;
    /**
     * Set only by finish and reset by start.
     */
    boolean finished;
    private Window window;
    private WizardPage currentPage;
    private final FButton backButton = new FButton(Resources.get("back"));
    private final FButton nextButton = new FButton(Resources.get("next"));
    private final FButton finishButton = new FButton(Resources.get("finish"));
    private final FButton cancelButton = new FButton(Resources.get("cancel"));
    private FButton helpButton = null;
    private boolean showHelp = false;
    private FOptionPane optionPane = null;

    /** Creates a new DialogPanel with the given title */
    WizardDialogPanel(String title, Window window, String finishLabel,
                      char finishMnemonic, boolean showHelp, boolean indentPage,
                      Color separatorColor) {
        super(new FGridBagLayout());
        this.showHelp = showHelp;
        this.window = window;
        // A null title becomes empty, so title formatting and the option pane never receive null.
        wizardTitle = title == null ? "" : title;

        if (showHelp) {
            helpButton = new FButton(Resources.get("help"));
            helpButton.setMnemonic(Resources.getMnemonic("helpButtonMnemonic"));
        }

        // With indentPage, three of the page area's spacing values become 10; without it they are
        // all 0.
        int indent = indentPage ? 10 : 0;

        add(pagePanel, FGridBagLayout.getSharedConstraints(0, 0, 4, 1, 1, 1,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, indent, indent,
                                    0, indent));
        add(createSeparator(separatorColor), FGridBagLayout
                 .getSharedConstraints(0, 1, 4, 1, 1, 0, GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL, 10,
                                           0, 0, 0));

        // The navigation buttons sit in their own panel, anchored EAST in row 2, while help is
        // anchored WEST in the same row, so help stands apart on the left.
        FPanel buttonPanel = new FPanel(false);
        buttonPanel.setLayout(new FGridBagLayout());
        buttonPanel.add(cancelButton, FGridBagLayout.getSharedConstraints(0, 0, 1,
                                           1, 0, 0, GridBagConstraints.EAST,
                                           GridBagConstraints.NONE, 10, 10, 10,
                                           10));
        buttonPanel.add(backButton, FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
                                        0, 0, GridBagConstraints.EAST,
                                        GridBagConstraints.NONE, 10, 10, 10, 0));
        buttonPanel.add(nextButton, FGridBagLayout.getSharedConstraints(2, 0, 1, 1,
                                        0, 0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, 10, 0, 10, 10));
        buttonPanel.add(finishButton, FGridBagLayout.getSharedConstraints(3, 0, 1,
                                           1, 0, 0, GridBagConstraints.CENTER,
                                           GridBagConstraints.NONE, 10, 10, 10,
                                           10));

        if (showHelp) {
            add(helpButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1, 0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, 10, 10, 10,
                                        10));
        }

        add(buttonPanel, FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1, 0,
                                    GridBagConstraints.EAST,
                                    GridBagConstraints.NONE, 0, 0, 0, 0));

        // Clicks call the same public methods that code can call, so both go through the same
        // checks by the page.
        backButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                back();
            }
        });
        nextButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                next();
            }
        });
        finishButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                finish();
            }
        });
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                cancel();
            }
        });
        if (showHelp) {
            helpButton.addActionListener(new java.awt.event.ActionListener() {

                public final void actionPerformed(java.awt.event.ActionEvent e) {
                    help();
                }
            });
        }
        nextButton.setMnemonic(Resources.getMnemonic("nextButtonMnemonic"));

        // A null finishLabel keeps the text from resources; otherwise the caller's label and
        // mnemonic replace it.
        if (finishLabel == null) {
            finishButton.setText(Resources.get("finish"));
            finishButton.setMnemonic(Resources.getMnemonic("finishButtonMnemonic"));
        } else {
            finishButton.setText(finishLabel);
            finishButton.setMnemonic(finishMnemonic);
        }

        backButton.setMnemonic(Resources.getMnemonic("backButtonMnemonic"));
    }

    /**
     * A given color yields a colored separator; null yields the default one.
     */
    private FSeparator createSeparator(Color separatorColor) {

        if (separatorColor != null) {
            return new FSeparator(true, separatorColor, 1);
        }

        return new FSeparator();
    }

    void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Listeners are stored as pairs of (class, listener), read here from the end, so the most
     * recently added listener is called first.
     */
    void actionPerformed(ActionEvent event) {
        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(event);
            }
        }
    }

    public WizardPage getWizardPage(String pageName) {
        return wizardHashMap.get(pageName);
    }

    /**
     * The page is added to the panel under its name so that setCurrentPage can show it by that
     * name. Example: adding A, B and C gives firstPage A, with A.next=B, B.back=A, B.next=C and
     * C.back=B.
     */
    public void addPage(WizardPage page, String name) {
        pagePanel.add(page, name);
        page.setWizard(this);
        page.wizardDialogPanel = this;
        wizardHashMap.put(name, page);
        page.setPageName(name);

        // Both fields are set by the first page added; removePage changes neither of them.
        if (firstPage == null) {
            firstPage = page;
        }

        if (tailPage == null) {
            tailPage = page;
        } else {
            page.back = tailPage;
            tailPage.next = page;
            tailPage = page;
        }
    }

    /**
     * Detaches the page from the panel and the wizard only; its map entry and next/back links
     * remain.
     */
    public void removePage(WizardPage page) {
        pagePanel.remove(page);
        page.setWizard(null);
        page.wizardDialogPanel = null;
    }

    /** Sets the name of the page which is shown after the given page, if
        that page exists.
        */
    public void setNextPageName(String page, String nextPage) {
        // An unknown page name does nothing; an unknown nextPage sets the page's next link to
        // null, which makes that page the last.
        WizardPage p = getWizardPage(page);

        if (p != null) {
            p.setNextPageName(nextPage);
        }
    }

    public void setPrevPageName(String page, String prevPage) {
        WizardPage p = getWizardPage(page);

        if (p != null) {
            p.setPrevPageName(prevPage);
        }
    }

    public WizardPage getCurrentPage() {
        return currentPage;
    }

    public WizardPage getFirstPage() {
        return firstPage;
    }

    public boolean isLastPage() {
        // Needs start to have run first, because currentPage is null until then.
        return currentPage.next == null;
    }

    /** Starts the wizard. NOTE: Should be always called before using this
        panel. */
    public void start() {

        // Counts the components in the page panel, so pages taken out by removePage are not
        // counted.
        if (pagePanel.getComponentCount() < 1) {
            throw new IllegalStateException("Cannot display wizard without pages.");
        }

        pageLayout.first(pagePanel);
        // Only the current page carries this panel as its change listener; nextImpl and backImpl
        // move that registration along with the page.
        setCurrentPage(firstPage);
        currentPage.addChangeListener(this);
        updateState(currentPage);
        // Resets the finished flag and the visited path so that a new run begins fresh.
        finished = false;
        pathList.clear();
    }

    /** Sets focus to default component. */
    public void setDefaultFocus() {

        if (currentPage != null) {

            // When the page does not take focus itself, focus and the default button go to Finish
            // on the last page, then to Next, then to Help; if none is enabled, focus is cleared.
            if (!currentPage.requestDefaultFocus()) {

                if ((currentPage.next == null) && finishButton.isEnabled()) {
                    finishButton.requestFocusInWindow();
                    setDefaultButton(finishButton);
                } else if (nextButton.isEnabled()) {
                    nextButton.requestFocusInWindow();
                    setDefaultButton(nextButton);
                } else if (showHelp && helpButton.isEnabled()) {
                    helpButton.requestFocusInWindow();
                    setDefaultButton(helpButton);
                } else {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager()
                                        .clearGlobalFocusOwner();
                    setDefaultButton(null);
                }
            } else {

                // The page kept focus, so only the default button is chosen, and here Next comes
                // before Finish.
                if (nextButton.isEnabled()) {
                    setDefaultButton(nextButton);
                } else if (finishButton.isEnabled()) {
                    setDefaultButton(finishButton);
                } else if (showHelp && helpButton.isEnabled()) {
                    setDefaultButton(helpButton);
                } else {
                    setDefaultButton(null);
                }
            }
        }
    }

    public boolean next() {

        // The page's own next() runs first and can veto; it runs even on the last page, where the
        // method then returns false.
        if (currentPage.next() && currentPage.next != null) {
            nextImpl();
            return true;
        }

        return false;
    }

    WizardPage nextImpl() {
        // Detaching the page being left means only the new current page's changes refresh the
        // buttons.
        currentPage.removeChangeListener(this);

        // The contains check keeps each page in the path at most once, even when the user visits
        // it again.
        if (!pathList.contains(currentPage)) {
            pathList.add(currentPage);
        }

        // Follows the link, which setNextPageName may have changed, not the order of addition.
        WizardPage next = currentPage.next;

        setCurrentPage(next);
        currentPage.addChangeListener(this);
        updateState(currentPage);
        setDefaultFocus();
        return currentPage;
    }

    public boolean back() {

        // The page's back() can veto, as in next.
        if (currentPage.back() && currentPage.back != null) {
            backImpl();
            return true;
        }

        return false;
    }

    void backImpl() {
        currentPage.removeChangeListener(this);

        WizardPage back = currentPage.back;

        // Removes the page being left, not the one returned to. Example: A to B to C gives path
        // [A,B]; going back to B keeps [A,B], with B current.
        pathList.remove(currentPage);
        setCurrentPage(back);
        currentPage.addChangeListener(this);
        updateState(currentPage);
        setDefaultFocus();
    }

    public void defaultAction() {

        // Checks only the page's flags, in the order finish, next, back; next and back still
        // refuse when no link exists.
        if (currentPage.isFinishEnabled()) {
            finish();
        } else if (currentPage.isNextEnabled()) {
            next();
        } else if (currentPage.isBackEnabled()) {
            back();
        }
    }

    private void updateState(Component pageComp) {
        // Callers always pass currentPage. The title event's command string is built from the
        // titleFormat resource using the wizard title and the page subtitle.
        WizardPage page = (WizardPage) pageComp;

        actionPerformed(new ActionEvent(this, CHANGE_TITLE_COMMAND,
                                        Resources.get("titleFormat",
                                                wizardTitle, page.getSubTitle())));

        // A text is replaced only when the page supplies one, so a null keeps the text left by the
        // previous page.
        if (page.getCancelButtonText() != null) {
            cancelButton.setText(page.getCancelButtonText());
            cancelButton.setMnemonic(page.getCancelButtonMnemonic());
        }

        if (page.getFinishButtonText() != null) {
            finishButton.setText(page.getFinishButtonText());
            finishButton.setMnemonic(page.getFinishButtonMnemonic());
        }

        if (page.getBackButtonText() != null) {
            backButton.setText(page.getBackButtonText());
            backButton.setMnemonic(page.getBackButtonMnemonic());
        }

        if (page.getNextButtonText() != null) {
            nextButton.setText(page.getNextButtonText());
            nextButton.setMnemonic(page.getNextButtonMnemonic());
        }

        cancelButton.setEnabled(page.isCancelEnabled());
        finishButton.setEnabled(page.isFinishEnabled());
        // Back and Next also need a link, so the first page's Back and the last page's Next stay
        // disabled whatever the page's flags say.
        backButton.setEnabled((currentPage.back != null) && page.isBackEnabled());
        nextButton.setEnabled((currentPage.next != null) && page.isNextEnabled());

        if (showHelp) {
            helpButton.setEnabled(currentPage.isHelp());
        }

        // When Next is disabled, the default button is left as it was.
        if (nextButton.isEnabled()) {
            setDefaultButton(nextButton);
        }
    }

    /* Invoked when the state of a page changes. */
    public void stateChanged(ChangeEvent event) {

        // The event source is ignored; before start nothing happens.
        if (currentPage != null) {
            updateState(currentPage);
        }
    }

    public void updateState() {
        stateChanged(null);
    }

    /**
     * canClose asks for confirmation when cancelling is enabled, then the page's cancel() may
     * still veto; only after both agree is CANCEL_COMMAND sent.
     */
    public void cancel() {

        if (canClose()) {

            if (currentPage.cancel()) {
                actionPerformed(new ActionEvent(this, CANCEL_COMMAND,
                                                "Cancel command"));
            }
        }
    }

    public void help() {
        actionPerformed(new ActionEvent(this, HELP_COMMAND, "Help command"));
    }

    boolean canClose() {
        return currentPage.canClose();
    }

    public void finish() {

        // finished reflects the latest attempt, and a successful finish sends the wizard title as
        // the command string.
        if (currentPage.finish()) {
            finished = true;
            actionPerformed(new ActionEvent(this, FINISH_COMMAND, wizardTitle));
        } else {
            finished = false;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public String getWizardTitle() {
        return wizardTitle;
    }

    public Window getWindow() {
        return window;
    }

    public FOptionPane getOptionPane() {

        // Created on first use, owned by the window and titled with the wizard title, then reused.
        if (optionPane == null) {
            optionPane = new FOptionPane(getWindow(), wizardTitle);
        }

        return optionPane;
    }

    private void setDefaultButton(FButton defaultButton) {

        // Dialogs and frames of the F types take the default button directly; any other window
        // falls back to this panel's root pane.
        if (window instanceof FDialog) {
            FDialog dialog = (FDialog) window;
            dialog.setDefaultButton(defaultButton);
        } else if (window instanceof FFrame) {
            FFrame frame = (FFrame) window;
            frame.setDefaultButton(defaultButton);
        } else {
            getRootPane().setDefaultButton(defaultButton);
        }
    }

    public String getSummaryInformation() {
        // Joins the non-null overviews of the visited pages in visit order, one per line. Example:
        // A "x", B null, C "y" gives "x\ny". The current page is included only if it is already in
        // the path.
        StringBuilder sb = new StringBuilder();
        for (WizardPage page : pathList) {
            String overview = page.getOverview();
            if (overview != null) {
                if (sb.length() > 0)
                    sb.append('\n');
                sb.append(overview);
            }
        }

        return sb.toString();
    }

    public void clear() {
        // Runs over the map's values, so the order is unspecified and a page replaced under its
        // name is skipped.
        for (WizardPage page : wizardHashMap.values()) {
            page.clear();
        }
    }

    public void dispose() {

        for (WizardPage page : wizardHashMap.values()) {
            page.dispose();
        }
    }

    private void setCurrentPage(WizardPage page) {
        // willBecomeCurrentPage runs while currentPage still holds the old page; becameCurrentPage
        // runs after the new page is shown.
        page.willBecomeCurrentPage();
        currentPage = page;
        pageLayout.show(pagePanel, currentPage.getPageName());
        page.becameCurrentPage();
    }
}
