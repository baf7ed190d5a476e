/*
 * Builds a widget for conditional sell and buy order entry on one instrument; it cannot be closed
 * or undocked. The constructor stores the instrument and group id. init then creates a mediator,
 * has ConditionalOrderWidgetBuilder fill the content panel through it, and lets
 * ConditionalOrderWidgetDecorator decorate that same mediator. The mediator is the shared hub: the
 * builder registers panels and tabs in it and reads the widget's instrument back through it.
 */
package com.dalralix.dds2.greed.gui.component.widget.conditional;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.component.widget.conditional.builder.ConditionalOrderWidgetBuilder;
import com.dalralix.dds2.greed.gui.component.widget.conditional.decorator.ConditionalOrderWidgetDecorator;
import com.dalralix.dds2.greed.gui.component.widget.conditional.mediator.ConditionalOrderWidgetMediator;
import com.dalralix.dds2.greed.gui.docking.ContainerType;

import java.awt.Dimension;

import javax.swing.JComponent;

public class ConditionalOrderWidget extends AbstractWidget {

    private long orderWidgetPanelID;

    private ConditionalOrderWidgetDecorator decorator;
    private ConditionalOrderWidgetMediator mediator;

    private Instrument instrument;

    /**
     * Falls back to the instrument that GreedContext reports as its default.
     */
    public ConditionalOrderWidget(Integer panelId, long orderWidgetPanelID) {
        this(panelId, GreedContext.getDefaultInstrument(), orderWidgetPanelID);
    }

    public ConditionalOrderWidget(Integer panelId, Instrument instrument, long orderWidgetPanelID) {
        super(panelId, "tab.header.conditional.order");
        // Both fields are set before init because the builder reads the instrument through
        // mediator.getWidget() while building the tabs.
        this.instrument = instrument;
        this.orderWidgetPanelID = orderWidgetPanelID;
        init();
    }

    private void init() {
        setLafPropertyBackground("CommonPanel.background2");
        mediator = new ConditionalOrderWidgetMediator();
        // The widget and group id must be on the mediator before building. The decorator is
        // created only afterwards, so the panels it decorates are already registered.
        mediator.setWidget(this);
        mediator.setGroupId(getOrderWidgetPanelID());
        buildContentPanel(mediator);
        decorator = new ConditionalOrderWidgetDecorator();
        decorator.decorate(mediator);
        applyZoomMode();
    }

    private void buildContentPanel(ConditionalOrderWidgetMediator componentMediator) {
        ConditionalOrderWidgetBuilder builder = new ConditionalOrderWidgetBuilder();
        JComponent contentPanel = builder.build(componentMediator);
        setContentPanel(contentPanel);
    }

    public long getOrderWidgetPanelID() {
        return orderWidgetPanelID;
    }

    /**
     * Only replaces the field; tabs and labels built during init keep the instrument they were
     * created with.
     */
    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public Instrument getInstrument() {
        return this.instrument;
    }

    @Override
    public boolean isCloseAllowed() {
        return false;
    }

    @Override
    public boolean isUndockAllowed() {
        return false;
    }

    @Override
    public ContainerType getContainerType() {
        return null;
    }

    public ConditionalOrderWidgetMediator getComponentMediator() {
        return mediator;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The decorator is released after the base widget has been disposed.
        decorator.dispose();
    }

    @Override
    public Dimension getMinimumSize() {
        return super.getSuperMinimumSize();
    }

}
