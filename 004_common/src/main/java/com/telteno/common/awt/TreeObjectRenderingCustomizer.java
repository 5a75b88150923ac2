package com.telteno.common.awt;

import javax.swing.JTree;

/**
 * Customizes what is shown for an object in tree cells.
 * 
 * @see ObjectRenderingCustomizer
 */
public interface TreeObjectRenderingCustomizer extends ObjectRenderingCustomizer {

    /**
     * Returns a string, which should be displayed
     * in the tree cell which contains object.
     *
     * @param tree Tree
     * @param value Object
     * @param row Row
     * @return String representation of object for representation in tree.
     */
    String getObjectVisualRepresentation(JTree tree, Object value, int row);

}
