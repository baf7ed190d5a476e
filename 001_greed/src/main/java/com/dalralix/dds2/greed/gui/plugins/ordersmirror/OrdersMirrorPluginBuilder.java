/*
 * Builds the Swing form of the orders-mirror plugin and returns it inside a scroll pane. build()
 * calls one private method per section, stacks the sections top to bottom and wraps them so they
 * fill the width and sit at the top. Each section method creates its widgets through the UIFactory
 * taken from the mediator's context and arranges them with standard AWT layouts. It then passes
 * each widget the mediator needs to one of the mediator's setters, so the mediator holds the
 * references that later code works with. The builder keeps no widget references of its own, so
 * each call to build() creates a new set of widgets and registers that set with the mediator
 * again.
 */
package com.dalralix.dds2.greed.gui.plugins.ordersmirror;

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
import javax.swing.ScrollPaneConstants;

/**
 * Builds the layout only: it sets tooltips, a few initial check states and one disabled panel, and
 * adds no listeners. All behaviour is reached through the widgets handed to the mediator.
 */
class OrdersMirrorPluginBuilder {

    /**
     * Tooltips for the two icon-only toggle buttons at the right end of the toolbar.
     */
    private static final String TOOLTIP_VISUAL_PREVIEW = "Visual Preview";
    private static final String TOOLTIP_LINK_WITH_OTHER_PANELS = "Link with other panels";

    private static final String TITLE_STRATEGY_PANEL = "Strategy";

    private static final String TEXT_LIMIT_ORDERS_BUTTON = "Comeback (Limit orders)";
    private static final String TEXT_STOP_ORDERS_BUTTON = "Breakthrough (Stop orders)";

    private static final String TITLE_AMOUNT_SETTINGS_PANEL = "Amount Settings";

    private static final String TEXT_AMOUNT_MULTIPLIER = "Amount multiplier:";
    private static final String TEXT_GOLDEN_RATIO = "Golden ratio";

    private static final String TITLE_ENTRY_SETTINGS_PANEL = "Entry Settings";

    private static final String TEXT_FIRST_ORDER_PRICE = "First order price:";
    private static final String TEXT_SECOND_ORDER_PRICE = "Second order price:";
    private static final String TEXT_MIRROR = "Mirror";
    private static final String TEXT_ONE_CANCELS_OTHER = "One Cancels Other";
    private static final String TOOLTIP_PRICE_PICKER = "Pick price from the chart";
    private static final String TEXT_NUMBER_OF_SETS = "Number of sets:";
    private static final String TEXT_PRICE_STEP = "Price step (points):";
    private static final String TEXT_MAX_SLIPPAGE = "Max slippage:";

    private static final String TITLE_CLOSE_SETTINGS_PANEL = "Close Settings";

    private static final String TEXT_STOP_LOSS = "Stop Loss (points)";
    private static final String TEXT_TAKE_PROFIT = "Take Profit (points)";

    private static final String TITLE_RESULTS_PANEL = "Estimated results";

    private static final String TEXT_MAX_PROFIT = "Max profit:";
    private static final String TEXT_MAX_LOSS = "Max loss:";

    private static final String TEXT_COMMENTS = "Add comments";
    private static final String TEXT_SUBMIT_BUTTON = "Submit";

    /**
     * The leading slash makes getClass().getResource look up these icons from the classpath root
     * rather than from this class's package. A missing file yields a null URL, which is passed to
     * the factory as is.
     */
    private static final String ICONS_PATH = "/rc/icons/";

    private static final String PREVIEW_ICON = ICONS_PATH + "preview.png";
    private static final String LINKAGE_ICON = ICONS_PATH + "linkage.png";
    private static final String PICKER_ICON = ICONS_PATH + "picker.png";

    /**
     * One row height drives both the spinner height and the square size of the price picker
     * buttons. With 22, spinners are 50x22 and picker buttons are 22x22.
     */
    private static final int ROW_HEIGHT = 22;
    /**
     * Dimension is mutable, so every use below passes a fresh copy, never this shared static
     * instance. A widget that changed its size object therefore cannot alter the size of every
     * later widget.
     */
    private static final Dimension SPINNER_SIZE = new Dimension(50, ROW_HEIGHT);
    private static final Dimension PICKER_BUTTON_SIZE = new Dimension(ROW_HEIGHT, ROW_HEIGHT);

    /**
     * INSET sets the outer margins of panels. H_GAP and V_GAP set the gaps between grid cells and
     * between stacked rows.
     */
    private static final int INSET = 5;
    private static final int H_GAP = 5;
    private static final int V_GAP = 3;

    /**
     * Receives every interactive widget through its setters. It also supplies the context, widget
     * and plugin needed to create the presets panel.
     */
    private final OrdersMirrorPluginMediator mediator;
    private final UIFactory uiFactory;

    /**
     * The factory is fetched once, so the mediator's context must already be available when the
     * builder is constructed.
     */
    public OrdersMirrorPluginBuilder(OrdersMirrorPluginMediator mediator) {
        this.mediator = mediator;
        this.uiFactory = mediator.getContext().getUIFactory();
    }

    /**
     * Section methods run in the same top-to-bottom order in which their panels are added. Each
     * one registers its widgets with the mediator as it runs, so all setters have been called
     * before build() returns.
     */
    public JComponent build() {
        JPanel contentPanel = (JPanel)uiFactory.createPanel().getComponent();
        // A Y-axis BoxLayout stacks sections in insertion order, so the order of the add calls
        // below is the visual order. Only top and bottom margins are set here; side margins are
        // left to each section.
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(INSET, 0, INSET, 0));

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

        // The wrapper gives the content row weightx 1 and weighty 0, so the content fills the
        // width but keeps its preferred height. The glue in row 1 has weighty 1 and absorbs all
        // spare vertical space, which keeps the form pinned to the top instead of stretched over a
        // tall viewport.
        JPanel wrapperPanel = (JPanel)uiFactory.createPanel().getComponent();
        wrapperPanel.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        wrapperPanel.add(contentPanel, gbc);

        // Reusing gbc here is possible because GridBagLayout stores a copy of the constraints on
        // add. Only gridy and weighty change; fill, anchor and weightx carry over.
        gbc.gridy = 1;
        gbc.weighty = 1.0;
        wrapperPanel.add(Box.createGlue(), gbc);

        // With no horizontal scrollbar, the content width follows the viewport width. The vertical
        // bar appears only when the form is taller than the viewport.
        return (JComponent)
            uiFactory.createScrollPane(wrapperPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER).getComponent();
    }

    /**
     * Lays out one row: the presets panel on the left takes all spare width, and the two toggle
     * buttons keep their natural size at the right end.
     */
    private JComponent buildToolbarPanel() {
        JPanel toolbarPanel = (JPanel)uiFactory.createPanel().getComponent();
        toolbarPanel.setLayout(new GridBagLayout());

        // The presets panel needs the context, widget and plugin, all taken from the mediator
        // rather than held by the builder.
        JFPresetsPanel presetsPanel = uiFactory.createPresetsPanel(mediator.getContext(), mediator.getWidget(), mediator.getPlugin());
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

        JFToggleButton visualPreviewButton = uiFactory.createToggleButton(getClass().getResource(PREVIEW_ICON), TOOLTIP_VISUAL_PREVIEW);
        mediator.setVisualPreviewButton(visualPreviewButton);

        // The same constraints object moves to the next column. weightx 0 and fill NONE stop the
        // button from growing, so the presets column gets all extra width.
        ++gbc.gridx;
        gbc.weightx = 0.0;
        gbc.insets.left = 0;
        gbc.insets.bottom = INSET;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        toolbarPanel.add(visualPreviewButton.getComponent(), gbc);

        JFToggleButton linkageButton = uiFactory.createToggleButton(getClass().getResource(LINKAGE_ICON), TOOLTIP_LINK_WITH_OTHER_PANELS);
        mediator.setLinkageButton(linkageButton);

        // Only gridx and the right inset change here. weightx, fill, anchor and the bottom inset
        // carry over from the visual preview button. The right inset is set only now, so the
        // margin appears after the last button alone.
        ++gbc.gridx;
        gbc.insets.right = INSET;
        toolbarPanel.add(linkageButton.getComponent(), gbc);

        return toolbarPanel;
    }

    /**
     * BorderLayout.CENTER stretches the instrument combo box across the full width, less the side
     * margins from the empty border.
     */
    private JComponent buildInstrumentPanel() {
        JPanel instrumentPanel = (JPanel)uiFactory.createPanel().getComponent();
        instrumentPanel.setLayout(new BorderLayout());
        instrumentPanel.setBorder(BorderFactory.createEmptyBorder(0, INSET, 0, INSET));

        JFInstrumentComboBox instrumentComboBox = uiFactory.createInstrumentComboBox();
        mediator.setInstrumentComboBox(instrumentComboBox);

        instrumentPanel.add(instrumentComboBox.getComponent(), BorderLayout.CENTER);

        return instrumentPanel;
    }

    private JComponent buildStrategyPanel() {
        JPanel strategyPanel = (JPanel)uiFactory.createPanel(TITLE_STRATEGY_PANEL).getComponent();
        // A 2x1 grid gives the two strategy choices equal rows, separated by V_GAP.
        strategyPanel.setLayout(new GridLayout(2, 1, 0, V_GAP));

        JFRadioButton limitOrdersRadioButton = uiFactory.createRadioButton(TEXT_LIMIT_ORDERS_BUTTON);
        ((JRadioButton)limitOrdersRadioButton.getComponent()).setFocusable(true);

        JFRadioButton stopOrdersRadioButton = uiFactory.createRadioButton(TEXT_STOP_ORDERS_BUTTON);
        ((JRadioButton)stopOrdersRadioButton.getComponent()).setFocusable(true);

        strategyPanel.add(limitOrdersRadioButton.getComponent());
        strategyPanel.add(stopOrdersRadioButton.getComponent());

        mediator.setLimitOrdersRadioButton(limitOrdersRadioButton);
        mediator.setStopOrdersRadioButton(stopOrdersRadioButton);

        return strategyPanel;
    }

    /**
     * Puts the factory's order amount panel on top and a 2x2 grid beneath it, with V_GAP between
     * them.
     */
    private JComponent buildAmountSettingsPanel() {
        JPanel amountSettingsPanel = (JPanel)uiFactory.createPanel(TITLE_AMOUNT_SETTINGS_PANEL).getComponent();
        amountSettingsPanel.setLayout(new BorderLayout(0, V_GAP));

        JFOrderAmountPanel firstOrderAmountPanel = uiFactory.createOrderAmountPanel();

        JPanel innerPanel = (JPanel)uiFactory.createPanel().getComponent();
        // The grid fills left to right, then top to bottom. The label and spinner form row 1, and
        // the glue leaves the first cell of row 2 empty so the golden ratio check box lines up
        // under the spinner column.
        innerPanel.setLayout(new GridLayout(2, 2, H_GAP, V_GAP));

        JFLabel amountMultiplierLabel = uiFactory.createLabel(TEXT_AMOUNT_MULTIPLIER);

        JFNumberSpinner amountMultiplierSpinner = uiFactory.createNumberSpinner(1.0, 0.1, 10.0, 0.1, 3);
        amountMultiplierSpinner.setAllSizes(new Dimension(SPINNER_SIZE));

        JFCheckBox goldenRatioCheckBox = uiFactory.createCheckBox(TEXT_GOLDEN_RATIO);
        ((JCheckBox)goldenRatioCheckBox.getComponent()).setFocusable(true);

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
     * Stacks the price grid, the slippage panel, the sets row, the price step row and the time
     * limitation panel. Vertical struts of V_GAP separate them.
     */
    private JComponent buildEntrySettingsPanel() {
        JPanel entrySettingsPanel = (JPanel)uiFactory.createPanel(TITLE_ENTRY_SETTINGS_PANEL).getComponent();
        entrySettingsPanel.setLayout(new BoxLayout(entrySettingsPanel, BoxLayout.Y_AXIS));

        JPanel innerPanel = (JPanel)uiFactory.createPanel().getComponent();
        // The four rows are filled in add order: first price, mirror check box, second price, then
        // one-cancels-other. Each check box sits in the right-hand column after an empty glue
        // cell.
        innerPanel.setLayout(new GridLayout(4, 2, H_GAP, V_GAP));

        JFLabel firstOrderPriceLabel = uiFactory.createLabel(TEXT_FIRST_ORDER_PRICE);

        JFPriceSpinner firstOrderPriceSpinner = uiFactory.createPriceSpinner();
        firstOrderPriceSpinner.setAllSizes(new Dimension(SPINNER_SIZE));

        // Each price gets its own picker button instance, since one Swing component can have only
        // one parent. Both share the same icon and tooltip.
        JFToggleButton firstPricePickerButton = uiFactory.createToggleButton(getClass().getResource(PICKER_ICON), TOOLTIP_PRICE_PICKER);
        firstPricePickerButton.setAllSizes(new Dimension(PICKER_BUTTON_SIZE));

        JPanel firstOrderPriceSubPanel = (JPanel)uiFactory.createPanel().getComponent();
        // The spinner in CENTER takes the spare width, and the picker button in EAST keeps its
        // 22x22 size with a 2-pixel gap between them. The second price row below repeats this
        // arrangement.
        firstOrderPriceSubPanel.setLayout(new BorderLayout(2, 0));
        firstOrderPriceSubPanel.add(firstOrderPriceSpinner.getComponent(), BorderLayout.CENTER);
        firstOrderPriceSubPanel.add(firstPricePickerButton.getComponent(), BorderLayout.EAST);

        JFCheckBox mirrorCheckBox = uiFactory.createCheckBox(TEXT_MIRROR);
        ((JCheckBox)mirrorCheckBox.getComponent()).setFocusable(true);

        JFLabel secondOrderPriceLabel = uiFactory.createLabel(TEXT_SECOND_ORDER_PRICE);

        JFPriceSpinner secondOrderPriceSpinner = uiFactory.createPriceSpinner();
        secondOrderPriceSpinner.setAllSizes(new Dimension(SPINNER_SIZE));

        JFToggleButton secondPricePickerButton = uiFactory.createToggleButton(getClass().getResource(PICKER_ICON), TOOLTIP_PRICE_PICKER);
        secondPricePickerButton.setAllSizes(new Dimension(PICKER_BUTTON_SIZE));

        JPanel secondOrderPriceSubPanel = (JPanel)uiFactory.createPanel().getComponent();
        secondOrderPriceSubPanel.setLayout(new BorderLayout(2, 0));
        secondOrderPriceSubPanel.add(secondOrderPriceSpinner.getComponent(), BorderLayout.CENTER);
        secondOrderPriceSubPanel.add(secondPricePickerButton.getComponent(), BorderLayout.EAST);

        JFCheckBox oneCancelsOtherCheckBox = uiFactory.createCheckBox(TEXT_ONE_CANCELS_OTHER);
        ((JCheckBox)oneCancelsOtherCheckBox.getComponent()).setFocusable(true);

        innerPanel.add(firstOrderPriceLabel.getComponent());
        innerPanel.add(firstOrderPriceSubPanel);

        innerPanel.add(Box.createGlue());
        innerPanel.add(mirrorCheckBox.getComponent());

        innerPanel.add(secondOrderPriceLabel.getComponent());
        innerPanel.add(secondOrderPriceSubPanel);

        innerPanel.add(Box.createGlue());
        innerPanel.add(oneCancelsOtherCheckBox.getComponent());

        JPanel numberOfSetsSubPanel = (JPanel)uiFactory.createPanel().getComponent();
        // A 1x2 grid splits the row into equal halves, so the label and spinner each get half the
        // width regardless of their preferred sizes. The price step row below uses the same split.
        numberOfSetsSubPanel.setLayout(new GridLayout(1, 2, H_GAP, 0));

        JFLabel numberOfSetsLabel = uiFactory.createLabel(TEXT_NUMBER_OF_SETS);

        JFNumberSpinner numberOfSetsSpinner = uiFactory.createNumberSpinner(1, 1, 20, 1);
        numberOfSetsSpinner.setAllSizes(new Dimension(SPINNER_SIZE));

        numberOfSetsSubPanel.add(numberOfSetsLabel.getComponent());
        numberOfSetsSubPanel.add(numberOfSetsSpinner.getComponent());

        JFSlippagePanel slippagePanel = uiFactory.createSlippagePanel(TEXT_MAX_SLIPPAGE);
        // The slippage panel starts disabled, and nothing in this class enables it.
        slippagePanel.setEnabled(false);

        JPanel priceStepSubPanel = (JPanel)uiFactory.createPanel().getComponent();
        priceStepSubPanel.setLayout(new GridLayout(1, 2, H_GAP, 0));

        JFLabel priceStepLabel = uiFactory.createLabel(TEXT_PRICE_STEP);

        JFNumberSpinner priceStepSpinner = uiFactory.createNumberSpinner(35.0, 0.1, 10000.0, 1.0, 1);
        priceStepSpinner.setAllSizes(new Dimension(SPINNER_SIZE));

        priceStepSubPanel.add(priceStepLabel.getComponent());
        priceStepSubPanel.add(priceStepSpinner.getComponent());

        JFOrderTimeLimitationPanel orderTimeLimitationPanel = uiFactory.createOrderTimeLimitationPanel();

        // These adds fix the vertical order of the entry section. Each strut adds a fixed V_GAP of
        // space, so the rows do not touch.
        entrySettingsPanel.add(innerPanel);
        entrySettingsPanel.add(Box.createVerticalStrut(V_GAP));
        entrySettingsPanel.add(slippagePanel.getComponent());
        entrySettingsPanel.add(Box.createVerticalStrut(V_GAP));
        entrySettingsPanel.add(numberOfSetsSubPanel);
        entrySettingsPanel.add(Box.createVerticalStrut(V_GAP));
        entrySettingsPanel.add(priceStepSubPanel);
        entrySettingsPanel.add(Box.createVerticalStrut(V_GAP));
        entrySettingsPanel.add(orderTimeLimitationPanel.getComponent());

        // Registration comes after layout. The order of these setter calls does not affect the
        // layout, since every widget is already placed.
        mediator.setFirstOrderPriceLabel(firstOrderPriceLabel);
        mediator.setFirstOrderPriceSpinner(firstOrderPriceSpinner);
        mediator.setFirstPricePickerButton(firstPricePickerButton);

        mediator.setMirrorCheckBox(mirrorCheckBox);

        mediator.setSecondOrderPriceLabel(secondOrderPriceLabel);
        mediator.setSecondOrderPriceSpinner(secondOrderPriceSpinner);
        mediator.setSecondPricePickerButton(secondPricePickerButton);

        mediator.setOneCancelsOtherCheckBox(oneCancelsOtherCheckBox);

        mediator.setSlippagePanel(slippagePanel);

        mediator.setNumberOfSetsLabel(numberOfSetsLabel);
        mediator.setNumberOfSetsSpinner(numberOfSetsSpinner);

        mediator.setPriceStepLabel(priceStepLabel);
        mediator.setPriceStepSpinner(priceStepSpinner);

        mediator.setOrderTimeLimitationPanel(orderTimeLimitationPanel);

        return entrySettingsPanel;
    }

    /**
     * Builds a 2x2 grid of check box and spinner pairs for stop loss and take profit, placed in
     * the CENTER of the titled panel.
     */
    private JComponent buildCloseSettingsPanel() {
        JPanel closeSettingsPanel = (JPanel)uiFactory.createPanel(TITLE_CLOSE_SETTINGS_PANEL).getComponent();
        closeSettingsPanel.setLayout(new BorderLayout(0, 8));

        JPanel innerPanel = (JPanel)uiFactory.createPanel().getComponent();
        innerPanel.setLayout(new GridLayout(2, 2, H_GAP, V_GAP));

        JFCheckBox stopLossCheckBox = uiFactory.createCheckBox(TEXT_STOP_LOSS);
        ((JCheckBox)stopLossCheckBox.getComponent()).setFocusable(true);
        ((JCheckBox)stopLossCheckBox.getComponent()).setSelected(true);

        JFNumberSpinner stopLossSpinner = uiFactory.createNumberSpinner(10.0, 0.1, 10000.0, 1.0, 1);
        stopLossSpinner.setAllSizes(new Dimension(SPINNER_SIZE));

        JFCheckBox takeProfitCheckBox = uiFactory.createCheckBox(TEXT_TAKE_PROFIT);
        ((JCheckBox)takeProfitCheckBox.getComponent()).setFocusable(true);
        ((JCheckBox)takeProfitCheckBox.getComponent()).setSelected(true);

        JFNumberSpinner takeProfitSpinner = uiFactory.createNumberSpinner(10.0, 0.1, 10000.0, 1.0, 1);
        takeProfitSpinner.setAllSizes(new Dimension(SPINNER_SIZE));

        innerPanel.add(stopLossCheckBox.getComponent());
        innerPanel.add(stopLossSpinner.getComponent());

        innerPanel.add(takeProfitCheckBox.getComponent());
        innerPanel.add(takeProfitSpinner.getComponent());

        closeSettingsPanel.add(innerPanel, BorderLayout.CENTER);

        mediator.setStopLossCheckBox(stopLossCheckBox);
        mediator.setStopLossSpinner(stopLossSpinner);

        mediator.setTakeProfitCheckBox(takeProfitCheckBox);
        mediator.setTakeProfitSpinner(takeProfitSpinner);

        return closeSettingsPanel;
    }

    /**
     * Holds two labels that show only their fixed captions when built, splitting one row into
     * equal halves. Both labels are registered with the mediator.
     */
    private JComponent buildResultsPanel() {
        JPanel resultsPanel = (JPanel)uiFactory.createPanel(TITLE_RESULTS_PANEL).getComponent();
        resultsPanel.setLayout(new GridLayout(1, 2, H_GAP, 0));

        JFLabel maxProfitLabel = uiFactory.createLabel(TEXT_MAX_PROFIT);
        // The labels get the spinner size, so their height matches the 22-pixel rows used
        // elsewhere in the form.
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
     * Places a comments row above a Submit button that spans the full width.
     */
    private JComponent buildBottomPanel() {
        JPanel bottomPanel = (JPanel)uiFactory.createPanel().getComponent();
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, INSET, 0, INSET));

        JPanel innerPanel = (JPanel)uiFactory.createPanel().getComponent();
        innerPanel.setLayout(new GridLayout(1, 2, H_GAP, 0));
        // The 10-pixel sides indent the comments row further than the button. The bottom INSET
        // separates the row from the button.
        innerPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, INSET, 10));

        JFLabel commentsLabel = uiFactory.createLabel(TEXT_COMMENTS);
        JFTextField commentsTextField = uiFactory.createTextField();

        // In SOUTH of a BorderLayout, the button is stretched to the panel's full width below the
        // comments row.
        JFButton submitButton = uiFactory.createButton(TEXT_SUBMIT_BUTTON, JFButton.ButtonType.GREEN);

        innerPanel.add(commentsLabel.getComponent());
        innerPanel.add(commentsTextField.getComponent());

        bottomPanel.add(innerPanel, BorderLayout.CENTER);
        bottomPanel.add(submitButton.getComponent(), BorderLayout.SOUTH);

        // Registers the comments widgets and the submit button; the label is registered along with
        // its field.
        mediator.setCommentsLabel(commentsLabel);
        mediator.setCommentsTextField(commentsTextField);

        mediator.setSubmitButton(submitButton);

        return bottomPanel;
    }

}
