package com.dalralix.dds2.greed.gui.component.tree;

import com.dalralix.dds2.greed.gui.component.tree.nodes.CustIndTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.DukaIndTreeNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * Drags indicators out of the workspace tree: custom ones by node id, built-in ones by name. A
 * chart they are dropped on adds them.
 */
public class WorkspaceJTreeTransferHandler extends TransferHandler {

    private static final long serialVersionUID = 1L;

    public static final DataFlavor IND_IDS_FLAVOR = new DataFlavor(Integer[].class, "Custom indicator ids");
    public static final DataFlavor IND_NAMES_FLAVOR = new DataFlavor(String[].class, "Indicator names");

    @Override
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        TreePath[] paths = ((WorkspaceJTree) c).getSelectionPaths();
        if (paths == null) {
            return null;
        }
        final List<Integer> ids = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        for (TreePath path : paths) {
            Object node = path.getLastPathComponent();
            if (node instanceof CustIndTreeNode) {
                ids.add(((CustIndTreeNode) node).getId());
            } else if (node instanceof DukaIndTreeNode) {
                names.add(((DukaIndTreeNode) node).getIndicatorName());
            }
        }
        if (ids.isEmpty() && names.isEmpty()) {
            return null;
        }
        return new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return ids.isEmpty() ? new DataFlavor[] {IND_NAMES_FLAVOR} : new DataFlavor[] {IND_IDS_FLAVOR};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return flavor.equals(getTransferDataFlavors()[0]);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor)) {
                    throw new UnsupportedFlavorException(flavor);
                }
                return ids.isEmpty() ? names.toArray(new String[0]) : ids.toArray(new Integer[0]);
            }
        };
    }
}
