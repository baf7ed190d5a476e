/*
 * Lays out the order-grid plugin's form from platform UIFactory components and passes every JF
 * control it creates to a matching setter on the mediator, which is how other code reaches those
 * controls. build() calls eight private section builders in top-to-bottom order, stacks their
 * panels vertically, pins them to the top with glue and returns the whole form inside a scroll
 * pane that only scrolls vertically. The mediator and its context are read in the constructor, so
 * both must be usable before a builder is created. Every build() call creates brand-new components
 * and hands them to the mediator's setters again.
 */
package com.dalralix.dds2.greed.gui.plugins.ordergrid;

import com.dalralix.api.plugins.ui.JFButton;
import com.dalralix.api.plugins.ui.JFCheckBox;
import com.dalralix.api.plugins.ui.JFInstrumentComboBox;
import com.dalralix.api.plugins.ui.JFLabel;
import com.dalralix.api.plugins.ui.JFNumberSpinner;
import com.dalralix.api.plugins.ui.JFOrderAmountPanel;
import com.dalralix.api.plugins.ui.JFOrderTimeLimitationPanel;
import com.dalralix.api.plugins.ui.JFPresetsPanel;
import com.dalralix.api.plugins.ui.JFPriceSpinner;
import com.dalralix.api.plugins.ui.JFRadioButton;
import com.dalralix.api.plugins.ui.JFSlippagePanel;
import com.dalralix.api.plugins.ui.JFTextField;
import com.dalralix.api.plugins.ui.JFToggleButton;
import com.dalralix.api.plugins.ui.UIFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Package-private builder whose only state is the mediator it reports to and the factory taken
 * from that mediator's context; the rest is static layout constants.
 */
class OrderGridPluginBuilder {

    private static final String TOOLTIP_VISUAL_PREVIEW = "Visual Preview";
    private static final String TOOLTIP_LINK_WITH_OTHER_PANELS = "Link with other panels";
    private static final String TITLE_STRATEGY_PANEL = "Strategy";

    private static final String TEXT_LIMIT_ORDERS_BUTTON = "Comeback (Limit orders)";
    private static final String TEXT_STOP_ORDERS_BUTTON = "Breakthrough (Stop orders)";

    private static final String TITLE_AMOUNT_SETTINGS_PANEL = "Amount Settings";
    private static final String TEXT_NUMBER_OF_ORDERS = "Number of orders:";
    private static final String TEXT_AMOUNT_MULTIPLIER = "Amount multiplier:";
    private static final String TEXT_GOLDEN_RATIO = "Golden ratio";

    private static final String TITLE_ENTRY_SETTINGS_PANEL = "Entry Settings";
    private static final String TEXT_FIRST_ORDER_PRICE = "First order price:";
    private static final String TOOTIP_PRICE_PICKER = "Pick price from the chart";
    private static final String TEXT_MAX_SLIPPAGE = "Max slippage:";
    private static final String TEXT_PRICE_STEP = "Price step (points):";

    private static final String TITLE_CLOSE_SETTINGS_PANEL = "Close Settings";
    private static final String TEXT_STOP_LOSS = "Stop Loss (points)";
    private static final String TEXT_TAKE_PROFIT = "Take Profit (points)";
    private static final String TEXT_PLACE_ALL_AT_FARTHEST = "Place all at the level of the farthest";

    private static final String TITLE_RESULTS_PANEL = "Estimated results";
    private static final String TEXT_MAX_PROFIT = "Max profit:";
    private static final String TEXT_MAX_LOSS = "Max loss:";
    private static final String TEXT_COMMENTS = "Add comments";
    private static final String TEXT_SUBMIT_BUTTON = "Submit";

    private static final String ICONS_PATH = "/rc/icons/";
    /**
     * Leading slashes make these absolute classpath paths for getClass().getResource, which
     * returns null rather than throwing when an icon is missing.
     */
    private static final String PREVIEW_ICON = "/rc/icons/preview.png";
    private static final String LINKAGE_ICON = "/rc/icons/linkage.png";
    private static final String PICKER_ICON = "/rc/icons/picker.png";

    /**
     * One row height is shared by the spinner size and the square price-picker button, so both
     * come out 22 pixels tall and line up in a grid row.
     */
    private static final int ROW_HEIGHT = 22;
    /**
     * Dimension is mutable, so every use passes a copy (new Dimension(SPINNER_SIZE)); no component
     * ever holds this shared constant and could change it for the others.
     */
    private static final Dimension SPINNER_SIZE = new Dimension(50, ROW_HEIGHT);

    /**
     * INSET is the outer margin used around sections and toolbar items; H_GAP and V_GAP are the
     * column and row gaps inside the grid and box layouts.
     */
    private static final int INSET = 5;
    private static final int H_GAP = 5;
    private static final int V_GAP = 3;


    private final OrderGridPluginMediator mediator;
    private final UIFactory uiFactory;

    /**
     * getContext() must not return null here, or construction fails with a NullPointerException
     * before any UI is built.
     */
    OrderGridPluginBuilder(OrderGridPluginMediator mediator) {
        this.mediator = mediator;
        this.uiFactory = mediator.getContext().getUIFactory();
    }

    /**
     * Builds the main UI component.
     *
     * @return the UI component
     */
    public JComponent build() {
        // The vertical BoxLayout stacks the sections in the order they are added, with a 5-pixel
        // empty margin at the top and bottom only.
        JPanel contentPanel = (JPanel) uiFactory.createPanel().getComponent();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(INSET, 0, INSET, 0));

        // All sections are built, and so all mediator setters called, before any is added; this
        // order only decides when controls are registered, while the add calls below decide the
        // on-screen order.
        JComponent toolbarPanel = buildToolbarPanel();
        JComponent instrumentPanel = buildInstrumentPanel();
        JComponent strategyPanel = buildStrategyPanel();
        JComponent amountSettingsPanel = buildAmountSettingsPanel();
        JComponent entrySettingsPanel = buildEntrySettingsPanel();
        JComponent closeSettingsPanel = buildCloseSettingsPanel();
        JComponent resultsPanel = buildResultsPanel();
        JComponent bottomPanel = buildBottomPanel();

        contentPanel.add(toolbarPanel);
        contentPanel.add(instrumentPanel);
        contentPanel.add(strategyPanel);
        contentPanel.add(amountSettingsPanel);
        contentPanel.add(entrySettingsPanel);
        contentPanel.add(closeSettingsPanel);
        contentPanel.add(resultsPanel);
        contentPanel.add(bottomPanel);

        // to add the glue
        JPanel wrapperPanel = (JPanel) uiFactory.createPanel().getComponent();
        wrapperPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        wrapperPanel.add(contentPanel, gbc);
        // The same constraints object is reused for the glue row; GridBagLayout copies constraints
        // on add, so changing gridy and weighty here does not affect the content row.
        gbc.gridy = 1;
        gbc.weighty = 1.0;
        wrapperPanel.add(Box.createGlue(), gbc);

        // With the horizontal scrollbar turned off, the form has to fit the viewport width; a
        // vertical scrollbar appears only when the viewport is shorter than the stacked sections.
        JScrollPane scrollPane = (JScrollPane) uiFactory.createScrollPane(wrapperPanel,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER)
            .getComponent();
        return scrollPane;
    }

    /**
     * Builds a single toolbar row: the presets panel in column 0 takes all spare width (weightx
     * 1), and the two toggle buttons in columns 1 and 2 keep their preferred size and are pushed
     * against the right edge.
     */
    private JComponent buildToolbarPanel() {
        JPanel toolbarPanel = (JPanel) uiFactory.createPanel().getComponent();
        toolbarPanel.setLayout(new GridBagLayout());

        // The presets panel is built from the context, widget and plugin already held by the
        // mediator, so those must be set before build() runs.
        JFPresetsPanel presetsPanel = uiFactory.createPresetsPanel(mediator.getContext(),
            mediator.getWidget(), mediator.getPlugin());
        mediator.setPresetsPanel(presetsPanel);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.insets.left = INSET;
        gbc.insets.bottom = INSET;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        toolbarPanel.add(presetsPanel.getComponent(), gbc);

        JFToggleButton visualPreviewButton
            = uiFactory.createToggleButton(getClass().getResource(PREVIEW_ICON), TOOLTIP_VISUAL_PREVIEW);
        mediator.setVisualPreviewButton(visualPreviewButton);

        // Later cells reuse one constraints object, so fields set for the presets cell are reset
        // here; left inset 0 keeps the two buttons next to each other, and bottom stays at 5 to
        // match the presets panel.
        gbc.gridx++;
        gbc.weightx = 0.0;
        gbc.insets.left = 0;
        gbc.insets.bottom = INSET;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        toolbarPanel.add(visualPreviewButton.getComponent(), gbc);

        JFToggleButton linkageButton
            = uiFactory.createToggleButton(getClass().getResource(LINKAGE_ICON), TOOLTIP_LINK_WITH_OTHER_PANELS);
        mediator.setLinkageButton(linkageButton);

        // Only the last button gets a right inset, giving the row a 5-pixel right margin that
        // mirrors the presets panel's 5-pixel left margin; the left inset of 0 carries over from
        // the previous cell.
        gbc.gridx++;
        gbc.insets.right = INSET;
        toolbarPanel.add(linkageButton.getComponent(), gbc);

        return toolbarPanel;
    }

    /**
     * CENTER in a BorderLayout lets the combo box fill the full width minus the 5-pixel side
     * borders.
     */
    private JComponent buildInstrumentPanel() {
        JPanel instrumentPanel = (JPanel) uiFactory.createPanel().getComponent();
        instrumentPanel.setLayout(new BorderLayout());
        instrumentPanel.setBorder(BorderFactory.createEmptyBorder(0, INSET, 0, INSET));

        JFInstrumentComboBox instrumentComboBox = uiFactory.createInstrumentComboBox();
        mediator.setInstrumentComboBox(instrumentComboBox);

        instrumentPanel.add(instrumentComboBox.getComponent(), BorderLayout.CENTER);

        return instrumentPanel;
    }

    /**
     * A titled panel holding the two strategy radio buttons in a two-row, one-column grid with a
     * V_GAP gap between the rows.
     */
    private JComponent buildStrategyPanel() {
        JPanel strategyPanel = (JPanel) uiFactory.createPanel(TITLE_STRATEGY_PANEL).getComponent();
        strategyPanel.setLayout(new GridLayout(2, 1, 0, V_GAP));

        JFRadioButton limitOrdersRadioButton = uiFactory.createRadioButton(TEXT_LIMIT_ORDERS_BUTTON);
        ((JRadioButton) limitOrdersRadioButton.getComponent()).setFocusable(true);

        JFRadioButton stopOrdersRadioButton = uiFactory.createRadioButton(TEXT_STOP_ORDERS_BUTTON);
        ((JRadioButton) stopOrdersRadioButton.getComponent()).setFocusable(true);

        strategyPanel.add(limitOrdersRadioButton.getComponent());
        strategyPanel.add(stopOrdersRadioButton.getComponent());

        mediator.setLimitOrdersRadioButton(limitOrdersRadioButton);
        mediator.setStopOrdersRadioButton(stopOrdersRadioButton);

        return strategyPanel;
    }

    /**
     * The order amount panel goes NORTH at its preferred height, and a 2x2 grid below holds the
     * multiplier row and the golden ratio option.
     */
    private JComponent buildAmountSettingsPanel() {
        JPanel amountSettingsPanel = (JPanel) uiFactory.createPanel(TITLE_AMOUNT_SETTINGS_PANEL).getComponent();
        amountSettingsPanel.setLayout(new BorderLayout(0, V_GAP));

        JFOrderAmountPanel firstOrderAmountPanel = uiFactory.createOrderAmountPanel();

        JPanel innerPanel = (JPanel) uiFactory.createPanel().getComponent();
        // GridLayout makes all four cells the same size, so the glue added third fills the
        // lower-left cell and puts the checkbox under the spinner in the right column.
        innerPanel.setLayout(new GridLayout(2, 2, H_GAP, V_GAP));

        JFLabel amountMultiplierLabel = uiFactory.createLabel(TEXT_AMOUNT_MULTIPLIER);

        JFNumberSpinner amountMultiplierSpinner = uiFactory.createNumberSpinner(1.0, 0.1, 10.0, 0.1, 3);
        amountMultiplierSpinner.setAllSizes(new Dimension(SPINNER_SIZE));

        JFCheckBox goldenRatioCheckBox = uiFactory.createCheckBox(TEXT_GOLDEN_RATIO);
        ((JCheckBox) goldenRatioCheckBox.getComponent()).setFocusable(true);

        innerPanel.add(amountMultiplierLabel.getComponent());
        innerPanel.add(amountMultiplierSpinner.getComponent());
        innerPanel.add(Box.createGlue());
        innerPanel.add(goldenRatioCheckBox.getComponent());

        amountSettingsPanel.add(firstOrderAmountPanel.getComponent(), BorderLayout.NORTH);
        amountSettingsPanel.add(innerPanel, BorderLayout.CENTER);

        mediator.setFirstOrderAmountPanel(firstOrderAmountPanel);
        mediator.setAmountMultiplierLabel(amountMultiplierLabel);
        mediator.setAmountMultiplierSpinner(amountMultiplierSpinner);
        mediator.setGoldenRatioCheckBox(goldenRatioCheckBox);

        return amountSettingsPanel;
    }

    /**
     * Stacks four blocks vertically with a V_GAP strut between each pair: a 2x2 grid for order
     * count and first price, the slippage panel, the price-step row and the order time limitation
     * panel.
     */
    private JComponent buildEntrySettingsPanel() {
        JPanel entrySettingsPanel = (JPanel) uiFactory.createPanel(TITLE_ENTRY_SETTINGS_PANEL).getComponent();
        entrySettingsPanel.setLayout(new BoxLayout(entrySettingsPanel, BoxLayout.Y_AXIS));

        JPanel innerPanel = (JPanel) uiFactory.createPanel().getComponent();
        innerPanel.setLayout(new GridLayout(2, 2, H_GAP, V_GAP));

        JFLabel numberOfOrdersLabel = uiFactory.createLabel(TEXT_NUMBER_OF_ORDERS);

        JFNumberSpinner numberOfOrdersSpinner = uiFactory.createNumberSpinner(1, 1, 20, 1);
        numberOfOrdersSpinner.setAllSizes(new Dimension(SPINNER_SIZE));

        JFLabel firstOrderPriceLabel = uiFactory.createLabel(TEXT_FIRST_ORDER_PRICE);

        JFPriceSpinner firstOrderPriceSpinner = uiFactory.createPriceSpinner();
        firstOrderPriceSpinner.setAllSizes(new Dimension(SPINNER_SIZE));

        // The picker button is forced to a 22x22 square (ROW_HEIGHT both ways) so it matches the
        // spinner's height beside it.
        JFToggleButton pricePickerButton = uiFactory.createToggleButton(getClass().getResource(PICKER_ICON),
            TOOTIP_PRICE_PICKER);
        pricePickerButton.setAllSizes(new Dimension(ROW_HEIGHT, ROW_HEIGHT));

        JPanel firstOrderPriceSubPanel = (JPanel) uiFactory.createPanel().getComponent();
        // Inside this sub-panel the spinner takes the CENTER space and the picker button sits EAST
        // of it, 2 pixels away, so both share one grid cell.
        firstOrderPriceSubPanel.setLayout(new BorderLayout(2, 0));
        firstOrderPriceSubPanel.add(firstOrderPriceSpinner.getComponent(), BorderLayout.CENTER);
        firstOrderPriceSubPanel.add(pricePickerButton.getComponent(), BorderLayout.EAST);

        innerPanel.add(numberOfOrdersLabel.getComponent());
        innerPanel.add(numberOfOrdersSpinner.getComponent());
        innerPanel.add(firstOrderPriceLabel.getComponent());
        innerPanel.add(firstOrderPriceSubPanel);

        JFSlippagePanel slippagePanel = uiFactory.createSlippagePanel(TEXT_MAX_SLIPPAGE);
        // The slippage panel is disabled when created and is handed to the mediator in that state.
        slippagePanel.setEnabled(false);

        JPanel priceStepSubPanel = (JPanel) uiFactory.createPanel().getComponent();
        // A one-row, two-column grid splits the price-step label and spinner into equal halves
        // with an H_GAP gap.
        priceStepSubPanel.setLayout(new GridLayout(1, 2, H_GAP, 0));

        JFLabel priceStepLabel = uiFactory.createLabel(TEXT_PRICE_STEP);

        JFNumberSpinner priceStepSpinner = uiFactory.createNumberSpinner(35.0, 0.1, 10000.0, 1.0, 1);
        priceStepSpinner.setAllSizes(new Dimension(SPINNER_SIZE));

        priceStepSubPanel.add(priceStepLabel.getComponent());
        priceStepSubPanel.add(priceStepSpinner.getComponent());

        JFOrderTimeLimitationPanel orderTimeLimitationPanel = uiFactory.createOrderTimeLimitationPanel();

        entrySettingsPanel.add(innerPanel);
        entrySettingsPanel.add(Box.createVerticalStrut(V_GAP));
        entrySettingsPanel.add(slippagePanel.getComponent());
        entrySettingsPanel.add(Box.createVerticalStrut(V_GAP));
        entrySettingsPanel.add(priceStepSubPanel);
        entrySettingsPanel.add(Box.createVerticalStrut(V_GAP));
        entrySettingsPanel.add(orderTimeLimitationPanel.getComponent());

        mediator.setNumberOfOrdersLabel(numberOfOrdersLabel);
        mediator.setNumberOfOrdersSpinner(numberOfOrdersSpinner);
        mediator.setFirstOrderPriceLabel(firstOrderPriceLabel);
        mediator.setFirstOrderPriceSpinner(firstOrderPriceSpinner);
        mediator.setPricePickerButton(pricePickerButton);
        mediator.setSlippagePanel(slippagePanel);
        mediator.setPriceStepLabel(priceStepLabel);
        mediator.setPriceStepSpinner(priceStepSpinner);
        mediator.setOrderTimeLimitationPanel(orderTimeLimitationPanel);

        return entrySettingsPanel;
    }

    /**
     * The 8-pixel vertical gap here is a literal, not V_GAP, and separates the SL/TP grid from the
     * checkbox placed SOUTH of it.
     */
    private JComponent buildCloseSettingsPanel() {
        JPanel closeSettingsPanel = (JPanel) uiFactory.createPanel(TITLE_CLOSE_SETTINGS_PANEL).getComponent();
        closeSettingsPanel.setLayout(new BorderLayout(0, 8));

        JPanel innerPanel = (JPanel) uiFactory.createPanel().getComponent();
        innerPanel.setLayout(new GridLayout(2, 2, H_GAP, V_GAP));

        // Stop loss and take profit checkboxes are explicitly made focusable and start selected;
        // the place-all checkbox below is only made focusable and keeps the factory's default
        // selection.
        JFCheckBox stopLossCheckBox = uiFactory.createCheckBox(TEXT_STOP_LOSS);
        ((JCheckBox) stopLossCheckBox.getComponent()).setFocusable(true);
        ((JCheckBox) stopLossCheckBox.getComponent()).setSelected(true);

        JFNumberSpinner stopLossSpinner = uiFactory.createNumberSpinner(10.0, 0.1, 10000.0, 1.0, 1);
        stopLossSpinner.setAllSizes(new Dimension(SPINNER_SIZE));

        JFCheckBox takeProfitCheckBox = uiFactory.createCheckBox(TEXT_TAKE_PROFIT);
        ((JCheckBox) takeProfitCheckBox.getComponent()).setFocusable(true);
        ((JCheckBox) takeProfitCheckBox.getComponent()).setSelected(true);

        JFNumberSpinner takeProfitSpinner = uiFactory.createNumberSpinner(10.0, 0.1, 10000.0, 1.0, 1);
        takeProfitSpinner.setAllSizes(new Dimension(SPINNER_SIZE));

        JFCheckBox placeAllAtFarthestCheckBox = uiFactory.createCheckBox(TEXT_PLACE_ALL_AT_FARTHEST);
        ((JCheckBox) placeAllAtFarthestCheckBox.getComponent()).setFocusable(true);

        // Grid order pairs each checkbox with its spinner across a row: stop loss in row 0, take
        // profit in row 1.
        innerPanel.add(stopLossCheckBox.getComponent());
        innerPanel.add(stopLossSpinner.getComponent());
        innerPanel.add(takeProfitCheckBox.getComponent());
        innerPanel.add(takeProfitSpinner.getComponent());

        closeSettingsPanel.add(innerPanel, BorderLayout.CENTER);
        closeSettingsPanel.add(placeAllAtFarthestCheckBox.getComponent(), BorderLayout.SOUTH);

        mediator.setStopLossCheckBox(stopLossCheckBox);
        mediator.setStopLossSpinner(stopLossSpinner);
        mediator.setTakeProfitCheckBox(takeProfitCheckBox);
        mediator.setTakeProfitSpinner(takeProfitSpinner);
        mediator.setPlaceAllAtFarthestCheckBox(placeAllAtFarthestCheckBox);

        return closeSettingsPanel;
    }

    /**
     * The two result labels share a one-row grid, each in a half-width cell, and are given
     * SPINNER_SIZE as their sizes.
     */
    private JComponent buildResultsPanel() {
        JPanel resultsPanel = (JPanel) uiFactory.createPanel(TITLE_RESULTS_PANEL).getComponent();
        resultsPanel.setLayout(new GridLayout(1, 2, H_GAP, 0));

        JFLabel maxProfitLabel = uiFactory.createLabel(TEXT_MAX_PROFIT);
        maxProfitLabel.setAllSizes(new Dimension(SPINNER_SIZE));

        JFLabel maxLossLabel = uiFactory.createLabel(TEXT_MAX_LOSS);
        maxLossLabel.setAllSizes(new Dimension(SPINNER_SIZE));

        resultsPanel.add(maxProfitLabel.getComponent());
        resultsPanel.add(maxLossLabel.getComponent());

        mediator.setMaxProfitLabel(maxProfitLabel);
        mediator.setMaxLossLabel(maxLossLabel);

        return resultsPanel;
    }

    /**
     * The outer panel has 5-pixel side borders, and the inner grid adds 10 pixels more, so the
     * comments label and field sit 15 pixels in from each side while the submit button placed
     * SOUTH spans the width inside the 5-pixel borders.
     */
    private JComponent buildBottomPanel() {
        JPanel bottomPanel = (JPanel) uiFactory.createPanel().getComponent();
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, INSET, 0, INSET));

        JPanel innerPanel = (JPanel) uiFactory.createPanel().getComponent();
        innerPanel.setLayout(new GridLayout(1, 2, H_GAP, 0));
        // INSET * 2 gives 10-pixel left and right margins for the comments row, plus a 5-pixel
        // bottom margin that separates it from the submit button.
        innerPanel.setBorder(BorderFactory.createEmptyBorder(0, INSET * 2, INSET, INSET * 2));

        JFLabel commentsLabel = uiFactory.createLabel(TEXT_COMMENTS);

        JFTextField commentsTextField = uiFactory.createTextField();

        JFButton submitButton = uiFactory.createButton(TEXT_SUBMIT_BUTTON, JFButton.ButtonType.GREEN);

        innerPanel.add(commentsLabel.getComponent());
        innerPanel.add(commentsTextField.getComponent());

        bottomPanel.add(innerPanel, BorderLayout.CENTER);
        bottomPanel.add(submitButton.getComponent(), BorderLayout.SOUTH);

        // These calls finish registration: every JF control created by the eight section builders
        // has now been passed to a mediator setter.
        mediator.setCommentsLabel(commentsLabel);
        mediator.setCommentsTextField(commentsTextField);
        mediator.setSubmitButton(submitButton);

        return bottomPanel;
    }

}
