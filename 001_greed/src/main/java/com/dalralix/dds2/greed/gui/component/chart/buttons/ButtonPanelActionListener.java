/*
 * Sends a chart toolbar's action events to the charts controller for one chart id, choosing the
 * call by the event's action command. The three combo-box commands are checked first and read the
 * combo's selected item. Any other command is handled only when its source is a button, whose
 * selected state is passed on.
 */
package com.dalralix.dds2.greed.gui.component.chart.buttons;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.dds2.greed.gui.component.chart.toolbar.ChartToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

/**
 * Carries out what is picked on a chart's toolbar: another instrument, period or side, vertical movement, autoshift
 * and the instant order panel.
 */
public class ButtonPanelActionListener implements ActionListener {

    private final int chartId;
    private final DDSChartsController controller;

    public ButtonPanelActionListener(int chartId, DDSChartsController controller) {
        this.chartId = chartId;
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        Object source = e.getSource();
        if (ChartToolBar.INSTRUMENT.equals(command)) {
            // The cast relies on the source being the instruments combo box; a null selection is
            // ignored, and the change goes to instrument index 0 of the chart.
            Instrument instrument = (Instrument) ((JComboBox<?>) source).getSelectedItem();
            if (instrument != null) {
                controller.changeInstrument(chartId, 0, instrument);
            }
        } else if (ChartToolBar.PERIOD.equals(command)) {
            controller.changeJForexPeriod(chartId, (JForexPeriod) ((JComboBox<?>) source).getSelectedItem());
        } else if (ChartToolBar.OFFER_SIDE.equals(command)) {
            OfferSide offerSide = (OfferSide) ((JComboBox<?>) source).getSelectedItem();
            if (offerSide != null) {
                controller.changeOfferSide(chartId, offerSide);
            }
        } else if (source instanceof AbstractButton) {
            boolean selected = ((AbstractButton) source).isSelected();
            if (ChartToolBar.ButtonType.VERTICAL_SHIFT.name().equals(command)) {
                // Movement is enabled when the button is not selected, so a pressed vertical-shift
                // button turns vertical chart movement off.
                controller.setVerticalChartMovementEnabled(chartId, !selected);
            } else if (ChartToolBar.ButtonType.AUTOSHIFT.name().equals(command)) {
                // Autoshift passes the selected state straight through; the third argument is
                // always true from here.
                controller.shiftChartToFront(chartId, selected, true);
            } else if (ChartToolBar.ButtonType.INSTANT_ORDER.name().equals(command)) {
                // The instant order widget follows the button's selected state; nothing happens
                // when the controller returns no bean for this chart id.
                ChartBean chartBean = controller.synchronizeAndGetChartBean(chartId);
                if (chartBean != null) {
                    chartBean.getInstantChartWidgetWrapper().setVisible(selected);
                }
            }
        }
    }
}
