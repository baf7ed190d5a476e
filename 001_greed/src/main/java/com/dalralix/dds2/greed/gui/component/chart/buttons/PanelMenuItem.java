/*
 * A popup menu entry that carries an arbitrary payload object and an optional chart panel id
 * besides its label, both set after construction.
 */
package com.dalralix.dds2.greed.gui.component.chart.buttons;

import com.dalralix.ui.components.popup.CommonMenuItem;

public class PanelMenuItem extends CommonMenuItem {

    private Object item;
    /**
     * Boxed, so it stays null until setChartPanelId is called.
     */
    private Integer chartPanelId;

    public PanelMenuItem(String label) {
        super(label);
    }
    public PanelMenuItem(String text, String iconName) {
        super(text);
        setResizableIcon(iconName, null, true);
    }
    public Object getItem() {
        return item;
    }
    public void setItem(Object item) {
        this.item = item;
    }
    public void setChartPanelId(Integer chartPanelId) {
        this.chartPanelId = chartPanelId;
    }
    public Integer getChartPanelId() {
        return chartPanelId;
    }
}
