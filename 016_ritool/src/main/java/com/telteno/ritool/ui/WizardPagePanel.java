/*
 * Lays out a page in one column: the banner at top, optional wrapped help text, then the content
 * filling the remaining space. Only the content row has vertical weight, so it alone grows with
 * the window, and all three rows stretch horizontally.
 */
package com.telteno.ritool.ui;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextArea;
import com.telteno.common.lang.StringUtils;
import com.telteno.ritool.customizations.Customizations;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

final class WizardPagePanel extends FPanel
{
    WizardPagePanel(String helpText, JComponent content)
    {
        super(new FGridBagLayout());

        FLabel banner = new FLabel(Customizations.getWizardBannerIcon());
        banner.setHorizontalAlignment(SwingConstants.LEADING);
        add(
                banner,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0));
        
        // When help is absent, row 1 stays empty and the content still sits at row 2.
        if (!StringUtils.isNullOrEmpty(helpText))
        {
            FTextArea helpLabel = new FTextArea(helpText);
            helpLabel.setEditable(false);
            helpLabel.setLineWrap(true);
            helpLabel.setWrapStyleWord(true);
            add(
                    helpLabel,
                    FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 10, 10, 0, 10));
        }

        add(
                content,
                FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 10, 10, 0, 10));
    }
}
