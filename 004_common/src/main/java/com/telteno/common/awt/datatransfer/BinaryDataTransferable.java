/*
 * Offers the same content as binary data under a caller-chosen flavor and as text under the string
 * flavor, answering each request from the stored values.
 */
package com.telteno.common.awt.datatransfer;

import com.telteno.common.io.ByteArray;

import java.awt.datatransfer.DataFlavor;

public final class BinaryDataTransferable extends AbstractTransferable {

    private final DataFlavor binDataFlavor;

    private final ByteArray binData;

    private final String strData;

    public BinaryDataTransferable(ByteArray binData, String strData,
            DataFlavor dataFlavor) {

        this.binData = binData;
        this.strData = strData;
        this.binDataFlavor = dataFlavor;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { binDataFlavor, DataFlavor.stringFlavor };
    }

    protected Object getTransferDataImpl(DataFlavor flavor) {
        // Any other flavor reaching here is the string flavor, since the base class rejects
        // unlisted ones; if both flavors are equal, the binary stream wins.
        if (binDataFlavor.equals(flavor))
            return binData.getInputStream();
        return strData;
    }
}
