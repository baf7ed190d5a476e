/*
 * Builds the Swing component tree for a custom request panel by stacking five sections top to
 * bottom: an instrument row, tick buttons, an amount and price grid, a time-limitation panel and a
 * button row. Each helper creates its widgets and hands them to the mediator through its setters,
 * so the decorator can later reach them and enable or disable them. The helpers cast the mediator
 * to CustomRequestPanelMediator, so build needs that type. The mediator's dialog, initial
 * instruments type, timeout and instrument must already be set, because the time-limitation and
 * amount sections read them while building.
 */
package com.dalralix.dds2.greed.gui.component.dialog.order.custom;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.PriceSpinner;
import com.dalralix.dds2.greed.gui.component.PriceSpinnerModel;
import com.dalralix.dds2.greed.gui.component.dialog.components.OrderTimeLimitationPanel;
import com.dalralix.dds2.greed.gui.component.quoter.TickButton;
import com.dalralix.dds2.greed.gui.component.widget.market.builder.AbstractMarketBuilder;
import com.dalralix.dds2.greed.gui.component.widget.market.mediator.AbstractMarketMediator;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountLabel;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountTextField;
import com.dalralix.dds2.greed.gui.util.spinners.AmountJSpinner;
import com.dalralix.dds2.greed.gui.util.spinners.AmountSpinnerComboBox;
import com.dalralix.dds2.greed.util.GridBagLayoutHelper;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class CustomRequestPanelBuilder extends AbstractMarketBuilder {

    @Override
    public JComponent build(AbstractMarketMediator mediator) {
        // A vertical BoxLayout stacks the sections in the order they are added, with 6 px of empty
        // space above and 5 px below.
        JComponent contentPanel = new TransparentPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 5, 0));

        JComponent instrumentSelectionPanel = buildInstrumentSelectionPanel(mediator);
        instrumentSelectionPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        JComponent tickButtons = buildTickButtonsPanel(mediator);
        // The tick buttons get a zero border, so they span the full width, while the other
        // sections are inset by 5 px on each side (4 px on the right for the buttons).
        tickButtons.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        JComponent amountPanel = buildAmountPanel(mediator);
        amountPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        JComponent timeLimitationPanel = buildTimeLimitationPanel(mediator);
        timeLimitationPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        JComponent buttonsContainer = buildButtonsPanel(mediator);
        buttonsContainer.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 4));

        contentPanel.add(instrumentSelectionPanel);
        contentPanel.add(Box.createVerticalStrut(3));
        contentPanel.add(tickButtons);
        contentPanel.add(amountPanel);
        contentPanel.add(timeLimitationPanel);
        contentPanel.add(Box.createVerticalStrut(3));
        contentPanel.add(buttonsContainer);

        // Row 0 holds the content with fill BOTH but no vertical weight, and row 1 holds glue with
        // weighty 1. Any extra height goes to the glue, so the content stays at the top at its
        // preferred height. The same gbc is reused, so the glue inherits the fill and anchor set
        // for row 0.
        CommonPanel mainWrapperPanel = new CommonPanel();
        mainWrapperPanel.setOpaque(false);
        mainWrapperPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 1;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        mainWrapperPanel.add(contentPanel, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        mainWrapperPanel.add(Box.createGlue(), gbc);
        return mainWrapperPanel;
    }

    private JComponent buildButtonsPanel(AbstractMarketMediator abstractMediator) {

        // The cast throws ClassCastException if any other mediator type is passed in.
        CustomRequestPanelMediator mediator = (CustomRequestPanelMediator) abstractMediator;

        JComponent contentPanel = new TransparentPanel();
        contentPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        CommonButton submitButton = new CommonButton("button.submit", CommonButton.ButtonType.GREEN);
        CommonButton refreshButton = new CommonButton("button.refresh", CommonButton.ButtonType.BLUE);
        CommonButton cancelButton = new CommonButton("button.cancel", CommonButton.ButtonType.RED);

        GridBagLayoutHelper.add(0, 0, 1, 1, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER, gbc,
                contentPanel, submitButton);
        GridBagLayoutHelper.add(1, 0, 0, 1, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER, gbc,
                contentPanel, Box.createHorizontalStrut(2));
        GridBagLayoutHelper.add(2, 0, 1, 1, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER, gbc,
                contentPanel, refreshButton);
        // Cancel is added with exactly the same arguments as refresh, so both share one cell.
        // Cancel starts hidden, and toggling visibility shows one button or the other in the same
        // place.
        GridBagLayoutHelper.add(2, 0, 1, 1, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER, gbc,
                contentPanel, cancelButton);

        cancelButton.setVisible(false);

        // The mediator keeps the buttons so that the decorator's setSubmitEnabled can enable
        // submit and refresh according to tradability and edit mode.
        mediator.setSubmitButton(submitButton);
        mediator.setRefreshButton(refreshButton);
        mediator.setCancelButton(cancelButton);

        // All three buttons get the same 124x25 size, so swapping refresh for cancel in the shared
        // cell does not shift the layout.
        submitButton.setAllSizes(new Dimension(124, 25));
        refreshButton.setAllSizes(new Dimension(124, 25));
        cancelButton.setAllSizes(new Dimension(124, 25));

        return contentPanel;
    }

    private JComponent buildTimeLimitationPanel(AbstractMarketMediator abstractMediator) {
        CustomRequestPanelMediator mediator = (CustomRequestPanelMediator) abstractMediator;
        JComponent contentPanel = new TransparentPanel();
        contentPanel.setLayout(new BorderLayout());

        // The panel is built from the dialog, the initial instruments type and the execution
        // timeout that were already set on the mediator. If any of them is unset, null is passed
        // through unchanged.
        OrderTimeLimitationPanel limitationPanel = new OrderTimeLimitationPanel(mediator.getDialog(),
                mediator.getInitInstrumentsType(), mediator.getInitExecTimeoutInMillis());
        // The decorator uses this reference to enable the panel and, when the stored setting asks
        // for it, to call selectGodFor.
        mediator.setLimitationPanel(limitationPanel);

        contentPanel.add(limitationPanel, BorderLayout.CENTER);
        return contentPanel;
    }

    @Override
    protected JComponent buildAmountPanel(AbstractMarketMediator abstractMediator) {
        CustomRequestPanelMediator mediator = (CustomRequestPanelMediator) abstractMediator;
        JComponent contentPanel = new TransparentPanel();
        contentPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        LotAmountLabel amountLabel = new LotAmountLabel();
        mediator.setAmountLabel(amountLabel);
        GridBagLayoutHelper.add(0, 0, 1, 0, 2, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
                gbc, contentPanel, amountLabel);

        // The spinner is always created with FX_CCY units, whatever initial instruments type the
        // mediator holds. The text field below instead uses the units for that initial type.
        AmountJSpinner amountJSpinner = AmountJSpinner.getInstance(InstrumentsType.FX_CCY, true);
        amountJSpinner.setHorizontalAlignment(SwingConstants.RIGHT);
        AmountSpinnerComboBox amountSpinnerComboBox = new AmountSpinnerComboBox(amountJSpinner);
        mediator.setAmountSpinnerComboBox(amountSpinnerComboBox);
        // The spinner combo and the text field are added with identical arguments, so they occupy
        // one cell. setSubmitEnabled in the decorator shows the text field in edit mode and the
        // spinner otherwise.
        GridBagLayoutHelper.add(2, 0, 0, 0, 2, 1, 2, 3, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER,
                gbc, contentPanel, amountSpinnerComboBox);

        IAmountUnits amountUnits = LotAmountChanger.getAmountUnits(mediator.getInitInstrumentsType());
        // The text field starts on the initial instrument, with the units for the initial type and
        // that unit's minimum amount limit.
        LotAmountTextField amountTextField = new LotAmountTextField(mediator.getInitInstrument(), amountUnits,
                amountUnits.getMinAmountLimit());
        // The text field starts hidden so that only the spinner shows until the decorator switches
        // to edit mode.
        amountTextField.setVisible(false);
        mediator.setAmountTextField(amountTextField);
        GridBagLayoutHelper.add(2, 0, 0, 0, 2, 1, 2, 3, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER,
                gbc, contentPanel, amountTextField);

        JLocalizableLabel priceLabel = new JLocalizableLabel("label.price");
        priceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        mediator.setPriceLabel(priceLabel);
        GridBagLayoutHelper.add(2, 1, 0, 0, 1, 1, 2, 3, 2, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                gbc, contentPanel, priceLabel);

        PriceSpinner priceField = new PriceSpinner(new PriceSpinnerModel());
        priceField.setHorizontalAlignment(SwingConstants.RIGHT);
        // Seven columns fixes the editor's preferred width in characters, independent of the
        // price's length.
        priceField.getEditor().setColumns(7);
        mediator.setPriceField(priceField);
        GridBagLayoutHelper.add(3, 1, 0, 0, 1, 1, 0, 3, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER,
                gbc, contentPanel, priceField);

        GridBagLayoutHelper.add(0, 2, 1, 1, 4, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                gbc, contentPanel, Box.createHorizontalStrut(1));

        // The spinner combo is 124 px wide but the text field is 120 px, so the shared cell shifts
        // by 4 px when the two are swapped.
        amountSpinnerComboBox.setAllSizes(new Dimension(124, 25));
        amountTextField.setAllSizes(new Dimension(120, 25));
        priceField.setAllSizes(new Dimension(96, 25));

        return contentPanel;
    }

    @Override
    protected TickButton createTickButton(OrderSide orderSide, Instrument instrument) {
        // Tick buttons on this panel use the conditional-order variant instead of the default one
        // created by the base builder.
        return TickButton.getConditionalOrderButtonInstance(orderSide, instrument);
    }

    @Override
    protected JComponent buildInstrumentSelectionPanel(AbstractMarketMediator mediator) {
        JComponent panel = super.buildInstrumentSelectionPanel(mediator);
        // The instrument combo is disabled because the instrument comes from the dialog. The
        // decorator's instrumentSelected still sets the combo's selection from code.
        mediator.getCurrencyPairComboBox().setEnabled(false);
        return panel;
    }

}
