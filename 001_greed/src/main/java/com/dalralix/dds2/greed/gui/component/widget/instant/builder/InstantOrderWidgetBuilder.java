/*
 * Assembles the Instant Order widget's Swing component tree from sub-panels that inherited builder
 * methods create for the given mediator. The sub-panels are stacked vertically, with the place
 * bid/offer panel included only under certain context flags. The stack is then wrapped in a
 * grid-bag panel that keeps it at the top.
 */
package com.dalralix.dds2.greed.gui.component.widget.instant.builder;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.widget.market.builder.AbstractMarketBuilder;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * Contains instructions how to build Instant Order Widget.
 */
public class InstantOrderWidgetBuilder extends AbstractMarketBuilder {

    @Override
    public JComponent build(AbstractMarketMediator mediator) {
        // BoxLayout on the Y axis stacks children in the order they are added, so the add calls
        // below fix the on-screen order.
        JComponent contentPanel = new TransparentPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 5, 0));
        JComponent instrumentSelectionPanel = buildInstrumentSelectionPanel(mediator);
        JComponent tickButtonsPanel = buildTickButtonsPanel(mediator);
        // This panel is built even when the context flags below leave it out of the layout.
        JComponent placeBidOfferPanel = buildPlaceBidOfferPanel(mediator);
        JComponent amountPanel = buildAmountPanel(mediator);
        JComponent marketDepthPanel = buildMarketDepthPanel(mediator);

        contentPanel.add(instrumentSelectionPanel);
        contentPanel.add(Box.createVerticalStrut(3));
        contentPanel.add(tickButtonsPanel);
        contentPanel.add(Box.createVerticalStrut(1));
        // The panel and its 2-pixel strut appear only if all three flags are false. Otherwise the
        // amount panel follows the tick buttons after just the 1-pixel strut.
        if (!GreedContext.isContest() && !GreedContext.isPlaceBidOfferHidden()
                && !(GreedContext.isDeliverableXAU())) {
            contentPanel.add(placeBidOfferPanel);
            contentPanel.add(Box.createVerticalStrut(2));
        }
        contentPanel.add(amountPanel);
        contentPanel.add(marketDepthPanel);

        JComponent mainWrapperPanel = new TransparentPanel();
        mainWrapperPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        // With fill BOTH and weightx 1 the content stretches across the width. With weighty left
        // at 0 it keeps its preferred height.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 1;
        gbc.insets.left = 5;
        gbc.insets.right = 5;

        mainWrapperPanel.add(contentPanel, gbc);
        // The glue in row 1 takes weighty 1, so all spare vertical space goes below the content
        // and pins it to the top.
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        mainWrapperPanel.add(Box.createGlue(), gbc);

        return mainWrapperPanel;
    }

}
