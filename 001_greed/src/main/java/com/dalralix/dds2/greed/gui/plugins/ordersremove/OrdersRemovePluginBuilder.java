/*
 * Builds the Swing form for a panel that filters orders and cancels them. build() stacks a
 * toolbar, an input filter section, an output label and a cancel button vertically, then returns
 * them inside a vertical-only scroll pane. Each control is made through the UIFactory taken from
 * the mediator's context and is then passed to the mediator through a setter, so the builder keeps
 * no widget references of its own. Each build() call creates a new set of controls and registers
 * them.
 */
package com.dalralix.dds2.greed.gui.plugins.ordersremove;

import com.dalralix.api.plugins.ui.JFButton;
import com.dalralix.api.plugins.ui.JFCheckBox;
import com.dalralix.api.plugins.ui.JFComboBox;
import com.dalralix.api.plugins.ui.JFInstrumentComboBox;
import com.dalralix.api.plugins.ui.JFLabel;
import com.dalralix.api.plugins.ui.JFOrderAmountPanel;
import com.dalralix.api.plugins.ui.JFOrderTimeLimitationPanel;
import com.dalralix.api.plugins.ui.JFPresetsPanel;
import com.dalralix.api.plugins.ui.JFRadioButton;
import com.dalralix.api.plugins.ui.JFTextField;
import com.dalralix.api.plugins.ui.JFToggleButton;
import com.dalralix.api.plugins.ui.UIFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

class OrdersRemovePluginBuilder {

    private final static String TOOLTIP_LINK_WITH_OTHER_PANELS = "Link with other panels";

    private final static String TITLE_INPUT_LABEL = "Input";

    private final static String TITLE_OUTPUT_LABEL = "Output";

    private final static String TEXT_OR_RADIO_BUTTON = "Or";

    private final static String TEXT_AND_RADIO_BUTTON = "And";

    private final static String TEXT_INSTRUMENT_LABEL = "Instrument";

    private final static String TEXT_SIDE_LABEL = "Side";

    private final static String TEXT_ORDER_LABEL = "Order";

    private final static String TEXT_TYPE_LABEL = "Type";

    private final static String TEXT_COMMENTS_LABEL = "Comments";

    private final static String TEXT_CANCEL_ORDERS_BUTTON = "Cancel Order(s)";

    private final static String ICONS_PATH = "/rc/icons/";
    /**
     * Resolved with getClass().getResource, where the leading slash makes the path absolute from
     * the classpath root rather than relative to this class's package.
     */
    private final static String LINKAGE_ICON = ICONS_PATH + "linkage.png";

    private final static int ROW_HEIGHT = 22;
    /**
     * Fixed 50x22 size applied through setAllSizes to radio buttons, combo boxes, the text field
     * and the output label. Each use wraps it in a new Dimension, so the mutable shared constant
     * is never handed out directly.
     */
    private final static Dimension SPINNER_SIZE = new Dimension(50, ROW_HEIGHT);

    /**
     * INSET is used for outer margins, H_GAP for horizontal gaps between grid cells, and V_GAP for
     * both grid row gaps and the vertical struts between input sections.
     */
    private final static int INSET = 5;
    private final static int H_GAP = 5;
    private final static int V_GAP = 3;

    private final OrdersRemovePluginMediator mediator;

    private final UIFactory uiFactory;

    /**
     * The mediator's context must already be available here, because the factory is fetched once
     * in the constructor and reused by every build step.
     */
    public OrdersRemovePluginBuilder(final OrdersRemovePluginMediator mediator) {
        this.mediator = mediator;
        this.uiFactory = mediator.getContext().getUIFactory();
    }

    public JComponent build() {

        JPanel contentPanel = (JPanel) uiFactory.createPanel().getComponent();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(INSET, 0, INSET, 0));

        // create child panels
        final JComponent toolbarPanel = buildToolbarPanel();
        // The order of these calls and of the adds below sets the top-to-bottom order on screen.
        // Each build step also registers its widgets with the mediator as a side effect.
        final JComponent inputPanel = buildInputPanel();
        final JComponent outputPanel = buildOutputPanel();
        final JComponent bottomPanel = buildBottomPanel();

        contentPanel.add(toolbarPanel);
        contentPanel.add(inputPanel);
        contentPanel.add(outputPanel);
        contentPanel.add(bottomPanel);

        // wrap panels into additional panel to add scroll pane to it (otherwise panels can stretch vertically)
        JPanel wrapperPanel = (JPanel) uiFactory.createPanel().getComponent();
        wrapperPanel.setLayout(new GridBagLayout());

        // The content sits in row 0 with weighty 0, so it keeps its preferred height and fills the
        // width. The glue in row 1 takes all extra vertical space, which holds a short form at the
        // top of the viewport.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1;
        wrapperPanel.add(contentPanel, gbc);

        gbc.gridy = 1;
        gbc.weighty = 1;
        wrapperPanel.add(Box.createGlue(), gbc);

        // With the horizontal scrollbar disabled, the width follows the viewport. A vertical
        // scrollbar appears only when the form is taller than the visible area.
        JScrollPane scrollPane = (JScrollPane) uiFactory.createScrollPane(wrapperPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER).getComponent();
        return scrollPane;
    }

    /**
     * The presets panel in column 0 has weightx 1 and takes all spare width. The linkage toggle in
     * column 1 has weightx 0, so it keeps its natural size and stays pinned to the east edge.
     */
    private JComponent buildToolbarPanel() {
        JPanel toolbarPanel = (JPanel) uiFactory.createPanel().getComponent();
        toolbarPanel.setLayout(new GridBagLayout());


        // The presets panel is given the mediator's context, widget and plugin, and is handed back
        // to the mediator so it can be reached later.
        final JFPresetsPanel presetsPanel = uiFactory.createPresetsPanel(mediator.getContext(), mediator.getWidget(), mediator.getPlugin());
        mediator.setPresetsPanel(presetsPanel);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.insets.left = INSET;
        gbc.insets.bottom = INSET;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        toolbarPanel.add(presetsPanel.getComponent(), gbc);

       final JFToggleButton linkageButton = uiFactory.createToggleButton(getClass().getResource(LINKAGE_ICON), TOOLTIP_LINK_WITH_OTHER_PANELS);
        mediator.setLinkageButton(linkageButton);
        // The same constraints object and its Insets are reused for the second cell. The left
        // inset is reset to 0 on purpose; otherwise it would keep the INSET set for the presets
        // panel.
        gbc.gridx++;
        gbc.weightx = 0;
        gbc.insets.left = 0;
        gbc.insets.right = INSET;
        gbc.insets.bottom = INSET;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        toolbarPanel.add(linkageButton.getComponent(), gbc);

        return toolbarPanel;
    }

    /**
     * Each filter section is wrapped in its own block so local names can repeat. The sections are
     * separated by V_GAP struts along the page axis.
     */
    private JComponent buildInputPanel() {
        JPanel inputPanel = (JPanel) uiFactory.createPanel(TITLE_INPUT_LABEL).getComponent();
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.PAGE_AXIS ));

        // filter operation panel
        {
            JPanel innerPanel = (JPanel) uiFactory.createPanel().getComponent();
            // GridLayout fills row by row, so the adds below must go in this order: row 1 Or |
            // And, row 2 instrument checkbox | combo, row 3 side checkbox | combo.
            innerPanel.setLayout(new GridLayout(3, 2, H_GAP, V_GAP));

            final JFRadioButton orRadioButton = uiFactory.createRadioButton(TEXT_OR_RADIO_BUTTON);
            ((JRadioButton) orRadioButton.getComponent()).setFocusable(true);
            orRadioButton.setAllSizes(new Dimension(SPINNER_SIZE));
            ((JRadioButton)orRadioButton.getComponent()).setBorder(BorderFactory.createEmptyBorder());

            final JFRadioButton andRadioButton = uiFactory.createRadioButton(TEXT_AND_RADIO_BUTTON);
            ((JRadioButton) andRadioButton.getComponent()).setFocusable(true);
            andRadioButton.setAllSizes(new Dimension(SPINNER_SIZE));
            ((JRadioButton) andRadioButton.getComponent()).setBorder(BorderFactory.createEmptyBorder());

            // The group makes Or and And mutually exclusive. Neither one is selected here, so no
            // choice is made until the user or the mediator sets one.
            final ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add((AbstractButton) orRadioButton.getComponent());
            buttonGroup.add((AbstractButton) andRadioButton.getComponent());

            final JFCheckBox instrumentCheckBox = uiFactory.createCheckBox(TEXT_INSTRUMENT_LABEL);
            final JFInstrumentComboBox instrumentComboBox = uiFactory.createInstrumentComboBoxSmall();
            instrumentComboBox.setAllSizes(new Dimension(SPINNER_SIZE));

            final JFCheckBox sideCheckBox = uiFactory.createCheckBox(TEXT_SIDE_LABEL);
            final JFComboBox<String> sideComboBox = uiFactory.createComboBox(String.class);
            // The side choices are fixed strings, and index 0 makes BUY the initial selection.
            sideComboBox.getComponent().setModel(new DefaultComboBoxModel<>(new String[]{"BUY", "SELL"}));
            sideComboBox.getComponent().setSelectedIndex(0);
            sideComboBox.setAllSizes(new Dimension(SPINNER_SIZE));

            innerPanel.add(orRadioButton.getComponent());
            innerPanel.add(andRadioButton.getComponent());

            innerPanel.add(instrumentCheckBox.getComponent());
            innerPanel.add(instrumentComboBox.getComponent());

            innerPanel.add(sideCheckBox.getComponent());
            innerPanel.add(sideComboBox.getComponent());

            inputPanel.add(innerPanel);

            mediator.setOrRadioButton(orRadioButton);
            mediator.setAndRadioButton(andRadioButton);

            mediator.setInstrumentCheckBox(instrumentCheckBox);
            mediator.setInstrumentComboBox(instrumentComboBox);

            mediator.setSideCheckBox(sideCheckBox);
            mediator.setSideComboBox(sideComboBox);
        }

        inputPanel.add(Box.createVerticalStrut(V_GAP));

        // order amount panel
        {
            final JFOrderAmountPanel amountPanel = uiFactory.createOrderAmountPanel();
            amountPanel.setSelectable(true);

            inputPanel.add(amountPanel.getComponent());
            mediator.setAmountPanel(amountPanel);
        }

        inputPanel.add(Box.createVerticalStrut(V_GAP));

        // specific order parameter panel
        {
            final JFCheckBox orderCheckBox = uiFactory.createCheckBox(TEXT_ORDER_LABEL);
            final JFComboBox<String> orderComboBox = uiFactory.createComboBox(String.class);
            // The order kinds are fixed strings, with ENTRY selected first. Like every
            // checkbox/combo pair here, the checkbox and the value are registered separately with
            // the mediator.
            orderComboBox.getComponent().setModel(new DefaultComboBoxModel<>(new String[]{"ENTRY", "SL", "TP", "BID", "OFFER"}));
            orderComboBox.getComponent().setSelectedIndex(0);
            orderComboBox.setAllSizes(new Dimension(SPINNER_SIZE));

            JPanel orderSubPanel = (JPanel) uiFactory.createPanel().getComponent();
            // A one-row, two-column grid with the H_GAP gap gives the checkbox and the combo equal
            // halves. This matches the column split of the grid above, so the labels and values
            // line up.
            orderSubPanel.setLayout(new GridLayout(1, 2, H_GAP, 0));
            orderSubPanel.add(orderCheckBox.getComponent());
            orderSubPanel.add(orderComboBox.getComponent());
            inputPanel.add(orderSubPanel);

            mediator.setOrderCheckBox(orderCheckBox);
            mediator.setOrderComboBox(orderComboBox);

            final JFCheckBox typeCheckBox = uiFactory.createCheckBox(TEXT_TYPE_LABEL);
            final JFComboBox<String> typeComboBox = uiFactory.createComboBox(String.class);
            typeComboBox.getComponent().setModel(new DefaultComboBoxModel<>(new String[]{"STOP", "LIMIT"}));
            typeComboBox.getComponent().setSelectedIndex(0);
            typeComboBox.setAllSizes(new Dimension(SPINNER_SIZE));

            JPanel typeSubPanel = (JPanel) uiFactory.createPanel().getComponent();
            typeSubPanel.setLayout(new GridLayout(1, 2, H_GAP, 0));
            typeSubPanel.add(typeCheckBox.getComponent());
            typeSubPanel.add(typeComboBox.getComponent());
            // The strut is added before the type row, so the order and type rows are V_GAP apart
            // just like the other sections.
            inputPanel.add(Box.createVerticalStrut(V_GAP));
            inputPanel.add(typeSubPanel);

            mediator.setTypeCheckBox(typeCheckBox);
            mediator.setTypeComboBox(typeComboBox);
        }

        inputPanel.add(Box.createVerticalStrut(V_GAP));

        // specific trade parameter panel
        {
            final JFOrderTimeLimitationPanel expirationPanel = uiFactory.createOrderTimeLimitationPanel();
            expirationPanel.setSelectable(true);

            inputPanel.add(expirationPanel.getComponent());
            mediator.setExpirationPanel(expirationPanel);
        }

        inputPanel.add(Box.createVerticalStrut(V_GAP));

        // comment panel
        {
            final JFCheckBox commentsCheckBox = uiFactory.createCheckBox(TEXT_COMMENTS_LABEL);
            // The comments text field gets the same fixed size as the combo boxes, so it lines up
            // in the right-hand column.
            final JFTextField commentsTextField = uiFactory.createTextField();
            commentsTextField.setAllSizes(new Dimension(SPINNER_SIZE));

            JPanel commentsSubPanel = (JPanel) uiFactory.createPanel().getComponent();
            commentsSubPanel.setLayout(new GridLayout(1, 2, H_GAP, 0));
            commentsSubPanel.add(commentsCheckBox.getComponent());
            commentsSubPanel.add(commentsTextField.getComponent());
            inputPanel.add(commentsSubPanel);

            mediator.setCommentsCheckBox(commentsCheckBox);
            mediator.setCommentsTextField(commentsTextField);
        }

        return inputPanel;
    }

    /**
     * The panel is titled Output and declared as one row of two columns. Because GridLayout
     * computes columns from the component count when rows is non-zero, the single label fills the
     * whole row.
     */
    private JComponent buildOutputPanel() {
        JPanel outputPanel = (JPanel) uiFactory.createPanel(TITLE_OUTPUT_LABEL).getComponent();
        outputPanel.setLayout(new GridLayout(1, 2, H_GAP, 0));

        // The label starts with null text. It shows nothing until the mediator sets it through the
        // reference registered below.
        final JFLabel outputLabel = uiFactory.createLabel(null);
        outputLabel.setAllSizes(new Dimension(SPINNER_SIZE));

        outputPanel.add(outputLabel.getComponent());
        mediator.setOutputLabel(outputLabel);

        return outputPanel;
    }

    /**
     * The button goes in BorderLayout.CENTER, so it stretches across the full width minus the
     * INSET side margins set by the empty border.
     */
    private JComponent buildBottomPanel() {
        JPanel bottomPanel = (JPanel) uiFactory.createPanel().getComponent();
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, INSET, 0, INSET));

        final JFButton cancelOrdersButton = uiFactory.createButton(TEXT_CANCEL_ORDERS_BUTTON, JFButton.ButtonType.GREEN);
        bottomPanel.add(cancelOrdersButton.getComponent(), BorderLayout.CENTER);
        mediator.setCancelOrdersButton(cancelOrdersButton);

        return bottomPanel;
    }

}
