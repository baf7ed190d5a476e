/*
 * Builds the new-order edit panel as a vertical stack: an instrument selector, the tick buttons,
 * then a conditional order entry panel. The stack sits in a GridBagLayout wrapper that keeps it at
 * the top. build() runs the builder steps in that order, and all of them share one mediator.
 * buildConditionalPanel casts that mediator to NewOrderEditPanelMediator and reads its initial
 * instrument, side, line name, stop direction, stop price and limit flag. It then writes the
 * created entry panel, amount label and amount combo back into the mediator. The instrument combo
 * is disabled in this panel.
 */
package com.dalralix.dds2.greed.gui.component.dialog.order.neworder;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.orders.ConditionalOrderEntryPanel;
import com.dalralix.dds2.greed.gui.component.quoter.TickButton;
import com.dalralix.dds2.greed.gui.component.widget.market.builder.AbstractMarketBuilder;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class NewOrderEditPanelBuilder extends AbstractMarketBuilder {

    @Override
    protected TickButton createTickButton(OrderSide orderSide, Instrument instrument) {
        // Overrides the base factory so the tick buttons in this panel are the conditional-order
        // kind.
        return TickButton.getConditionalOrderButtonInstance(orderSide, instrument);
    }

    /*
 * Builders
 */

    @SuppressWarnings({"ReuseOfLocalVariable"}) @Override
    public JComponent build(AbstractMarketMediator abstractMarketMediator) {
        // content panel
        JComponent quoterContentPanel = new TransparentPanel();
        // With BoxLayout on the Y axis, the parts stack top to bottom in the order they are added
        // below.
        quoterContentPanel.setLayout(new BoxLayout(quoterContentPanel, BoxLayout.Y_AXIS));
        quoterContentPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 5, 0));

        // instrument panel
        JComponent instrumentPanel = buildInstrumentSelectionPanel(abstractMarketMediator);
        // The instrument row gets 5-pixel left and right margins. The tick button row gets the
        // same at 222, so the two rows line up.
        instrumentPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        // tick buttons panel
        JComponent tickButtonsPanel = buildTickButtonsPanel(abstractMarketMediator);
        tickButtonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        // entry panel
        JComponent entryPanelContent = buildConditionalPanel(abstractMarketMediator);
        // The entry panel gets no margin, so it spans the full width, unlike the two rows above
        // it.
        entryPanelContent.setBorder(BorderFactory.createEmptyBorder());


        // assembly panel contents
        quoterContentPanel.add(instrumentPanel);
        // The only gap in the stack is this 3-pixel strut between the instrument row and the tick
        // buttons.
        quoterContentPanel.add(Box.createVerticalStrut(3));
        quoterContentPanel.add(tickButtonsPanel);
        quoterContentPanel.add(entryPanelContent);

        // assembly quoter panel
        JComponent wrapper = new TransparentPanel();
        wrapper.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // In the first row, weightx 1 with fill BOTH stretches the stack across the full width.
        // weighty is still 0, so the stack takes only its preferred height.
        gridBagConstraints.weightx = 1d;
        gridBagConstraints.insets.left = 0;
        gridBagConstraints.insets.right = 0;
        wrapper.add(quoterContentPanel, gridBagConstraints);

        // The constraints object is reused here. GridBagLayout copies constraints when a component
        // is added, so the first row is not changed. Fill, anchor and insets carry over to this
        // row.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1d;
        // weighty 1 gives all spare vertical space to the glue below the stack. For example, if
        // the wrapper is 100 pixels taller than the stack, the glue takes all 100 and the content
        // stays at the top.
        gridBagConstraints.weighty = 1d;

        wrapper.add(Box.createGlue(), gridBagConstraints);

        return wrapper;
    }

    protected JComponent buildConditionalPanel(AbstractMarketMediator abstractMarketMediator) {
        // This throws ClassCastException for any other mediator type, because the step needs the
        // new-order mediator's extra getters and setters.
        NewOrderEditPanelMediator mediator = (NewOrderEditPanelMediator) abstractMarketMediator;

        // init conditional order panel
        final ConditionalOrderEntryPanel conditionalOrderEntryPanel =
                new ConditionalOrderEntryPanel(mediator.getInitInstrument(), mediator.getInitOrderSide(),
                        mediator.getInitLineName(), false, false);
        // Stop orders are shown only when none of the three GreedContext modes is active.
        conditionalOrderEntryPanel.setStopOrdersVisible(!GreedContext.isGlobal() && !GreedContext.isGlobalExtended() && !GreedContext.isDeliverableXAU());
        conditionalOrderEntryPanel.setDefaultStopConditionLabels(true);
        conditionalOrderEntryPanel.clearEverything();
        conditionalOrderEntryPanel.lockOrderSideTo(mediator.getInitOrderSide());
        // The side and the entry price/stop direction are locked from the mediator's initial
        // values after the panel has been cleared.
        conditionalOrderEntryPanel.lockEntryPriceAndStopDirection(mediator.getInitStopDirection(),
                mediator.getInitStopPrice(),
                mediator.isInitLimit());

        // The panel and its amount controls are stored back into the mediator, so later code that
        // reads the mediator reaches these same instances.
        mediator.setConditionalOrderEntryPanel(conditionalOrderEntryPanel);

        mediator.setAmountLabel(conditionalOrderEntryPanel.getAmountLabel());
        mediator.setAmountSpinnerComboBox(conditionalOrderEntryPanel.getAmountSpinnerComboBox());

        JComponent entryPanel = new TransparentPanel();
        entryPanel.setLayout(new BorderLayout());

        entryPanel.add(conditionalOrderEntryPanel, BorderLayout.CENTER);
        return entryPanel;
    }

    @Override
    protected JComponent buildInstrumentSelectionPanel(AbstractMarketMediator mediator) {
        JComponent panel = super.buildInstrumentSelectionPanel(mediator);
        // The combo created by the base builder is disabled, so the user cannot pick a different
        // instrument in this panel.
        mediator.getCurrencyPairComboBox().setEnabled(false);
        return panel;
    }

}
