package com.dalralix.dds2.greed.gui.component.dialog.layer;

import java.awt.AlphaComposite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JLayeredPane;
import javax.swing.plaf.LayerUI;

/**
 * Shows layer dialogs of one kind in the popup layer of the owner's layered pane, stacked upwards
 * from the bottom right corner in the order they came, in one column. Column 0 is at the right
 * edge; column 1 is moved left by {@code rightXcoordinate}, the width of the other kind's column.
 */
public abstract class AbstractLayerDialogManager<T extends LayerDialog> {

    protected static final int MARGIN = 10;

    /** The dialogs shown, by dialog id, in the order they came. Guarded by itself. */
    protected final Map<String, JLayer<T>> DIALOGS = new LinkedHashMap<>();
    protected int column;
    protected int rightXcoordinate;
    private Container container;

    /** Shows the dialog and returns it, or returns the dialog with the same id already shown. */
    protected T show(T dialog) {
        JLayeredPane layeredPane = dialog.getOwner().getLayeredPane();
        JLayer<T> layer;
        synchronized (DIALOGS) {
            JLayer<T> shown = DIALOGS.get(dialog.dialogId);
            if (shown != null) {
                dialog.stopTimer();
                return shown.getView();
            }
            layer = new JLayer<>(dialog, new FadeLayerUI<T>());
            DIALOGS.put(dialog.dialogId, layer);
        }
        if (container != layeredPane) {
            container = layeredPane;
            layeredPane.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    updateDialogLocations(layeredPane);
                }
            });
        }
        layeredPane.add(layer, JLayeredPane.POPUP_LAYER);
        dialog.setVisible(true);
        updateDialogLocations(layeredPane);
        return dialog;
    }

    public void updateDialogLocations(Container container) {
        List<JLayer<T>> layers;
        synchronized (DIALOGS) {
            layers = new ArrayList<>(DIALOGS.values());
        }
        int x = container.getWidth() - MARGIN * (column + 1) - rightXcoordinate;
        int y = container.getHeight() - MARGIN;
        for (JLayer<T> layer : layers) {
            Dimension size = layer.getPreferredSize();
            y -= size.height;
            layer.setBounds(x - size.width, y, size.width, size.height);
            y -= MARGIN;
        }
        container.revalidate();
        container.repaint();
    }

    /** Moves the dialogs again in the container they were last shown in. */
    public void updateDialogLocations() {
        if (container != null) {
            updateDialogLocations(container);
        }
    }

    public void removeDialog(LayerDialog dialog) {
        JLayer<T> layer;
        synchronized (DIALOGS) {
            layer = DIALOGS.get(dialog.dialogId);
            if (layer == null || layer.getView() != dialog) {
                return;
            }
            DIALOGS.remove(dialog.dialogId);
        }
        Container parent = layer.getParent();
        if (parent != null) {
            parent.remove(layer);
            updateDialogLocations(parent);
        }
    }

    boolean hasDialogs() {
        synchronized (DIALOGS) {
            return !DIALOGS.isEmpty();
        }
    }

    /** The width of the column: the widest dialog shown, with the margin. */
    int getColumnWidth() {
        int width = 0;
        synchronized (DIALOGS) {
            for (JLayer<T> layer : DIALOGS.values()) {
                width = Math.max(width, layer.getPreferredSize().width);
            }
        }
        return width + MARGIN;
    }

    /** Paints the dialog with the opacity it has while fading out. */
    private static class FadeLayerUI<V extends LayerDialog> extends LayerUI<V> {
        private static final long serialVersionUID = 1L;

        @Override
        @SuppressWarnings("unchecked")
        public void paint(Graphics g, JComponent c) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ((JLayer<V>) c).getView().getAlpha()));
            super.paint(g2, c);
            g2.dispose();
        }
    }
}
