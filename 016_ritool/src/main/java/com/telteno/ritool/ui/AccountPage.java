/*
 * Two radio buttons in one ButtonGroup select the account, with the current account chosen at
 * start. A shared listener calls updateFields on each choice, which enables the user name and
 * password fields only for the other account and refreshes the wizard. Callers read the choice
 * through the getters, which return null for the current account, so the stored text only matters
 * while the other account is selected.
 */
package com.telteno.ritool.ui;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPasswordField;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FTextField;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.Resources;
import com.telteno.ritool.winapi.AccountUtils;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

/**
 * Chooses the account the hosts are connected with: the current one or another with user name and
 * password.
 */
final class AccountPage extends WizardPageBase
{
    /**
     * Shows the current account's name in its label and starts selected.
     */
    private final FRadioButton currentAccountButton = new FRadioButton(Resources.get("currentAccount", AccountUtils.getCurrenAccount()), true);
    private final FRadioButton otherAccountButton = new FRadioButton(Resources.get("otherAccount"));
    /**
     * The name string is the same key that createLabel and createMark receive for this field.
     */
    private final FTextField userNameField = new FTextField(30, -1, "userNameField");
    private final FPasswordField passwordField = new FPasswordField(30);

    AccountPage(PropertiesStore properties)
    {
        super(Resources.get("title"), properties);
        // Makes the two buttons mutually exclusive, so otherAccountButton.isSelected alone decides
        // every getter.
        ButtonGroup group = new ButtonGroup();
        group.add(currentAccountButton);
        group.add(otherAccountButton);
        ActionListener accountChoiceListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateFields();
            }
        };
        currentAccountButton.addActionListener(accountChoiceListener);
        otherAccountButton.addActionListener(accountChoiceListener);
        // Typing a user name refreshes the wizard state, not just choosing a button.
        updateWizardWhenDocumentChanges(userNameField);
        addPagePanel(createPageUi());
        // Brings the fields' enabled state in line with the initial selection, so both start
        // disabled.
        updateFields();
    }

    private FPanel createPageUi()
    {
        // Three columns hold labels, fields and the required mark; the buttons span all three, and
        // the labels' 20-pixel left inset indents them under the buttons.
        FPanel panel = new FPanel(new FGridBagLayout());
        panel.add(currentAccountButton,
                FGridBagLayout.getSharedConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 0, 0, 0, 0));
        panel.add(otherAccountButton,
                FGridBagLayout.getSharedConstraints(0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 0, 0, 0));
        panel.add(createLabel("userNameField", userNameField),
                FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 20, 0, 0));
        panel.add(userNameField,
                FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 5, 5, 0, 0));
        panel.add(createMark("userNameField", userNameField),
                FGridBagLayout.getSharedConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 2, 0, 0));
        panel.add(createLabel("passwordField", passwordField),
                FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 20, 0, 0));
        panel.add(passwordField,
                FGridBagLayout.getSharedConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 5, 5, 0, 0));
        // Takes all spare height (weighty 1.0, fill BOTH) so the rows above stay packed at the
        // top.
        panel.add(new FPanel(),
                FGridBagLayout.getSharedConstraints(0, 4, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, 0, 0));
        return panel;
    }

    private void updateFields()
    {
        // Disabling keeps the typed text; the getters ignore it by checking the button instead.
        userNameField.setEnabled(otherAccountButton.isSelected());
        passwordField.setEnabled(otherAccountButton.isSelected());
        updateWizardState();
    }

    /**
     * Null for the current account.
     */
    String getUserName()
    {
        return otherAccountButton.isSelected() ? userNameField.getText() : null;
    }

    /**
     * Null for the current account.
     */
    char[] getPassword()
    {
        return otherAccountButton.isSelected() ? passwordField.getPassword() : null;
    }

    String getEffectiveUserName()
    {
        String userName = getUserName();
        return (userName != null) ? userName : AccountUtils.getCurrenAccount();
    }
}
