/*
 * Builds the data dragged out of the workspace tree. The last node of each selected path is sorted
 * into custom indicator ids or platform indicator names, and other nodes are skipped. A
 * one-flavour Selection then carries one of the two arrays to the drop target.
 */
package com.dalralix.dds2.greed.gui.helpers.ddimport;

import com.dalralix.dds2.greed.gui.component.tree.nodes.CustIndTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.DukaIndTreeNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * Lets the indicators selected in the workspace tree be dragged onto a chart: the custom ones go
 * as their ids, the platform ones as their names.
 */
public class WorkspaceJTreeTransferHandler extends TransferHandler {

    private static final long serialVersionUID = 1L;

    public static final DataFlavor IND_IDS_FLAVOR = new DataFlavor(Integer[].class, "Custom indicator ids");
    public static final DataFlavor IND_NAMES_FLAVOR = new DataFlavor(String[].class, "Indicator names");

    @Override
    public int getSourceActions(JComponent c) {
        // Only COPY is offered, so the drop target can never treat the drag as a move.
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        TreePath[] paths = ((JTree) c).getSelectionPaths();
        if (paths == null) {
            return null;
        }
        List<Integer> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (TreePath path : paths) {
            Object node = path.getLastPathComponent();
            if (node instanceof CustIndTreeNode) {
                ids.add(((CustIndTreeNode) node).getId());
            } else if (node instanceof DukaIndTreeNode) {
                names.add(((DukaIndTreeNode) node).getIndicatorName());
            }
        }
        // Ids take precedence: with both kinds selected, only the ids are sent and the names are
        // dropped. For example, two custom nodes and one platform node give an Integer array of
        // two ids.
        if (!ids.isEmpty()) {
            return new Selection(IND_IDS_FLAVOR, ids.toArray(new Integer[0]));
        }
        // Null is returned here when neither kind was selected, and above when nothing was
        // selected; in both cases no drag starts.
        return names.isEmpty() ? null : new Selection(IND_NAMES_FLAVOR, names.toArray(new String[0]));
    }

    /**
     * Offers exactly one flavour and hands out the same array on every call, without copying it.
     */
    private static final class Selection implements Transferable {
        private final DataFlavor flavor;
        private final Object data;

        Selection(DataFlavor flavor, Object data) {
            this.flavor = flavor;
            this.data = data;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {flavor};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
            return flavor.equals(dataFlavor);
        }

        @Override
        public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException {
            // Any other flavour, including the other array flavour of this handler, is refused
            // with the standard exception.
            if (!isDataFlavorSupported(dataFlavor)) {
                throw new UnsupportedFlavorException(dataFlavor);
            }
            return data;
        }
    }
}
