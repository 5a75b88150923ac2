/*
 * Each test builds components directly and checks them without showing a window. The layout test
 * forces doLayout at a fixed size and compares real positions with the inset arithmetic. The mark
 * test edits the field's Document and reads the tooltip after each change, and the table test
 * fills three string items and selects them through lists and single values.
 */
package com.telteno.common.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telteno.common.awt.table.item.ItemItselfItemProperty;
import com.telteno.common.awt.table.item.ItemsTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Component library jobs: a wizard page laid out with shared FGridBagLayout constraints, a
 * required field mark following its text field, and item selection in an ItemsTable.
 */
class SwingComponentsTest {

    @Test
    void wizardPageTurnsSharedConstraintsIntoInsets() {
        WizardPage page = new WizardPage("Page", new FGridBagLayout());
        FLabel label = new FLabel("Name:");
        FTextField field = new FTextField();
        // Inset arguments run top, left, bottom, right, as the assertions below show.
        page.add(label, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, 5, 10, 3, 7));
        // The shared constraints are changed for the second add; the first component keeps its own.
        page.add(field, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 5, 4, 3, 0));
        page.setSize(300, 100);
        page.doLayout();

        GridBagLayout layout = (GridBagLayout) page.getLayout();
        assertEquals(new Insets(5, 10, 3, 7), layout.getConstraints(label).insets);
        assertEquals(new Insets(5, 4, 3, 0), layout.getConstraints(field).insets);
        // The field starts after the label's right edge plus the label's right inset of 7 and the
        // field's left inset of 4.
        assertEquals(label.getX() + label.getWidth() + 7 + 4, field.getX());
        // Weight 1 with HORIZONTAL fill and a right inset of 0 stretch the field to the page's
        // right edge.
        assertEquals(300, field.getX() + field.getWidth());

        FGridBagConstraints defaults = FGridBagLayout.getDefaultSharedConstraints();
        // The default shared constraints keep relative placement and add no insets.
        assertEquals(GridBagConstraints.RELATIVE, defaults.gridx);
        assertEquals(0, defaults.top + defaults.left + defaults.bottom + defaults.right);
    }

    @Test
    void requiredFieldMarkFollowsTextEditsThroughDocumentAdapter() throws Exception {
        FTextField field = new FTextField();
        RequiredFieldMark mark = new RequiredFieldMark(field);
        assertFalse(mark.isFilled());
        assertEquals("This field is required.", mark.getToolTipText());

        // Editing the document directly, not through setText, shows that the mark reacts to
        // document events.
        field.getDocument().insertString(0, "host1", null);
        assertTrue(mark.isFilled());
        assertEquals("Required field, filled in.", mark.getToolTipText());

        // Removing all five characters makes the field empty again.
        field.getDocument().remove(0, 5);
        assertEquals("This field is required.", mark.getToolTipText());
    }

    @Test
    void itemsTableSelectsItemsThroughItsSelectionModel() {
        ItemsTable<String> table = new ItemsTable<String>(
                Collections.singletonList(new ItemItselfItemProperty<String>("Host", "host")));
        table.fill(Arrays.asList("a", "b", "c"));
        assertTrue(table.getSelectionModel() instanceof FListSelectionModel);

        // Unknown items are skipped, and the selection comes back in table order, not request
        // order.
        table.setSelectedItems(Arrays.asList("c", "x", "a"));
        assertEquals(Arrays.asList("a", "c"), table.getSelectedItems());
        // Several selected rows give no single selected item.
        assertNull(table.getSelectedItem());

        assertTrue(table.setSelectedItem("b"));
        assertEquals("b", table.getSelectedItem());
        // Returns false for an item not in the table.
        assertFalse(table.setSelectedItem("x"));
    }
}
