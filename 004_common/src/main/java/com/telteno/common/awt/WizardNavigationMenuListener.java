/*
 * Declares two callbacks, show and dispose, with no arguments or results.
 */
package com.telteno.common.awt;

public interface WizardNavigationMenuListener {

    public void show();

    public void dispose();
}
