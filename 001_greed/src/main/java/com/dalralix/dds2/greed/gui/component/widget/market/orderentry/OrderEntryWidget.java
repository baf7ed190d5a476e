/*
 * Hosts an order-entry panel for one instrument, which starts as the context's default instrument.
 * The widget builds its content through a shared mediator: the builder fills the mediator with
 * sub-panels, then a decorator is applied to it. Nearly every public accessor reaches those
 * sub-panels through the mediator. save and load persist which sections are expanded and the
 * market-depth row count under a preferences node. That node is chosen by whether the panel group
 * id is zero. dispose tears down the decorator and clears the mediator's back-reference to the
 * widget.
 */
package com.dalralix.dds2.greed.gui.component.widget.market.orderentry;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;

import java.awt.Dimension;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

public class OrderEntryWidget extends AbstractWidget {

    /**
     * Filled in init() and nulled by dispose(), so methods that delegate through it only work
     * between construction and disposal.
     */
    private OrderEntryWidgetMediator mediator;
    private OrderEntryWidgetDecorator decorator;

    /**
     * Also serves as the mediator's group id and picks the preferences sub-node: zero selects the
     * first tag title, any other value the second.
     */
    private final long orderWidgetPanelID;
    
    private Instrument instrument;

    public OrderEntryWidget(Integer panelId) {
    	// A zero group id gives this widget the first preferences sub-node and five default
    	// market-depth rows.
    	this(panelId, 0);
    }

    public OrderEntryWidget(Integer panelId, long orderWidgetPanelID) {
        super(panelId, "header.new.order");
        this.orderWidgetPanelID = orderWidgetPanelID;
        // Assigned before init() because the builder's conditional panel reads getInstrument()
        // from the widget while the content is built.
        instrument = GreedContext.getDefaultInstrument();
        init();
    }
    
    private void init() {
    	setLafPropertyBackground("CommonPanel.background2");

        mediator = new OrderEntryWidgetMediator();
        // The back-reference must be set before building, because
        // OrderEntryWidgetBuilder.buildConditionalPanel reaches the instrument through
        // mediator.getWidget().
        mediator.setWidget(this);
        mediator.setGroupId(getOrderWidgetPanelID());

        buildContentPanel(mediator);

        decorator = new OrderEntryWidgetDecorator();
        // Runs only after buildContentPanel, so the mediator already holds every panel the builder
        // registered.
        decorator.decorate(mediator);
        
        applyZoomMode();    	
    }

    private void buildContentPanel(OrderEntryWidgetMediator componentMediator) {

        OrderEntryWidgetBuilder builder = new OrderEntryWidgetBuilder();
        JComponent contentPanel = builder.build(componentMediator);

        setContentPanel(contentPanel);
    }

    public long getOrderWidgetPanelID() {
        return orderWidgetPanelID;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public void setInstrument(Instrument instrument) {
        // Null and an instrument equal to the current one are both ignored. Only a different,
        // non-null instrument replaces the field, and nothing else is refreshed here.
        if (instrument != null && instrument.equals(this.instrument) || instrument == null) {
            return;
        }
        this.instrument = instrument;
    }

    public OrderEntryWidgetMediator getMediator() {
        return mediator;
    }

    public void setWidthAdjustedByUser(boolean b) {
        mediator.getMarketDepthPanel().setWidthAdjustedByUser(b);
    }

    public boolean isWidthAdjustedByUser() {
        return mediator.getMarketDepthPanel().isWidthAdjustedByUser();
    }

    public void save(Properties properties) {
        // Column widths are stored by the market-depth panel itself, separately from the
        // preference keys written below.
        mediator.getMarketDepthPanel().saveTableColumnsWidth();

        Preferences panelNode = PreferenceUtils.getNode(SettingsNode.ORDER_ENTRY_PANEL);
        // For example, orderWidgetPanelID 7 gives index 1, so this widget shares its sub-node with
        // every other non-zero group id.
        panelNode = panelNode.node(SettingsNode.ORDER_ENTRY_PANEL_TYPE.getTagTitlesArray()[orderWidgetPanelID == 0 ? 0 : 1]);

        boolean condOrderExpanded = isConditionalOrderVisible();
        panelNode.putBoolean(SettingsNode.CONDITIONAL_ORDER_EXPANDED.getTagTitle(), condOrderExpanded);

        boolean marketDepthExpanded = isMarketDepthVisible();
        panelNode.putBoolean(SettingsNode.MARKET_DEPTH_EXPANDED.getTagTitle(), marketDepthExpanded);

        boolean placeBidOfferExpanded = isPlaceBidOfferVisible();
        panelNode.putBoolean(SettingsNode.PLACE_BID_OFFER_EXPANDED.getTagTitle(), placeBidOfferExpanded);

        int mdRowsCount = getMDRowsCount();
        panelNode.putInt(SettingsNode.MD_ROWS_COUNT.getTagTitle(), mdRowsCount);

    }

    public void load(Properties properties) {
        mediator.getMarketDepthPanel().loadTableColumnsWidth();

        Preferences panelNode = PreferenceUtils.getNode(SettingsNode.ORDER_ENTRY_PANEL);
        panelNode = panelNode.node(SettingsNode.ORDER_ENTRY_PANEL_TYPE.getTagTitlesArray()[orderWidgetPanelID == 0 ? 0 : 1]);

        // Every section defaults to expanded when no value has been saved.
        boolean condOrderExpanded = panelNode.getBoolean(SettingsNode.CONDITIONAL_ORDER_EXPANDED.getTagTitle(), true);
        boolean marketDepthExpanded = panelNode.getBoolean(SettingsNode.MARKET_DEPTH_EXPANDED.getTagTitle(), true);
        boolean placeBidOfferExpanded = panelNode.getBoolean(SettingsNode.PLACE_BID_OFFER_EXPANDED.getTagTitle(), true);
        // Without a saved count, group id 0 gets 5 rows and any other id gets 10.
        int mdRowsCount = panelNode.getInt(SettingsNode.MD_ROWS_COUNT.getTagTitle(), orderWidgetPanelID == 0 ? 5 : 10);

        setConditionalOrderVisible(condOrderExpanded);
        setMarketDepthVisible(marketDepthExpanded);
        setPlaceBidOfferVisible(placeBidOfferExpanded);
        setMDRowsCount(mdRowsCount);

    }

    public boolean isCloseAllowed() {
        return false;
    }

    public boolean isUndockAllowed() {
        return false;
    }

    public Dimension getMinimumSize() {
        return getSuperMinimumSize();
    }

    public ContainerType getContainerType() {
        return null;
    }

    public void dispose() {
        // The superclass is disposed first, then the decorator. Afterwards the mediator no longer
        // points back at this widget, and the mediator field is cleared.
        super.dispose();

        if (decorator != null) {
            decorator.dispose();
        }
        decorator = null;

        if (mediator != null) {
            mediator.setWidget(null);
        }

        mediator = null;
    }

    public void setPlaceBidOfferVisible(boolean visible) {
        mediator.getPlaceBidOfferPanel().setVisible(visible);
    }

    public boolean isPlaceBidOfferVisible() {
        return mediator.getPlaceBidOfferPanel().isVisible();
    }

    public void setConditionalOrderVisible(boolean visible) {
        mediator.getConditionalOrderEntryPanel().setConditionalOrderVisible(visible);
    }

    public boolean isConditionalOrderVisible() {
        return mediator.getConditionalOrderEntryPanel().isConditionalOrderVisible();
    }

    public void setMarketDepthVisible(boolean visible) {
        mediator.getMarketDepthPanel().setMarketDepthPanelVisible(visible);
    }

    public boolean isMarketDepthVisible() {
        return mediator.getMarketDepthPanel().isMarketDepthPanelVisible();
    }

    public void setMDRowsCount(int count) {
        mediator.getMarketDepthPanel().setRowsCount(count);
    }

    public int getMDRowsCount() {
        return mediator.getMarketDepthPanel().getRowsCount();
    }
}
