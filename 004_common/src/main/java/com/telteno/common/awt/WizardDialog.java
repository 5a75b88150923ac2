package com.telteno.common.awt;

import com.telteno.common.lang.AssertionUtils;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WizardDialog extends FDialog implements Wizard, ActionListener, Closable {

	private WizardDialogPanel wizardDialogPanel = null;

	/**
	 * Defaults to an indented page, no separator colour, no help button, and no custom finish
	 * label.
	 */
	public WizardDialog(Window parent, String title) {
		this(parent, title, true, null);
	}

	public WizardDialog(Window parent, String title, boolean indentPage, Color separatorColor) {
		// A null finish label and a zero mnemonic are passed on to the panel unchanged.
		this(parent, title, null, (char) 0, false, indentPage, separatorColor);
	}

	public WizardDialog(Window parent, String title, boolean showHelp) {
		this(parent, title, null, (char) 0, showHelp, false, null);
	}

	public WizardDialog(Window parent, String title, String finishLabel, char finishMnemonic, boolean showHelp, boolean indentPage, Color separatorColor) {
		// The dialog is document-modal: it blocks its parent window's document but not unrelated
		// top-level windows.
		super (parent, title, Dialog.ModalityType.DOCUMENT_MODAL, false);
		init(title, finishLabel, finishMnemonic, showHelp, indentPage, separatorColor);
	}

	private void init(String title, String finishLabel, char finishMnemonic, boolean showHelp, boolean indentPage, Color separatorColor) {
		// The panel receives this dialog as its wizard, so its navigation calls reach back into
		// the Wizard methods here.
		wizardDialogPanel = new WizardDialogPanel(title, this, finishLabel, finishMnemonic, showHelp, indentPage, separatorColor);
		wizardDialogPanel.addActionListener(this);

		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				setDefaultFocus();
			}

			// Closing the window is routed through cancel rather than disposing directly, so the
			// panel decides how a cancel is handled.
			public void windowClosing(WindowEvent e) {
				WizardDialog.this.cancel();
			}
		});

		getContentPane().add(wizardDialogPanel);
	}

	public void actionPerformed(ActionEvent event) {
		// Events from any other source are ignored.
		if (event.getSource() ==wizardDialogPanel) {
			// event ids sent by the wizard panel
			switch (event.getID()) {
				case WizardDialogPanel.CANCEL_COMMAND:
					// The panel reports events through the action ID, not through the command.
					// CHANGE_TITLE_COMMAND carries the new title as the action command.
					wizardDialogPanel.finished = false;
					dispose();
					break;
				case WizardDialogPanel.FINISH_COMMAND:
					finish();
					break;
				case WizardDialogPanel.CHANGE_TITLE_COMMAND:
					setTitle(event.getActionCommand());
					break;
				case WizardDialogPanel.HELP_COMMAND:
					help();
					break;
				default:
					// Any event ID that is not one of the four panel commands is treated as a
					// programming error.
					throw new RuntimeException("unknown event: " + event);
			}
		}
	}

	private void help() {
		WizardPage page = wizardDialogPanel.getCurrentPage();

		// With no current page, a help request does nothing.
		if (page != null) {
			page.help();
		}

	}

	public void addPage(WizardPage page, String name) {
		// A null page is rejected here before it reaches the panel.
		AssertionUtils.checkParamIsNotNull(page);

        wizardDialogPanel.addPage(page, name);
	}

	public void removePage(WizardPage page) {
		AssertionUtils.checkParamIsNotNull(page);

        wizardDialogPanel.removePage(page);
	}

    public void setNextPageName(String page, String nextPage) {
        wizardDialogPanel.setNextPageName(page, nextPage);
	}

    public void setPrevPageName(String page, String prevPage) {
        wizardDialogPanel.setPrevPageName(page, prevPage);
    }

	public WizardPage getCurrentPage() {
		return wizardDialogPanel.getCurrentPage();
	}

	public WizardPage getFirstPage() {
		return wizardDialogPanel.getFirstPage();
	}

	public boolean isLastPage() {
		return wizardDialogPanel.isLastPage();
	}

	public WizardPage getWizardPage(String pageName) {
		return wizardDialogPanel.getWizardPage(pageName);
	}

	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();

		// Enforces a minimum height of 400 and leaves the width alone; for example, a packed size
		// of 500x320 becomes 500x400.
		if (size.height < 400) {
			size.height = 400;
		}

		return size;
	}

	public void start() {
        // The panel is started before pack, so the packed size reflects the panel in its started
        // state.
        wizardDialogPanel.start();
		pack();
		show();
	}

	public boolean isFinished() {
		return wizardDialogPanel.finished;
	}

	protected void setFinished(boolean finished) {
		wizardDialogPanel.finished = finished;
	}

	public void setDefaultFocus() {
		wizardDialogPanel.setDefaultFocus();
	}

	public final boolean next() {
		return wizardDialogPanel.next();
	}

	public final boolean back() {
		return wizardDialogPanel.back();
	}

	public final void defaultAction() {
		wizardDialogPanel.defaultAction();
	}

	public final void updateState() {
		wizardDialogPanel.updateState();
	}

	public void cancel() {
		wizardDialogPanel.cancel();
	}
    /**
     * @return must return true, if window can be closed using escape
     * @see Closable#canClose
     */
    public boolean canClose() {
		return wizardDialogPanel.canClose();
    }

	public void finish() {
		// The flag is set before disposing, so isFinished returns true once the dialog is gone.
		wizardDialogPanel.finished = true;
		dispose();
	}

	public String getWizardTitle() {
		return getTitle();
	}

	public Window getWindow() {
		return this;
	}

	public FOptionPane getOptionPane() {
		return wizardDialogPanel.getOptionPane();
	}

	public String getSummaryInformation() {
		return wizardDialogPanel.getSummaryInformation();
	}

	public void clear() {
		wizardDialogPanel.clear();
	}

	public void dispose() {
        // The panel is disposed first, then the window itself.
        wizardDialogPanel.dispose();
		super.dispose();
	}
}
