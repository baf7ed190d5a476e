package com.dalralix.dds2.greed.gui.component.widget.instruments;

import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * The instruments widget of the left area: the subscribed instruments with their prices and daily
 * change, refreshed twice a second.
 */
public class InstrumentsWidget extends AbstractWidget {
    private static final long serialVersionUID = 1L;

    private final InstrumentsPanel mainPanel = new InstrumentsPanel();
    private final Timer timer;

    public InstrumentsWidget(Integer panelId) {
        super(panelId, "tab.instruments");
        containerType = ContainerType.LEFT;
        setContentPanel(mainPanel);
        setCloseAllowed(false);
        timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                mainPanel.refresh();
            }
        });
        mainPanel.refresh();
        timer.start();
    }

    public InstrumentsPanel getMainPanel() {
        return mainPanel;
    }

    /** The selected instrument; null when none is selected. */
    public String getSelectedInstrument() {
        return mainPanel.getSelectedInstrument();
    }

    @Override
    public boolean isUndockAllowed() {
        return false;
    }

    @Override
    public void dispose() {
        timer.stop();
        mainPanel.dispose();
        super.dispose();
    }
}
