package com.telteno.common.awt;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Default focus traversal policy that UiUtils installs with its UI patches.
 */
public class FLayoutFocusTraversalPolicy extends LayoutFocusTraversalPolicy
{
}
