/*
 * Wizard page where the user picks an installer executable and supplies its arguments. Every edit
 * of the path re-runs updateInstallerArgsEditor, which tries to open the file as a
 * ConfigurableSoftwareInstaller. If that yields an InstallerArguments, its editor component
 * replaces the plain text field in the arguments panel. Otherwise the plain field is shown,
 * enabled only when the path names an existing file. A non-null installerArguments marks a custom
 * editor as active, and disposeConfigurableInstaller clears it together with
 * configurableInstaller. next and getInstallerArguments then read whichever editor is active.
 */
package com.telteno.ritool.ui;

import com.telteno.common.awt.BrowseButton;
import com.telteno.common.awt.DocumentAdapter;
import com.telteno.common.awt.ExtensionFileFilter;
import com.telteno.common.awt.FFileChooser;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.Resources;
import com.telteno.dapi.DeploymentEnvironment;
import com.telteno.dapi.InstallerArguments;
import com.telteno.dapi.InstallerArgumentsException;
import com.telteno.dapi.InstallerConfigurator;
import com.telteno.ritool.configure.ConfigurableSoftwareInstaller;
import com.telteno.ritool.configure.InvalidInstallerException;
import com.telteno.ritool.customizations.Customizations;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.LinearGradientPaint;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;

final class SoftwareInstallerPage extends WizardPageBase
{
    /**
     * Limits the browse dialog to .exe files.
     */
    private static final ExtensionFileFilter EXE_FILE_FILTER =
        new ExtensionFileFilter(Resources.get("exeFiles"), new String[]{".exe"});

    private FTextField installerPathField = new FTextField(40, -1, "installerPathField");
    private FTextField installerArgsField = new FTextField(40, -1, "defaultEditor.installerArgsField");
    private FPanel argumentsEditorPanel;
    private FPanel defaultArgumentsEditor;
    /**
     * Set by getInstallerArgumentsIfAny and closed and cleared by disposeConfigurableInstaller.
     */
    private ConfigurableSoftwareInstaller configurableInstaller = null;
    /**
     * Null means the plain text-field editor is in use; see isDefaultArgsEditor.
     */
    private InstallerArguments installerArguments;
    private final Locale supportedResourceLocale;

    SoftwareInstallerPage(PropertiesStore properties, Locale supportedResourceLocale)
    {
        super(Resources.get("title"), properties);
        this.supportedResourceLocale = supportedResourceLocale;
        addPagePanel(createPageUi());
        // Runs after the UI exists because it swaps content in argumentsEditorPanel. The path
        // starts empty, so the file is not found and the plain field starts disabled.
        updateInstallerArgsEditor();
    }

    FPanel createPageUi()
    {
        installerPathField.setMinimumSize(installerPathField.getPreferredSize());
        // Two listeners react to each edit: one refreshes the wizard buttons, the other rebuilds
        // the arguments editor for the new path.
        updateWizardWhenDocumentChanges(installerPathField);
        installerPathField.getDocument().addDocumentListener(new DocumentAdapter()
        {
            @Override
            protected void documentChanged(DocumentEvent event)
            {
                updateInstallerArgsEditor();
            }
        });

        BrowseButton browsePackageButton = new BrowseButton("browseInstallerButton");
        browsePackageButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Preselects the current path when the field is not empty.
                FFileChooser chooser = FFileChooser.choose(
                        getWizard().getWindow(),
                        Resources.get("browseInstallerDialog.title"),
                        0,
                        0,
                        false,
                        Resources.get("okButton"),
                        Resources.getMnemonic("okButton.mnemonic"),
                        null,
                        false,
                        Arrays.asList(EXE_FILE_FILTER),
                        properties,
                        "ritool.softwareInstallerPath",
                        null,
                        StringUtils.isNullOrEmpty(installerPathField.getText()) ?
                                FFileChooser.NO_SELECTED_FILES :
                                Arrays.asList(new File(installerPathField.getText())));
                File selectedFile = chooser.getSelectedFile();
                // Cancelling leaves the path unchanged; setting the text fires both document
                // listeners.
                if (selectedFile != null) installerPathField.setText(selectedFile.getPath());
            }
        });

        FPanel panel = new FPanel(new FGridBagLayout());

        FPanel installerPanel = new FPanel(new FGridBagLayout());
        // Row layout: label, path field taking the spare width, required mark, then browse button.
        installerPanel.add(
                createLabel("installerPathField", installerPathField),
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
        installerPanel.add(
                installerPathField,
                FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0, 5, 0, 0));
        // Registers the path field as required, so Next stays disabled while it is empty.
        installerPanel.add(
                createMark("installerPathField", installerPathField),
                FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 2, 0, 0));
        installerPanel.add(
                browsePackageButton,
                FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 5, 0, 0));
        panel.add(installerPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));

        // Holds exactly one editor at a time, swapped by setArgumentsEditor, and scrolls when a
        // custom editor is large.
        argumentsEditorPanel = new FPanel(new FGridBagLayout());
        argumentsEditorPanel.setBorder(
                new FTitledBorder(10, new FTitledBorder.StylishRenderer(Resources.get("argumentsPanel.title"), null, null,
                        new LinearGradientPaint(0.0F, 0.0F, 523.0F, 0.0F, new float[]{0.0F, 0.5F, 1.0F},
                                new Color[]{Customizations.getHeaderColor(), Customizations.getHeaderColor().brighter(),
                                        Customizations.getHeaderColor().brighter()}))));
        panel.add(
                new FScrollPane(argumentsEditorPanel),
                FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 10, 0, 0, 0));

        defaultArgumentsEditor = new FPanel(new FGridBagLayout());
        defaultArgumentsEditor.setName("defaultEditor");
        defaultArgumentsEditor.add(
                createLabel("installerCommandLineField", installerArgsField),
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
        defaultArgumentsEditor.add(
                installerArgsField,
                FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 0, 5, 0, 0));
        // This filler takes all spare height, keeping the label and field at the top.
        defaultArgumentsEditor.add(
                new FPanel(),
                FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, 0, 0));
        setArgumentsEditor(defaultArgumentsEditor);

        return panel;
    }

    /**
     * There are five cases. In default mode, a missing file disables the field, and an existing
     * file gets a custom editor if it provides one, otherwise the field is enabled. In custom
     * mode, a missing file disposes the installer and restores the disabled plain field. A
     * different existing file disposes and retries. The same file keeps the current editor and
     * what the user entered. While a path is being typed letter by letter, the field stays
     * disabled until the text names a real file.
     */
    private void updateInstallerArgsEditor()
    {
        final File installerFile = new File(getInstaller());
        if (isDefaultArgsEditor())
        {
            if (!installerFile.isFile())
                setDefaultArgEditorEnable(false);
            else
            {
                installerArguments = getInstallerArgumentsIfAny(installerFile);
                if (installerArguments != null)
                    setArgumentsEditor(installerArguments.getEditorComponent());
                else
                    setDefaultArgEditorEnable(true);
            }
        }
        else
        {
            // no installer file
            if (!installerFile.isFile())
            {
                disposeConfigurableInstaller();
                setArgumentsEditor(defaultArgumentsEditor);
                setDefaultArgEditorEnable(false);
            }
            else if (!installerFile.equals(configurableInstaller.getInstallerFile()))
            {
                // Must close the old installer first, because getInstallerArgumentsIfAny
                // overwrites configurableInstaller.
                disposeConfigurableInstaller();
                // A new installer selected
                installerArguments = getInstallerArgumentsIfAny(installerFile);
                if (installerArguments != null)
                    setArgumentsEditor(installerArguments.getEditorComponent());
                else
                {
                    setArgumentsEditor(defaultArgumentsEditor);
                    setDefaultArgEditorEnable(true);
                }
            }
        }
    }

    /**
     * Leaves installerArguments null, which switches isDefaultArgsEditor back to true.
     */
    private void disposeConfigurableInstaller()
    {
        IOUtils.closeSilently(configurableInstaller);
        configurableInstaller = null;
        installerArguments = null;
    }

    private boolean isDefaultArgsEditor()
    {
        return (this.installerArguments == null);
    }

    private void setDefaultArgEditorEnable(boolean enable)
    {
        this.installerArgsField.setEnabled(enable);
    }

    /**
     * Opens the file and asks its configurator for an arguments object. The environment it gets
     * answers only the locale; its other methods throw UnsupportedOperationException, which is not
     * caught here. Each of the three caught failures releases the installer and returns null, so
     * the caller falls back to the plain field.
     */
    InstallerArguments getInstallerArgumentsIfAny(File installerFile)
    {
        // DeploymentEnvironment properties needs to be implemented if requested
        try
        {
            this.configurableInstaller = new ConfigurableSoftwareInstaller(installerFile);
            InstallerConfigurator installerConfigurator = this.configurableInstaller.getInstallerConfigurator();
            return installerConfigurator.createInstallerArguments(
                    new DeploymentEnvironment()
                    {
                        public Locale getSupportedResourceLocale()
                        {
                            return supportedResourceLocale;
                        }

                        public Window getParentWindow()
                        {
                            throw new UnsupportedOperationException();
                        }

                        public String getProperty(String name)
                        {
                            throw new UnsupportedOperationException();
                        }

                        public void setProperty(String name, String value)
                        {
                            throw new UnsupportedOperationException();
                        }
                    },
                    configurableInstaller,
                    ""
            );
        }
        catch (InvalidInstallerException ex)
        {
            disposeConfigurableInstaller();
            return null;
        }
        catch (IOException ex)
        {
            disposeConfigurableInstaller();
            return null;
        }
        catch (InstallerArgumentsException ex)
        {
            disposeConfigurableInstaller();
            return null;
        }
    }

    /**
     * revalidate and repaint are needed because the child is replaced after the panel may already
     * be on screen.
     */
    private void setArgumentsEditor(JComponent argsEditor)
    {
        argumentsEditorPanel.removeAll();
        argumentsEditorPanel.add(argsEditor, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 5, 0, 0, 0));
        argumentsEditorPanel.revalidate();
        argumentsEditorPanel.repaint();
    }

    @Override
    public boolean next()
    {
        File installerFile = new File(getInstaller());
        // Returning false keeps the wizard on this page; the message shows the absolute path that
        // was checked.
        if (!installerFile.isFile())
        {
            getWizard().getOptionPane().showErrorMessage(Resources.get("installerNotFound", installerFile.getAbsolutePath()));
            return false;
        }
        try
        {
            // Fetching the composed command line here to validate the arguments.
            // The result is not needed, only InstallerArgumentsException.
            if (!isDefaultArgsEditor())
                installerArguments.composeCommandLine();
            return true;
        }
        catch (InstallerArgumentsException ex)
        {
            getWizard().getOptionPane().showErrorMessage(Resources.get("invalidArgumentsError", ex));
            return false;
        }
    }

    public String getInstaller()
    {
        return installerPathField.getText();
    }

    /**
     * In default mode returns the trimmed text, so "  /S  " gives "/S". Otherwise it composes the
     * custom editor's values, which may throw.
     */
    public String getInstallerArguments() throws InstallerArgumentsException
    {
        if (isDefaultArgsEditor())
            return installerArgsField.getText().trim();
        return installerArguments.composeCommandLine();
    }

    @Override
    public void dispose()
    {
        // Closes the installer and drops the editor components when the page is torn down.
        disposeConfigurableInstaller();
        argumentsEditorPanel.removeAll();
    }
}
