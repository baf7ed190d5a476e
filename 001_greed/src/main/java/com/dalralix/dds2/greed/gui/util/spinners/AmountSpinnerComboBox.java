package com.dalralix.dds2.greed.gui.util.spinners;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;
import com.dalralix.ui.components.button.CommonTransparentButton;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.util.ImageFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The amount field of the order screens: an amount spinner with a drop-down of the usual amounts of
 * its unit. Picking one puts it into the spinner.
 */
public class AmountSpinnerComboBox extends TransparentPanel {
    private static final long serialVersionUID = 1L;

    private final AmountJSpinner amountJSpinner;
    private final CommonTransparentButton arrowButton;
    private int selectedIndex = -1;

    public AmountSpinnerComboBox(AmountJSpinner amountJSpinner) {
        super(new BorderLayout());
        this.amountJSpinner = amountJSpinner;
        amountJSpinner.setContainer(this);
        arrowButton = new CommonTransparentButton();
        arrowButton.setResizableIcon("dropdown.png", ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, true,
                ImageFactory.PREV_DEFAULT_IMAGE_RATIO);
        arrowButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showAmounts();
            }
        });
        add(amountJSpinner, BorderLayout.CENTER);
        add(arrowButton, BorderLayout.EAST);
    }

    private void showAmounts() {
        BigDecimal[] amounts = getAmounts();
        JPopupMenu popup = new JPopupMenu();
        for (int i = 0; i < amounts.length; i++) {
            final int index = i;
            JMenuItem item = new JMenuItem(amounts[i].stripTrailingZeros().toPlainString());
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setSelectedIndex(index);
                }
            });
            popup.add(item);
        }
        popup.show(this, 0, getHeight());
    }

    private BigDecimal[] getAmounts() {
        IAmountUnits units = amountJSpinner.getAmountUnits();
        BigDecimal[] amounts = units == null ? null : units.getDefaultAmounts();
        return amounts == null ? new BigDecimal[0] : amounts;
    }

    public AmountJSpinner getAmountJSpinner() {
        return amountJSpinner;
    }

    /** Puts the usual amount at the index into the spinner; -1 (or an index out of range) only clears the choice. */
    public void setSelectedIndex(int index) {
        BigDecimal[] amounts = getAmounts();
        if (index >= 0 && index < amounts.length) {
            selectedIndex = index;
            amountJSpinner.setValue(amounts[index]);
        } else {
            selectedIndex = -1;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public BigDecimal getValue() {
        return (BigDecimal) amountJSpinner.getValue();
    }

    /** The amount in units (not in the spinner's lot): 0.5 millions is 500,000. */
    public BigDecimal getAmountValueInUnits() {
        return LotAmountChanger.calculateAmountForDifferentLot(getValue(), amountJSpinner.getAmountUnits().getLot(), BigDecimal.ONE);
    }

    public void setValueInUnits(BigDecimal valueInUnits) {
        setValue(LotAmountChanger.calculateAmountForDifferentLot(valueInUnits, BigDecimal.ONE, amountJSpinner.getAmountUnits().getLot()));
    }

    public void setValue(BigDecimal value) {
        amountJSpinner.setValue(value);
    }

    public BigDecimal getLastValidValue() {
        return amountJSpinner.getLastValidValue();
    }

    /** The listener hears when an amount is entered (Enter) in the spinner. */
    public void addActionListener(ActionListener listener) {
        amountJSpinner.getEditor().addActionListener(listener);
    }

    public void removeActionListener(ActionListener listener) {
        amountJSpinner.getEditor().removeActionListener(listener);
    }

    /** Whether the typed amount is valid; a valid one is committed, so it is the amount then read. */
    public boolean validateEditor() {
        boolean valid = amountJSpinner.validateEditor();
        if (valid) {
            setValue(amountJSpinner.getLastValidValue());
        }
        return valid;
    }

    public boolean validateFocusedEditor() {
        return amountJSpinner.validateFocusedEditor();
    }

    /** Runs the action at once, or after the user agreed to an amount above the maximum. */
    public void validateMaxAmount(ActionListener actionListener) {
        amountJSpinner.validateMaxAmount(actionListener);
    }

    public BigDecimal getAmountValueInMillions(Instrument instrument) {
        return amountJSpinner.getAmountValueInMillions(instrument);
    }

    public void changeSelectedInstrument(Instrument instrument) {
        amountJSpinner.changeSelectedInstrument(instrument);
        selectedIndex = -1;
    }

    public void changeLot(IAmountUnits amountUnits) {
        amountJSpinner.changeLot(amountUnits);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        amountJSpinner.setEnabled(enabled);
        amountJSpinner.getEditor().setEnabled(enabled);
        arrowButton.setEnabled(enabled);
    }

    public void setEditable(boolean editable) {
        amountJSpinner.getEditor().setEditable(editable);
    }
}
