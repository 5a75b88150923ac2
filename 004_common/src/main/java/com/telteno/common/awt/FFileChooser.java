package com.telteno.common.awt;

import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.AssertionUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.Resources;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * File chooser that appends the active filter's default extension to the result and offers a
 * ready-made modal choose dialog that remembers the last directory.
 */
public class FFileChooser extends JFileChooser {
	static {
		UiUtils.installUiPatches();
	}

	public FFileChooser() {
	}

	public FFileChooser(String currentDirectoryPath) {
		super(currentDirectoryPath);
	}

	public FFileChooser(File currentDirectory) {
		super(currentDirectory);
	}

	public FFileChooser(FileSystemView fsv) {
		super(fsv);
	}

	public FFileChooser(File currentDirectory, FileSystemView fsv) {
		super(currentDirectory, fsv);
	}

	public FFileChooser(String currentDirectoryPath, FileSystemView fsv) {
		super(currentDirectoryPath, fsv);
	}

	/**
	 * Returns the selected file. <p> Within this method's body, JFileChooser's
	 * getSelectedFile is called and then if needed an extension is added to the
	 * selected file. The original(i.e. before an extension is added) path of the
	 * selected file is kept unchanged so as not to affect the current selection
	 * state.
	 */
	public File getSelectedFile() {
		return addExtensionIfNeeded(super.getSelectedFile());
	}

	public File[] getSelectedFiles() {
		// Relative names, as typed by the user, are resolved against the current directory before
		// the extension is added.
		File currentDirectory = getCurrentDirectory();
		File[] selectedFiles = super.getSelectedFiles();
		for (int i = 0; i < selectedFiles.length; i++) {
			if (!selectedFiles[i].isAbsolute()) {
				selectedFiles[i] = new File(currentDirectory, selectedFiles[i].getPath());
			}
			selectedFiles[i] = addExtensionIfNeeded(selectedFiles[i]);
		}
		return selectedFiles;
	}

	private File addExtensionIfNeeded(File file) {
		if (file != null) {
			FileFilter filter = getFileFilter();
			// The extension is only added when the filter is an ExtensionFileFilter and rejects
			// the name, e.g. "report" becomes "report" plus the filter's default extension, while
			// a name it accepts is left as is.
			if (filter instanceof ExtensionFileFilter && !filter.accept(file)) {
				file = new File(file.getPath() + ((ExtensionFileFilter) filter).getDefaultExtension());
			}
		}
		return file;
	}

	public List<File> getSelectedFilesList() {
		List<File> selectedFiles;
		// In single-selection mode the list has one element, which is null after cancel.
		if (isMultiSelectionEnabled()) {
			selectedFiles = Arrays.asList(getSelectedFiles());
		} else {
			selectedFiles = Collections.singletonList(getSelectedFile());
		}
		return selectedFiles;
	}

	/**
	 * Handler interface for final processing of selected files.
	 * @see #choose(Window, String, int, int, boolean, String, char, String, boolean, List, PropertiesStore, String, String, List, ApproveActionHandler)
	 */
	public interface ApproveActionHandler {
		/**
		 * E.g. it can show a confirm dialog etc.
		 */
		boolean approved(Window parentWindow, FFileChooser fileChooser);
	}

	public static final List<File> NO_SELECTED_FILES = Collections.emptyList();

	/**
	 * Shows a modal dialog which contains a file chooser. Dialog can be both for
	 * opening and saving files, depending on dialogType argument. The last
	 * directory is saved into propertiesStore under lastDirPropName and restored
	 * when choose() is called again with the same property name. Has a
	 * checkSelectedFiles() custom processing (see it's docs for details).
	 *
	 * @param parent parent window for modal dialog [mandatory]
	 * @param title dialog title [mandatory]
	 * @param dialogType see JFileChooser.setDialogType() [mandatory]
	 * @param fileSelectionMode see JFileChooser.setFileSelectionMode()
	 *        [mandatory]
	 * @param multiSelectionEnabled whether files can be multiselected; set via
	 *        setMultiSelectionEnabled()
	 * @param approveButtonText text to use for approve button [mandatory]
	 * @param approveButtonMnemonic approve button's mnemonic
	 * @param approveButtonToolTipText approve button's tooltip
	 * @param acceptAllFileFilterUsed whether user can select all files
	 *        explicitly
	 * @param fileFilters more restrictive filters the user can select from
	 *        [mandatory]
	 * @param propertiesStore properties to store settings in [mandatory]
	 * @param lastDirPropName property name to use for last selected folder
	 *        [mandatory]
	 * @param lastDirFallbackPropName fallback property name to use for last
	 *        selected folder (if last dir not found); null if not needed
	 * @param selectedFiles initially selected files (can be empty)
	 * @return the file chooser for user to check selected files etc. can never
	 *         return null (if user chooses to cancel the returned file chooser
	 *         gets null as selected file(s))
	 */
	public static FFileChooser choose(
		Window parent,
		String title,
		final int dialogType,
		int fileSelectionMode,
		boolean multiSelectionEnabled,
		String approveButtonText,
		char approveButtonMnemonic,
		String approveButtonToolTipText,
		boolean acceptAllFileFilterUsed,
		List<? extends FileFilter> fileFilters,
		PropertiesStore propertiesStore,
		final String lastDirPropName,
		String lastDirFallbackPropName,
		List<File> selectedFiles) {
		return choose(
			parent, title, dialogType, fileSelectionMode, multiSelectionEnabled,
			approveButtonText, approveButtonMnemonic, approveButtonToolTipText, acceptAllFileFilterUsed, fileFilters,
			propertiesStore, lastDirPropName, lastDirFallbackPropName, selectedFiles,
			new ApproveActionHandler() {
				public boolean approved(Window parentWindow, FFileChooser fileChooser) {
					return fileChooser.checkSelectedFiles();
				}
			}
		);
	}

	/**
	 * Same as the 14-args variant, but controls via last call handler
	 * @param approveActionHandler handler to use to finally process user's
	 *        selected files
	 */
	public static FFileChooser choose(
		Window parent,
		String title,
		final int dialogType,
		int fileSelectionMode,
		boolean multiSelectionEnabled,
		String approveButtonText,
		char approveButtonMnemonic,
		String approveButtonToolTipText,
		boolean acceptAllFileFilterUsed,
		List<? extends FileFilter> fileFilters,
		final PropertiesStore propertiesStore,
		final String lastDirPropName,
		String lastDirFallbackPropName,
		List<File> selectedFiles,
		final ApproveActionHandler approveActionHandler) {
		AssertionUtils.checkParamIsNotNull(parent);
		AssertionUtils.checkParamIsNotNull(title);
		AssertionUtils.checkParamIsNotNull(approveButtonText);
		AssertionUtils.checkParamIsNotNull(fileFilters);
		AssertionUtils.checkParamIsNotNull(propertiesStore);
		AssertionUtils.checkParamIsNotNull(lastDirPropName);
		AssertionUtils.checkParamIsNotNull(selectedFiles);
		AssertionUtils.checkParamIsNotNull(approveActionHandler);
		final FFileChooser fileChooser = new FFileChooser();
		// The message box uses the same title as the dialog.
		fileChooser.messageBoxOptionPane.setTitle(title);
		fileChooser.setMultiSelectionEnabled(multiSelectionEnabled);
		fileChooser.setDialogType(dialogType);
		fileChooser.setApproveButtonText(approveButtonText);
		fileChooser.setApproveButtonMnemonic(approveButtonMnemonic);
		fileChooser.setApproveButtonToolTipText(approveButtonToolTipText);
		fileChooser.setAcceptAllFileFilterUsed(acceptAllFileFilterUsed);

		for (FileFilter fileFilter : fileFilters)
			fileChooser.addChoosableFileFilter(fileFilter);

		// Set after the filters are added and before the directory and selection, which depend on
		// it.
		fileChooser.setFileSelectionMode(fileSelectionMode);
		initCurrentDirectory(fileChooser, propertiesStore, lastDirPropName, lastDirFallbackPropName);
		initSelectedFiles(fileChooser, selectedFiles);
		final FDialog chooserDialog = new FDialog(parent, title);
		chooserDialog.setContentPane(fileChooser);
		chooserDialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				// Closing the window counts as cancel, so both selections are cleared.
				fileChooser.setSelectedFile(null);
				fileChooser.setSelectedFiles(null);
			}
		});
		fileChooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (event.getActionCommand().equals(JFileChooser.APPROVE_SELECTION)) {
					// handled later on the event queue, outside of this
					// ActionEvent's processing
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							if (approveActionHandler.approved(chooserDialog, fileChooser)) {
								File currentDir = fileChooser.getCurrentDirectory();
								if (currentDir != null) {
									// The last directory is stored only on approval, never on
									// cancel.
									propertiesStore.setProperty(lastDirPropName, currentDir.getAbsolutePath());
								}
								chooserDialog.dispose();
							}
						}
					});
				} else if (event.getActionCommand().equals(JFileChooser.CANCEL_SELECTION)) {
					// Both selections are cleared so callers see null for a cancelled dialog.
					fileChooser.setSelectedFile(null);
					fileChooser.setSelectedFiles(null);
					chooserDialog.dispose();
				}
			}
		});
		chooserDialog.pack();
		// Modal, so choose returns only after one of the dispose calls above.
		chooserDialog.setVisible(true); // blocks until the dialog is disposed
		return fileChooser;
	}

	private static void initCurrentDirectory(
		FFileChooser fileChooser,
		PropertiesStore propertiesStore,
		String lastDirPropName,
		String lastDirFallbackPropName) {
		String lastDir;
		if (lastDirFallbackPropName != null) {
			// The fallback property is used only when the main one is unset.
			lastDir = propertiesStore.getProperty(lastDirPropName, propertiesStore.getProperty(lastDirFallbackPropName));
		} else {
			lastDir = propertiesStore.getProperty(lastDirPropName);
		}

		File dir;
		// An empty, unset or no longer existing directory falls back to the working directory.
		if (StringUtils.isNullOrEmpty(lastDir) || !IOUtils.isDirectory(lastDir))
			dir = new File(System.getProperty("user.dir"));
		else {
			dir = new File(lastDir);
		}
		fileChooser.setCurrentDirectory(dir);
	}

	private static void initSelectedFiles(FFileChooser fileChooser, List<File> selectedFiles) {
		File[] selectedFilesArray = new File[selectedFiles.size()];
		int i = 0;
		for (File file : selectedFiles) {
			if (!file.isAbsolute()) {
				// Resolved against the directory just set by initCurrentDirectory, so it must run
				// first.
				file = new File(fileChooser.getCurrentDirectory(), file.getPath());
			}
			selectedFilesArray[i++] = file;
		}
		fileChooser.setSelectedFiles(selectedFilesArray);
	}

	/**
	 * @return for open dialogs true if all selected files exist, for save
	 *         dialogs true if none exists or user approved to overwrite
	 */
	private boolean checkSelectedFiles() {
		if (getDialogType() == JFileChooser.OPEN_DIALOG) {
			return ensureSelectedFilesExist();
		}
		else if (getDialogType() == JFileChooser.SAVE_DIALOG) {
			return ensureSelectedFilesCanBeOverwritten();
		}
		else {
			// Custom dialog types are always approved.
			return true;
		}
	}

	private boolean ensureSelectedFilesExist() {
		for (File file : getSelectedFilesList()) {
			if (!file.exists()) {
				// Stops at the first missing file and reports only that one.
				messageBoxOptionPane.showErrorMessage(Resources.get("fileDoesNotExist", file.getAbsolutePath()));
				return false;
			}
		}
		return true;
	}

	private boolean ensureSelectedFilesCanBeOverwritten() {
		for (File file : getSelectedFilesList()) {
			// Any declined overwrite rejects the whole selection; files that do not exist need no
			// confirmation.
			if (file.exists() && !messageBoxOptionPane.userConfirmed(Resources.get("overwrite?", file.getAbsolutePath()))) {
				return false;
			}
		}
		return true;
	}

	private final FOptionPane messageBoxOptionPane = new FOptionPane(this, null);
}
