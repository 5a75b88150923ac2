/*
 * Implements the flavor check and the rejection of unsupported flavors once, from the subclass's
 * flavor list, so a subclass supplies only that list and the data for each flavor;
 * getTransferDataImpl is reached only after the requested flavor has passed isDataFlavorSupported.
 */
package com.telteno.common.awt.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;

public abstract class AbstractTransferable implements Transferable {

    protected AbstractTransferable() {
        super();
    }

    public abstract DataFlavor[] getTransferDataFlavors();

    public final boolean isDataFlavorSupported(DataFlavor flavor) {
        return Arrays.asList(getTransferDataFlavors()).contains(flavor);
    }

    public final Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException {

        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }

        return getTransferDataImpl(flavor);
    }

    protected abstract Object getTransferDataImpl(DataFlavor flavor);
}
