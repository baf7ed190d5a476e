/*
 * Lays out the order-entry widget as one vertical column: instrument selection, tick buttons, an
 * optional place-bid/offer panel, conditional order entry, and market depth. The column sits in a
 * wrapper that keeps it pinned to the top. Each section is produced by the inherited build
 * methods, which all receive the same mediator. The conditional section is overridden here to
 * register its panel, amount label and amount spinner combo box with that mediator.
 */
package com.dalralix.dds2.greed.gui.component.widget.market.orderentry;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.orders.ConditionalOrderEntryPanel;
import com.dalralix.dds2.greed.gui.component.widget.market.builder.AbstractMarketBuilder;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class OrderEntryWidgetBuilder extends AbstractMarketBuilder {

    public JComponent build(AbstractMarketMediator abstractMarketMediator) {

        JComponent contentPanel = new TransparentPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        // One pixel of padding at the top and five at the bottom. Most sections below add five
        // pixels left and right, but the conditional panel gets none.
        contentPanel.setBorder(BorderFactory.createEmptyBorder(1, 0, 5, 0));

        JComponent instrumentSelectionPanel = buildInstrumentSelectionPanel(abstractMarketMediator);
        instrumentSelectionPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        JComponent tickButtonsPanel = buildTickButtonsPanel(abstractMarketMediator);
        tickButtonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        // Built in every case, even when the condition below keeps it out of the layout.
        JComponent placeBidOfferPanel = buildPlaceBidOfferPanel(abstractMarketMediator);
        placeBidOfferPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        JComponent conditionalPanel = buildConditionalPanel(abstractMarketMediator);
        conditionalPanel.setBorder(BorderFactory.createEmptyBorder());

        JComponent marketDepthPanel = buildMarketDepthPanel(abstractMarketMediator);
        marketDepthPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        contentPanel.add(instrumentSelectionPanel);
        contentPanel.add(Box.createVerticalStrut(3));
        contentPanel.add(tickButtonsPanel);
        
        // Left out of the column in contest mode, when place-bid/offer is hidden, or for
        // deliverable XAU.
        if (!GreedContext.isContest() && !GreedContext.isPlaceBidOfferHidden() && !GreedContext.isDeliverableXAU()) {
        	contentPanel.add(placeBidOfferPanel);
        }
        contentPanel.add(Box.createVerticalStrut(2));
        contentPanel.add(conditionalPanel);
        contentPanel.add(marketDepthPanel);

        JComponent mainWrapperPanel = new TransparentPanel();
        mainWrapperPanel.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.LINE_START;
        // Row 0 takes the full width but has no vertical weight, so it keeps its preferred height.
        gbc.weightx = 1.0f;

        gbc.insets.left = 0;
        gbc.insets.right = 0;

        mainWrapperPanel.add(contentPanel, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0f;
        // The glue in row 1 takes all the extra height, which holds the content against the top
        // edge when the widget is taller than it needs.
        gbc.weighty = 1.0f;

        mainWrapperPanel.add(Box.createGlue(), gbc);

        return mainWrapperPanel;
    }

    @Override
    protected JComponent buildConditionalPanel(AbstractMarketMediator abstractMarketMediator) {
        // The cast requires an OrderEntryWidgetMediator whose widget is already set, because the
        // instrument is read from that widget.
        OrderEntryWidgetMediator mediator = (OrderEntryWidgetMediator) abstractMarketMediator;

        ConditionalOrderEntryPanel conditionalOrderEntryPanel = new ConditionalOrderEntryPanel(mediator.getWidget().getInstrument());
        // Registering the panel and its amount controls lets the mediator, and the widget's
        // visibility methods, reach them later.
        mediator.setConditionalOrderEntryPanel(conditionalOrderEntryPanel);
        mediator.setAmountLabel(conditionalOrderEntryPanel.getAmountLabel());
        mediator.setAmountSpinnerComboBox(conditionalOrderEntryPanel.getAmountSpinnerComboBox());

        JComponent commonPanel = new TransparentPanel();
        commonPanel.setLayout(new BorderLayout());
        commonPanel.add(conditionalOrderEntryPanel, BorderLayout.CENTER);

        return commonPanel;
    }
}
