/*
 * Holds the references that tie a conditional order widget to its sell and buy entry panels, the
 * tabbed pane and the two tabs that show them, on top of the state inherited from the market
 * mediator. Every member is a plain setter or getter with no checks, so each reference stays null
 * until its setter is called, and callers must wire all of them before anything reads them.
 */
package com.dalralix.dds2.greed.gui.component.widget.conditional.mediator;

import com.dalralix.dds2.greed.gui.component.orders.ConditionalOrderEntryPanel;
import com.dalralix.dds2.greed.gui.component.widget.conditional.ConditionalOrderWidget;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.ui.components.tabbedpane.CommonTab;
import com.dalralix.ui.components.tabbedpane.CommonTabbedPane;

public class ConditionalOrderWidgetMediator extends AbstractMarketMediator {

    private ConditionalOrderWidget widget;

    /**
     * The sell and buy panels are kept apart so callers can reach either side directly; nothing
     * here pairs a panel with its tab, so that pairing is up to whoever sets them.
     */
    private ConditionalOrderEntryPanel sellConditionalOrderEntryPanel;
    private ConditionalOrderEntryPanel buyConditionalOrderEntryPanel;

    private CommonTabbedPane tabbedPane;

    /**
     * The tabs are stored separately from the tabbed pane, and setting one here does not add it to
     * the pane.
     */
    private CommonTab sellTab;
    private CommonTab buyTab;

    public ConditionalOrderWidgetMediator() {
    }

    public void setWidget(ConditionalOrderWidget widget) {
        this.widget = widget;
    }

    public ConditionalOrderWidget getWidget() {
        return widget;
    }

    public void setSellConditionalOrderEntryPanel(ConditionalOrderEntryPanel sellConditionalOrderEntryPanel) {
        this.sellConditionalOrderEntryPanel = sellConditionalOrderEntryPanel;
    }

    public ConditionalOrderEntryPanel getSellConditionalOrderEntryPanel() {
        return sellConditionalOrderEntryPanel;
    }

    public void setBuyConditionalOrderEntryPanel(ConditionalOrderEntryPanel buyConditionalOrderEntryPanel) {
        this.buyConditionalOrderEntryPanel = buyConditionalOrderEntryPanel;
    }

    public ConditionalOrderEntryPanel getBuyConditionalOrderEntryPanel() {
        return buyConditionalOrderEntryPanel;
    }

    public void setTabbedPane(CommonTabbedPane tabbedPane) {
        this.tabbedPane = tabbedPane;
    }

    public CommonTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    public CommonTab getSellTab() {
        return sellTab;
    }

    public void setSellTab(CommonTab sellTab) {
        this.sellTab = sellTab;
    }

    public CommonTab getBuyTab() {
        return buyTab;
    }

    public void setBuyTab(CommonTab buyTab) {
        this.buyTab = buyTab;
    }

}
