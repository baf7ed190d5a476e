/*
 * Instant order widget that connects a mediator, a builder and a decorator. The mediator is tied
 * to this widget and its group id, the builder makes the content panel from the mediator, and the
 * decorator is applied to the mediator afterwards. Constructors fall back to GreedContext's
 * default instrument and to group id 0. Saving and loading add the market depth column widths,
 * reached through the mediator, to the superclass behaviour. dispose releases the decorator and
 * detaches the mediator. The widget cannot be closed or undocked.
 */
package com.dalralix.dds2.greed.gui.component.widget.instant;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.component.widget.instant.builder.InstantOrderWidgetBuilder;
import com.dalralix.dds2.greed.gui.component.widget.instant.decorator.InstantOrderWidgetDecorator;
import com.dalralix.dds2.greed.gui.component.widget.instant.mediator.InstantOrderWidgetMediator;
import com.dalralix.dds2.greed.gui.docking.ContainerType;

import java.awt.Dimension;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * Instant order. Used to buy or sell.
 */
public class InstantOrderWidget extends AbstractWidget {

    /**
     * Fixed at construction and handed to the mediator as its group id.
     */
    private final long orderWidgetPanelID;
    private InstantOrderWidgetDecorator decorator;
    private InstantOrderWidgetMediator mediator;
    private Instrument instrument;

    public InstantOrderWidget(Integer panelId) {
        this(panelId, GreedContext.getDefaultInstrument());
    }

    /**
     * Constructor
     */
    public InstantOrderWidget(Integer panelId, Instrument instrument) {
        this(panelId, instrument, 0L);
    }

    /**
     * Constructor
     * 
     * @param orderWidgetPanelID long
     */
    public InstantOrderWidget(Integer panelId, long orderWidgetPanelID) {
        this(panelId, GreedContext.getDefaultInstrument(), orderWidgetPanelID);
    }


    /**
     * Constructor
     * 
     * @param orderWidgetPanelID long
     */
    public InstantOrderWidget(Integer panelId, Instrument instrument, long orderWidgetPanelID) {
        super(panelId, "tab.header.instant.order");
        this.instrument = instrument;
        this.orderWidgetPanelID = orderWidgetPanelID;
        init();
    }

    private void init() {
        setLafPropertyBackground("CommonPanel.background2");

        // Order matters: the mediator gets its widget and group before the content panel is built
        // from it, and it is decorated only after the panel exists.
        mediator = new InstantOrderWidgetMediator();
        mediator.setWidget(this);
        mediator.setGroupId(getOrderWidgetPanelID());

        buildContentPanel(mediator);

        decorator = new InstantOrderWidgetDecorator();
        decorator.decorate(mediator);
        applyZoomMode();
    }

    /**
     * Builds main content panel of this panel
     * 
     * @param componentMediator - mediator of the {@link InstantOrderWidget}
     */
    private void buildContentPanel(InstantOrderWidgetMediator componentMediator) {
        InstantOrderWidgetBuilder builder = new InstantOrderWidgetBuilder();
        JComponent contentPanel = builder.build(componentMediator);

        setContentPanel(contentPanel);
    }

    /**
     * @return the orderWidgetPanelID
     */
    public long getOrderWidgetPanelID() {
        return orderWidgetPanelID;
    }

    /**
     * Sets instrument
     */
    public void setInstrument(Instrument instrument) {
        // Null and an equal instrument are ignored; any other instrument is only stored, and
        // nothing on screen is updated here.
        if ((instrument != null && instrument.equals(this.instrument)) || (instrument == null)) {
            return;
        }
        this.instrument = instrument;
    }

    /**
     * Gets widget's instrument
     */
    public Instrument getInstrument() {
        return instrument;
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
    public Dimension getMinimumSize() {
        // Uses the superclass minimum size instead of this class's own.
        return getSuperMinimumSize();
    }

    @Override
    public ContainerType getContainerType() {
        // No container type is given for this widget.
        return null;
    }

    /**
     * @return the mediator
     */
    public InstantOrderWidgetMediator getMediator() {
        return mediator;
    }

    @Override
    public void save(Properties properties) {
        // The widget's id and class go to the properties, so a workspace restores it; the market
        // depth column widths are saved apart, and load restores them.
        super.save(properties);
        mediator.getMarketDepthPanel().saveTableColumnsWidth();
    }

    @Override
    public void load(Properties properties) {
        // Column widths are restored after the superclass load, matching the order used in save.
        super.load(properties);
        mediator.getMarketDepthPanel().loadTableColumnsWidth();
    }

    @Override
    public void dispose() {
        // After this call the mediator is null, so save, load and the width-adjusted accessors
        // would throw NullPointerException; call them only before dispose.
        super.dispose();

        if (decorator != null) {
            decorator.dispose();
        }
        decorator = null;
        if (mediator != null) {
            // Clears the mediator's back reference so it no longer points at the disposed widget.
            mediator.setWidget(null);
        }
        mediator = null;
    }

    public void setWidthAdjustedByUser(boolean value) {
        // Passes the flag straight to the market depth panel held by the mediator.
        mediator.getMarketDepthPanel().setWidthAdjustedByUser(value);
    }

    public boolean isWidthAdjustedByUser() {
        return mediator.getMarketDepthPanel().isWidthAdjustedByUser();
    }

}/* InstantOrderWidget */
