/*
 * Builds the Swing component tree for a compact market panel, stacking these sections top to
 * bottom in a transparent box layout with small struts between them: instrument header, tick
 * buttons, an optional place bid/offer row, amount, slippage and a no-trade alert. The section
 * builders hand the controls they create (close label, slippage checkbox and spinner) to the
 * mediator so it can wire behaviour to them. Two builders cast the mediator to MiniPanelMediator,
 * so build needs that type. The tick and amount panels reuse the inherited builders and only add
 * 3-pixel side padding.
 */
package com.dalralix.dds2.greed.gui.component.moverview;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.widget.market.builder.AbstractMarketBuilder;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.dds2.greed.gui.util.spinners.SlippageJSpinner;
import com.dalralix.service.IAppearanceThemeManager;
import com.dalralix.ui.components.IBorderCreator;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.components.JLocalizableCheckBox;
import com.dalralix.util.ImageFactory;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class MiniPanelBuilder extends AbstractMarketBuilder {

    @Override
    public JComponent build(AbstractMarketMediator mediator) {
        JComponent contentPanel = new TransparentPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 5, 0));

        // Every section is built before any is added, so the place bid/offer builder runs with the
        // mediator even when its panel ends up not shown.
        JComponent instrumentSelectionPanel = buildInstrumentSelectionPanel(mediator);
        JComponent tickButtonsPanel = buildTickButtonsPanel(mediator);
        JComponent placeBidOfferPanel = buildPlaceBidOfferPanel(mediator);
        JComponent amountPanel = buildAmountPanel(mediator);
        JComponent slippagePanel = buildSlippagePanel(mediator);
        JComponent noTradeAlertPanel = buildNoTradeAlertPanel(mediator);

        contentPanel.add(instrumentSelectionPanel);
        contentPanel.add(Box.createVerticalStrut(3));
        contentPanel.add(tickButtonsPanel);
        contentPanel.add(Box.createVerticalStrut(1));        
        // The bid/offer row and its 2-pixel strut are left out together if any one of the contest,
        // hidden place bid/offer or deliverable XAU flags is set.
        if (!GreedContext.isContest() && !GreedContext.isPlaceBidOfferHidden() && !GreedContext.isDeliverableXAU()) {
            contentPanel.add(placeBidOfferPanel);
            contentPanel.add(Box.createVerticalStrut(2));        
        }
        contentPanel.add(amountPanel);
        contentPanel.add(Box.createVerticalStrut(2));
        contentPanel.add(slippagePanel);
        contentPanel.add(noTradeAlertPanel);
        return contentPanel;
    }

    @Override
    protected JComponent buildInstrumentSelectionPanel(AbstractMarketMediator abstractMediator) {
    	// A mediator of any other type makes this cast throw ClassCastException.
    	MiniPanelMediator mediator = (MiniPanelMediator) abstractMediator;
    	CommonPanel top = new CommonPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
        top.setLafPropertyBackground("CommonPanel.background2"); // header background

        // The border comes from a creator that reads the line colour from UIManager when it is
        // called, giving a 1-pixel bottom separator inside 2 pixels of padding.
        top.setCustomBorderCreator(new IBorderCreator() {
            public Border createBorder() { // header separator border
                return BorderFactory.createCompoundBorder(
                            BorderFactory.createMatteBorder(0,0,1,0, UIManager.getColor("CommonBorder.lineColor")),
                            BorderFactory.createEmptyBorder(2,2,2,2)
                        );
            }
        });

        CommonLabel instrumentLabel = new CommonLabel(mediator.getMiniPanel().getInstrument());
        instrumentLabel.setLafPropertyFont("CommonComboBox.bigCurrencyComboFont");

        // The close control is a label with empty text that shows only an icon, and it is passed
        // to the mediator below.
        CommonLabel buttonClose = new CommonLabel("");
        // The icon scale is the LARGE_150 zoom ratio multiplied by 3/2.
        buttonClose.setIcon(ImageFactory.getResizedIcon("button_cancel.png", ImageFactory.ImageType.STATIC, "MiniPanel2", IAppearanceThemeManager.ZoomMode.LARGE_150.getRatio()*3f/2f));
        top.add(Box.createHorizontalStrut(10));
        top.add(instrumentLabel);
        // Glue takes up the spare width, which pushes the close icon to the right edge with a
        // 5-pixel margin, while the instrument name stays 10 pixels from the left.
        top.add(Box.createHorizontalGlue());
        top.add(buttonClose);
        top.add(Box.createHorizontalStrut(5));

        mediator.setButtonClose(buttonClose);
        
        return top;
    }

    @Override
    protected JComponent buildTickButtonsPanel(AbstractMarketMediator mediator) {
        JComponent result = super.buildTickButtonsPanel(mediator);
        result.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        return result;
    }

    @Override
    protected JComponent buildAmountPanel(AbstractMarketMediator mediator) {
        JComponent result = super.buildAmountPanel(mediator);
        result.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        return result;
    }

    private JComponent buildSlippagePanel(AbstractMarketMediator abstractMediator) {
    	MiniPanelMediator mediator = (MiniPanelMediator) abstractMediator;
        JComponent contentPanel = new TransparentPanel();
        // One row holds two equal-width cells with a 2-pixel gap: the checkbox on the left and the
        // spinner on the right.
        contentPanel.setLayout(new GridLayout(1, 2, 2, 0));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));

        JLocalizableCheckBox slippageCheck = new JLocalizableCheckBox("check.slippage");
        slippageCheck.setOpaque(false);

        // The instrument string from the panel is parsed so the spinner can be set up for that
        // instrument's type.
        Instrument instr = Instrument.fromString(mediator.getMiniPanel().getInstrument());
        InstrumentsType instrumentsType = InstrumentsType.getType(instr);
        SlippageJSpinner slippageSpinner = new SlippageJSpinner(instrumentsType);
        // Only the checkbox's initial selection is copied to the spinner here, and this method
        // adds no listener that links the two.
        slippageSpinner.setEnabled(slippageCheck.isSelected());
        slippageSpinner.setHorizontalAlignment(SwingConstants.RIGHT);

        contentPanel.add(slippageCheck);
        contentPanel.add(slippageSpinner);

        mediator.setSlippageCheck(slippageCheck);
        mediator.setSlippageSpinner(slippageSpinner);
        return contentPanel;
    }

}
