/*
 * Base for the tool's wizard pages: it wraps page content with a banner and help text, and derives
 * the Next and Finish states from required fields. Pages register required fields through
 * createMark and register live fields through updateWizardWhenDocumentChanges. One shared document
 * listener then asks the wizard to re-query button states on every edit. Help, label and help-area
 * texts come from Resources, looked up for the class that CallTracker reports as the caller.
 */
package com.telteno.ritool.ui;

import com.telteno.common.awt.DocumentAdapter;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FTextArea;
import com.telteno.common.awt.RequiredFieldMark;
import com.telteno.common.awt.Wizard;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.CallTracker;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.Resources;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

class WizardPageBase extends WizardPage
{
    protected final PropertiesStore properties;
    private final List<RequiredFieldMark> requiredFieldMarks = new ArrayList<RequiredFieldMark>();
    /**
     * One listener instance is shared by every registered text field.
     */
    private final DocumentListener wizardUpdaterOnTextEdit;

    WizardPageBase(String subTitle, PropertiesStore properties)
    {
        super(subTitle);
        this.properties = properties;
        wizardUpdaterOnTextEdit = new DocumentAdapter()
        {
            @Override
            protected void documentChanged(DocumentEvent e)
            {
                updateWizardState();
            }
        };
        setLayout(new BorderLayout());
    }

    protected void addPagePanel(JComponent panel)
    {
        // WizardPagePanel leaves the help row out when this text is null or empty.
        add(new WizardPagePanel(Resources.get(CallTracker.getCallerClass(), "help", false), panel),
                BorderLayout.CENTER);
    }

    protected RequiredFieldMark createMark(String name, final JTextComponent textComponent)
    {
        // The mark is named after the resource id, e.g. installerPathField gives
        // installerPathFieldMark, and is kept for allRequiredFieldsAreFilled.
        RequiredFieldMark fieldMark = new RequiredFieldMark(textComponent, name + "Mark");
        requiredFieldMarks.add(fieldMark);
        return fieldMark;
    }

    protected FLabel createLabel(String resourceId, JComponent textField)
    {
        FLabel label = new FLabel();
        Resources.setTextAndMnemonic(CallTracker.getCallerClass(), label, textField, resourceId);
        return label;
    }

    protected FTextArea createHelpLabel(String resourceId)
    {
        FTextArea helpLabel = new FTextArea(Resources.get(CallTracker.getCallerClass(), resourceId));
        helpLabel.setEditable(false);
        helpLabel.setLineWrap(true);
        helpLabel.setWrapStyleWord(true);
        return helpLabel;
    }


    @Override
    public boolean isNextEnabled()
    {
        return allRequiredFieldsAreFilled();
    }

    @Override
    public boolean isFinishEnabled()
    {
        return allRequiredFieldsAreFilled() && super.isFinishEnabled();
    }

    /**
     * Disabled fields are skipped, so a required field that is switched off never blocks the
     * buttons. With no marks the result is true.
     */
    protected boolean allRequiredFieldsAreFilled()
    {
        for (RequiredFieldMark fieldMark : requiredFieldMarks)
        {
            if (fieldMark.getField().isEnabled() && !fieldMark.isFilled())
                return false;
        }
        return true;
    }

    protected void updateWizardWhenDocumentChanges(JTextComponent textComponent)
    {
        textComponent.getDocument().addDocumentListener(wizardUpdaterOnTextEdit);
    }

    protected void updateWizardState()
    {
        // The wizard is null until the page belongs to one, so early edits are ignored.
        Wizard wizard = getWizard();
        if (wizard != null)
            wizard.updateState();
    }
}
