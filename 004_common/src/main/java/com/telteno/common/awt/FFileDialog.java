/*
 * File dialog that, on Linux, shows a Swing FFileChooser in place of the native AWT dialog and
 * copies the result back into the AWT directory and file properties; on other systems it uses the
 * native show.
 */
package com.telteno.common.awt;

import com.telteno.common.util.Resources;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;

public class FFileDialog extends FileDialog {
	static {
		UiUtils.installUiPatches();
	}

	/**
	 * Returns the component itself or its nearest ancestor that is a Frame or
	 * a Dialog; null if there is none.
	 */
	private static Window getDialogOrFrameFor(Component parentComponent) {
		if (parentComponent instanceof Frame || parentComponent instanceof Dialog) {
			return (Window) parentComponent;
		} else {
			Container p = parentComponent.getParent();
			while (p != null && !(p instanceof Frame) && !(p instanceof Dialog)) {
				p = p.getParent();
			}
			return (Window)p;
		}
	}

	public static FFileDialog getInstance(Component parent) {
		return getInstance(parent, "");
	}

	public static FFileDialog getInstance(Component parent, String title) {
		return getInstance(parent, title, FileDialog.LOAD);
	}

	public static FFileDialog getInstance(Component parent, String title, int mode) {
		Window dialogOrFrame = getDialogOrFrameFor(parent);
		FFileDialog fileDialog;
		// Any owner that is not a Dialog, including null when no Frame or Dialog ancestor exists,
		// goes to the Frame constructor.
		if (dialogOrFrame instanceof Dialog) {
			fileDialog = new FFileDialog((Dialog)dialogOrFrame, title, mode);
		}
		else {
			fileDialog = new FFileDialog((Frame)dialogOrFrame, title, mode);
		}
		return fileDialog;
	}

	protected FFileDialog(Dialog parent, String title, int mode) {
		super(parent, title, mode);
		// The option pane shares the owner and title and is used to confirm replacing an existing
		// file.
		optionPane = new FOptionPane(parent, title);
	}

	protected FFileDialog(Frame parent, String title, int mode) {
		super(parent, title, mode);
		optionPane = new FOptionPane(parent, title);
	}

	public void show() {
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.contains("linux")) {
			boolean ok;
			FFileChooser chooser;
			// Each round opens a new chooser at getDirectory(), which is updated only after the
			// loop, so a declined replace restarts from the original directory and the originally
			// preselected file.
			do {
				chooser = new FFileChooser(getDirectory());
				switch (getMode()) {
					case FileDialog.LOAD:
						chooser.setDialogType(JFileChooser.OPEN_DIALOG);
						break;
					case FileDialog.SAVE:
						chooser.setDialogType(JFileChooser.SAVE_DIALOG);
						break;
				}
				chooser.setDialogTitle(getTitle());

				String selectedFile = getFile();
				chooser.setSelectedFile(selectedFile != null ? new File(selectedFile) : null);
				// A null approve text keeps the chooser's default button text for its dialog type.
				ok = chooser.showDialog(getParent(), null) == JFileChooser.APPROVE_OPTION;
			}
			// Repeats only for an approved save onto an existing file that the user declines to
			// replace.
			while ( ok && getMode() == SAVE && chooser.getSelectedFile().exists()
					&& !optionPane.userConfirmed(Resources.get("replace?", chooser.getSelectedFile())) );
			// The stored directory always ends with a separator; a cancelled dialog still updates
			// the directory but sets the file to null.
			String dir = chooser.getCurrentDirectory().toString();
			if (!dir.endsWith(File.separator)) {
				dir += File.separatorChar;
			}
			setDirectory(dir);
			if (ok) {
				setFile(chooser.getSelectedFile().getName());
			}
			else {
				setFile(null);
			}
		}
		else {
			super.show();
		}
	}

	private final FOptionPane optionPane;
}
