/*
 * Read-only page showing the installer, command line, effective user name and hosts before
 * installation starts. Four wrapped text areas are created in a fixed order and later filled by
 * list index, so the addSetting calls and the indexes in willBecomeCurrentPage must stay in step.
 * Values are read from Arguments each time the page becomes current, so going back and changing a
 * page shows up here. Next is disabled and Finish is enabled. Finish advances to the following
 * page instead of finishing.
 */
package com.telteno.ritool.ui;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextArea;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.Resources;
import com.telteno.ritool.Arguments;
import com.telteno.ritool.customizations.Customizations;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.LinearGradientPaint;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

final class SummaryPage extends WizardPageBase
{
    private final Arguments arguments;
    private FPanel panel;
    private final List<FTextArea> valueFields = new ArrayList<FTextArea>();

    SummaryPage(Arguments arguments, PropertiesStore propertiesStore)
    {
        super(Resources.get("title"), propertiesStore);
        this.arguments = arguments;
        addPagePanel(createPageUi());
    }

    private JComponent createPageUi()
    {
        // Tracking the viewport width makes the panel as wide as the scroll pane, so text areas
        // wrap instead of scrolling sideways.
        this.panel = new FPanel(new FGridBagLayout())
        {
            @Override
            public boolean getScrollableTracksViewportWidth()
            {
                return true;
            }
        };
        addSetting("appName");
        addSetting("commandLine");
        addSetting("userName");
        // The last setting gets vertical weight 1.0 and takes all leftover height.
        addLastSetting("hosts");
        return new FScrollPane(panel);
    }

    private void addSetting(String name)
    {
        // RELATIVE places each setting below the previous one, and the bottom inset of 10
        // separates rows. The clone gives each row its own constraints object rather than the
        // shared one.
        addSetting(name, FGridBagLayout.getSharedConstraints(
                0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, 10, 0).clone());
    }

    private void addLastSetting(String name)
    {
        addSetting(name, FGridBagLayout.getSharedConstraints(
                0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 0, 0, 0).clone());
    }

    private void addSetting(String name, FGridBagConstraints gbc)
    {
        FPanel settingPanel = new FPanel(new GridLayout());
        settingPanel.setBorder(new FTitledBorder(30, new FTitledBorder.StylishRenderer(Resources.get(name), null, null,
                new LinearGradientPaint(0.0F, 0.0F, 523.0F, 0.0F, new float[]{0.0F, 0.5F, 1.0F},
                        new Color[]{Customizations.getHeaderColor(), Customizations.getHeaderColor().brighter(),
                                Customizations.getHeaderColor().brighter()}))));
        FTextArea valueField = new FTextArea(null, name);
        valueField.setLineWrap(true);
        valueField.setWrapStyleWord(true);
        valueField.setEditable(false);
        // Its position in valueFields is the index used by willBecomeCurrentPage.
        this.valueFields.add(valueField);
        settingPanel.add(valueField);
        this.panel.add(settingPanel, gbc);
    }

    @Override
    public void willBecomeCurrentPage()
    {
        // getCommandLine can throw an unchecked exception for invalid arguments; the installer
        // page's next checks for that first.
        valueFields.get(0).setText(arguments.getAppName());
        valueFields.get(1).setText(arguments.getCommandLine());
        valueFields.get(2).setText(arguments.getEffectiveUserName());
        valueFields.get(3).setText(getHostNames());
        EventQueue.invokeLater(new Runnable() // scroll back to the top after the texts have been laid out
        {
            public void run()
            {
                // A 1 by 1 rectangle at the origin scrolls to the top-left corner.
                panel.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
            }
        });
    }

    private String getHostNames()
    {
        // Joins the host names with commas for display.
        return StringUtils.composeCommaSeparatedString(arguments.getHostNames(), null);
    }

    @Override
    public boolean isNextEnabled()
    {
        return false;
    }

    @Override
    public boolean isFinishEnabled()
    {
        return true;
    }

    @Override
    public boolean finish()
    {
        // Moves to the next page, the progress page added after this one, and returns false
        // instead of finishing here.
        getWizard().next();
        return false;
    }

    @Override
    public String getFinishButtonText()
    {
        return Resources.get("finishButton.text");
    }

    @Override
    public char getFinishButtonMnemonic()
    {
        return Resources.getMnemonic("finishButton.mnemonic");
    }
}
