package com.dalralix.dds2.greed.gui.component.detached;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.docking.left.OrderWidgetsPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * A separate order entry window (F9): an order widget panel of its own, opened on the given
 * instrument. At most a few are open at once; closing one disposes of its panel.
 */
public class OrderEntryDetached extends JDialog {
    private static final long serialVersionUID = 1L;

    private final Window owner;
    private final String instrument;
    private OrderWidgetsPanel orderWidgetsPanel;

    public OrderEntryDetached(Window owner, String instrument) {
        super(owner, LocalizationManager.getText("header.new.order") + " " + instrument, ModalityType.MODELESS);
        this.owner = owner;
        this.instrument = instrument;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        orderWidgetsPanel = new OrderWidgetsPanel();
        getContentPane().add(orderWidgetsPanel, BorderLayout.CENTER);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                close();
            }
        });
    }

    /** Registers the window, selects its instrument in its panel and shows it beside its owner. */
    public void display() {
        ClientFormLayoutManager layoutManager = (ClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER);
        if (layoutManager != null) {
            layoutManager.getUndockedFramesController().addOrderEntryDetachedFrame(this);
        }
        Instrument selected = Instrument.fromString(instrument);
        if (selected != null) {
            GreedContext.getInstrumentEventManager().fireInstrumentSelected(orderWidgetsPanel.getOrderWidgetPanelID(), selected);
        }
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    public String getInstrument() {
        return instrument;
    }

    public OrderWidgetsPanel getOrderWidgetsPanel() {
        return orderWidgetsPanel;
    }

    /** Fits the window to its panel after a zoom or a section was opened or closed. */
    public void applyZoomMode() {
        pack();
    }

    private void close() {
        if (orderWidgetsPanel == null) {
            return;
        }
        orderWidgetsPanel.dispose();
        orderWidgetsPanel = null;
        ClientFormLayoutManager layoutManager = (ClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER);
        if (layoutManager != null) {
            layoutManager.getUndockedFramesController().removeOrderEntryDetachedFrame(this);
        }
    }
}
