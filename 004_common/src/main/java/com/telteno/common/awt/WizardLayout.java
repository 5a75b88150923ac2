package com.telteno.common.awt;

import java.awt.CardLayout;

/**
 * Layout of the wizard page area: one page, named by its constraint string, shows at a time.
 */
class WizardLayout extends CardLayout
{
}
