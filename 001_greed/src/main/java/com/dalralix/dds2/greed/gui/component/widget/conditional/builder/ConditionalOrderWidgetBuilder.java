/*
 * Assembles the conditional order widget's content: an instrument selector, a row of tick buttons,
 * and a tabbed pane with one conditional order entry panel for SELL and one for BUY. build stacks
 * these vertically, then wraps them so they stay at the top edge. Along the way it stores the
 * entry panels, tab headers and tabbed pane in the ConditionalOrderWidgetMediator, which is how
 * other code reaches them later. The mediator passed in must be a ConditionalOrderWidgetMediator
 * whose widget is already set.
 */
package com.dalralix.dds2.greed.gui.component.widget.conditional.builder;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.component.orders.ConditionalOrderEntryPanel;
import com.dalralix.dds2.greed.gui.component.quoter.TickButton;
import com.dalralix.dds2.greed.gui.component.widget.conditional.mediator.ConditionalOrderWidgetMediator;
import com.dalralix.dds2.greed.gui.component.widget.market.builder.AbstractMarketBuilder;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.tabbedpane.CommonTab;
import com.dalralix.ui.components.tabbedpane.CommonTabbedPane;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class ConditionalOrderWidgetBuilder extends AbstractMarketBuilder {

    @Override
    public JComponent build(AbstractMarketMediator mediator) {
        JComponent contentPanel = new TransparentPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 5, 0));

        JComponent instrumentSelectionPanel = buildInstrumentSelectionPanel(mediator);
        JComponent tickButtonsPanel = buildTickButtonsPanel(mediator);
        // The cast requires a ConditionalOrderWidgetMediator; any other AbstractMarketMediator
        // fails here with a ClassCastException.
        JComponent sellBuySidesPanel = createSellBuySidesPanel((ConditionalOrderWidgetMediator) mediator);

        contentPanel.add(instrumentSelectionPanel);
        contentPanel.add(Box.createVerticalStrut(3));
        contentPanel.add(tickButtonsPanel);
        contentPanel.add(Box.createVerticalStrut(1));
        contentPanel.add(sellBuySidesPanel);

        JComponent mainWrapperPanel = new TransparentPanel();
        mainWrapperPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 1;
        gbc.insets.left = 5;
        gbc.insets.right = 5;
        // Row 0 holds the content with weightx 1 and weighty 0, so it stretches horizontally
        // between 5-pixel side insets but gets no extra height.
        mainWrapperPanel.add(contentPanel, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        // The reused constraints keep their fill and insets. weighty 1 gives all spare vertical
        // space to this glue, which keeps the content at the top.
        mainWrapperPanel.add(Box.createGlue(), gbc);

        return mainWrapperPanel;
    }

    private JComponent createSellBuySidesPanel(ConditionalOrderWidgetMediator mediator){
    	// Read through the mediator, so the widget must already be set on it; a null instrument is
    	// allowed and only changes the tab labels.
    	Instrument selectedInstrument = mediator.getWidget().getInstrument();

    	JTabbedPane tabbedPane = DockingFramework.getInstance().getComponentFacade().createTabbedPane();
		((CommonTabbedPane)tabbedPane).setExpandTabs(true);

    	ConditionalOrderEntryPanel sellSidePanel = new ConditionalOrderEntryPanel(selectedInstrument, OrderSide.SELL);
    	sellSidePanel.clearEverything();
    	CommonTab sellSideTab = new CommonTab("quoter.sell");
    	sellSideTab.render();
    	// Both headers get the same strong preferred size of 124, so the sell and buy tabs stay
    	// equally wide.
    	sellSideTab.setStrongPreferredSize(124);

    	ConditionalOrderEntryPanel buySidePanel = new ConditionalOrderEntryPanel(selectedInstrument, OrderSide.BUY);
    	buySidePanel.clearEverything();
    	CommonTab buySideTab = new CommonTab("quoter.buy");
    	buySideTab.render();
    	buySideTab.setStrongPreferredSize(124);

		// With no instrument, the headers keep the plain quoter.sell and quoter.buy keys.
		// Otherwise the params are set first, and the parameterized keys then show the
		// instrument's primary currency code in both labels.
		if (selectedInstrument != null) {
			JLocalizableLabel localizableSellLabel = (JLocalizableLabel)sellSideTab.getLabel();
			localizableSellLabel.setTextParams(new Object[]{selectedInstrument.getPrimaryJFCurrency().getCurrencyCode()});
			localizableSellLabel.setText("quoter.sell.param");
			JLocalizableLabel localizableBuyLabel = (JLocalizableLabel)buySideTab.getLabel();
			localizableBuyLabel.setTextParams(new Object[]{selectedInstrument.getPrimaryJFCurrency().getCurrencyCode()});
			localizableBuyLabel.setText("quoter.buy.param");
		}
		tabbedPane.addTab("", sellSidePanel);
		// Tabs get empty titles because the header components replace them. Indices 0 and 1 follow
		// the add order, so sell must be added before buy.
		tabbedPane.setTabComponentAt(0, sellSideTab);

		tabbedPane.addTab("", buySidePanel);
		tabbedPane.setTabComponentAt(1, buySideTab);

		tabbedPane.setSelectedIndex(0);
		mediator.setSellConditionalOrderEntryPanel(sellSidePanel);
		mediator.setBuyConditionalOrderEntryPanel(buySidePanel);
		mediator.setSellTab(sellSideTab);
		mediator.setBuyTab(buySideTab);

		JComponent commonPanel = new TransparentPanel();
		commonPanel.setLayout(new BorderLayout());
		commonPanel.add(tabbedPane, BorderLayout.CENTER);
		// Registering the pane last hands the mediator a fully populated tabbed pane with the sell
		// tab already selected.
		mediator.setTabbedPane((CommonTabbedPane)tabbedPane);
		return commonPanel;
    }

	/**
	 * Overrides the AbstractMarketBuilder hook so tick buttons come from TickButton's
	 * conditional-order factory for the given side and instrument.
	 */
	@Override
	protected TickButton createTickButton(OrderSide orderSide, Instrument instrument) {
		return TickButton.getConditionalOrderButtonInstance(orderSide, instrument);
	}

}
