package com.dalralix.dds2.greed.gui.component.widget.positions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.positions.PositionsPanel;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;

/**
 * The positions of the account in the bottom area; the main window reaches its panel through
 * getPositionsPanel. It cannot be closed.
 */
public class PositionsWidget extends AbstractWidget {
    private static final long serialVersionUID = 1L;

    private final PositionsPanel positionsPanel;

    public PositionsWidget(Integer panelId) {
        super(panelId, "tab.positions");
        containerType = ContainerType.BOTTOM;
        positionsPanel = new PositionsPanel();
        setContentPanel(positionsPanel);
        setCloseAllowed(false);
        ClientForm gui = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        if (gui != null) {
            gui.setPositionsPanel(positionsPanel);
        }
    }

    public PositionsPanel getPositionsPanel() {
        return positionsPanel;
    }

    /** The instrument of the selected position; null when none is selected. */
    public String getSelectedInstrument() {
        return positionsPanel.getSelectedInstrument();
    }

    @Override
    public void dispose() {
        positionsPanel.dispose();
        ClientForm gui = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        if (gui != null && gui.getPositionsPanel() == positionsPanel) {
            gui.setPositionsPanel(null);
        }
        super.dispose();
    }
}
