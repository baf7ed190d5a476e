/*
 * Order-amount panel for plugins: a card area on the left shows either an amount label or a
 * selectable amount check box, and an amount spinner combo sits on the right. All parts are built
 * in createComponent for the instrument LotAmountChanger currently holds, and setInstrument later
 * moves the label, check box and spinner to another instrument. Values can be read and written as
 * the spinner's value, in units, or in millions. setSelectable only swaps which card is visible,
 * while the selection state stays in the check box.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.Instrument;
import com.dalralix.api.plugins.ui.JFOrderAmountPanel;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.strategy.CardLayoutPanel;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountCheckBox;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountLabelCardPanel;
import com.dalralix.dds2.greed.gui.util.spinners.AmountJSpinner;
import com.dalralix.dds2.greed.gui.util.spinners.AmountSpinnerComboBox;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.math.BigDecimal;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * JFOrderAmountPanel IMPL
 */
class JFOrderAmountPanelImpl extends AbstractJFComponent<JComponent, JComponent> implements JFOrderAmountPanel {

    //==============================================================================================
    //                                         FIELDS

    private static final String CARD_LABEL = "label";
    private static final String CARD_CHECKBOX = "checkbox";

    /**
     * Assigned in createComponent, which runs inside the base constructor. These fields must keep
     * having no initializer, or Java would reset them after that constructor returns.
     */
    private LotAmountLabelCardPanel orderAmountLabel;
    private LotAmountCheckBox orderAmountCheckBox;
    private CardLayoutPanel orderAmountCardPanel;
    private AmountSpinnerComboBox orderAmountSpinner;

    //==============================================================================================
    //                                      CREATION

    @Override
    protected JComponent createComponent() {
        JComponent panel = new TransparentPanel();
        // One row, two columns, 5-pixel horizontal gap: the card panel first, then the spinner.
        panel.setLayout(new GridLayout(1, 2, 5, 0));

        //get configuration
        Instrument instrument = LotAmountChanger.getSelectedInstrument();
        InstrumentsType instrumentType = InstrumentsType.getType(instrument);
        
        //create amount components
        orderAmountLabel = new LotAmountLabelCardPanel();
        orderAmountLabel.setInstrumentsType(instrumentType);
        orderAmountLabel.setHorizontalAlignment(SwingConstants.LEFT);
        orderAmountCheckBox = new LotAmountCheckBox(instrument);
        orderAmountCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
        orderAmountCardPanel = new CardLayoutPanel();
        // The spinner gets the same instrument and type as the label and check box, so all three
        // start on one instrument.
        AmountJSpinner amountJSpinner = AmountJSpinner.getInstance(instrument, instrumentType, true);
        amountJSpinner.setHorizontalAlignment(SwingConstants.RIGHT);
        orderAmountSpinner = new AmountSpinnerComboBox(amountJSpinner);
        //define layout
        orderAmountCardPanel.add(orderAmountLabel, CARD_LABEL);
        orderAmountCardPanel.add(orderAmountCheckBox, CARD_CHECKBOX);
        // The label card shows first, so the panel is not selectable until setSelectable(true).
        orderAmountCardPanel.showComponent(CARD_LABEL);
        //put all together
        panel.add(orderAmountCardPanel);
        panel.add(orderAmountSpinner);

        return panel;
    }
    
    //==============================================================================================
    //                                      IMPLEMENTATION

    public BigDecimal getValue() {
        return orderAmountSpinner.getValue();
    }

    public BigDecimal getValueInMillions() {
        // Converts the spinner's amount in units, passing lot arguments ONE then ONE_MILLION;
        // setValueInMillions passes the same two in swapped order before writing units back.
        return LotAmountChanger.calculateAmountForDifferentLot(orderAmountSpinner.getAmountValueInUnits(), BigDecimal.ONE,
                GuiUtilsAndConstants.ONE_MILLION);
    }

    public BigDecimal getValueInUnits() {
        return orderAmountSpinner.getAmountValueInUnits();
    }

    public void setValue(BigDecimal value) {
        orderAmountSpinner.setValue(value);
    }

    public void setValueInMillions(BigDecimal valueInMillions) {
        orderAmountSpinner.setValueInUnits(LotAmountChanger.calculateAmountForDifferentLot(valueInMillions, GuiUtilsAndConstants.ONE_MILLION,
                BigDecimal.ONE));
    }

    public void setValueInUnits(BigDecimal valueInUnits) {
        orderAmountSpinner.setValueInUnits(valueInUnits);
    }

    /** Whether the typed amount is valid; a valid one is committed, so it is the amount then read. */
    public boolean isValidValue() {
        return orderAmountSpinner.validateEditor();
    }

    public BigDecimal getLastValidValue() {
        return orderAmountSpinner.getLastValidValue();
    }

    public void setInstrument(Instrument instrument) {
        // Derives the type and amount units once and pushes them to each part, so the label, check
        // box and spinner switch together.
        InstrumentsType instrumentType = InstrumentsType.getType(instrument);
        IAmountUnits amountUnits = LotAmountChanger.getAmountUnits(instrumentType);
        orderAmountLabel.setInstrumentsType(instrumentType);
        orderAmountCheckBox.changeLot(instrument, amountUnits);
        orderAmountSpinner.changeSelectedInstrument(instrument);
    }

    public void addActionListener(ActionListener listener) {
        orderAmountSpinner.addActionListener(listener);
    }

    public void removeActionListener(ActionListener listener) {
        orderAmountSpinner.removeActionListener(listener);
    }

    //selectable 
    
    public void setSelectable(boolean selectable) {
        // true shows the check box card and false the label card; nothing here resets the check
        // box, so it keeps its state while hidden.
        orderAmountCardPanel.showComponent(selectable ? CARD_CHECKBOX : CARD_LABEL);
    }

    public boolean isSelected() {
        // Reads the check box even while the label card is visible, so it can report true when the
        // panel is not selectable.
        return orderAmountCheckBox.isSelected();
    }

    public void setSelected(boolean selected) {
        orderAmountCheckBox.setSelected(selected);
    }

    public void addSelectableItemListener(ItemListener itemListener) {
        orderAmountCheckBox.addItemListener(itemListener);
    }

    public void removeSelectableItemListener(ItemListener itemListener) {
        orderAmountCheckBox.removeItemListener(itemListener);
    }

}
