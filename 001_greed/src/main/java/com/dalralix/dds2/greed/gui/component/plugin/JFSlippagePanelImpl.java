/*
 * Puts a checkbox and a slippage spinner side by side in a one-row, two-column grid. The checkbox
 * controls the spinner: checking it enables the spinner and restores its default slippage, and
 * unchecking it disables the spinner and sets it to zero. While the box is unchecked, the value
 * getters return null and isValidValue returns true. setEnabled can also check the box, based on
 * the stored setting for applying slippage to stop orders.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.Instrument;
import com.dalralix.api.plugins.ui.JFSlippagePanel;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;
import com.dalralix.dds2.greed.gui.util.spinners.SlippageJSpinner;
import com.dalralix.ui.components.checkbox.CommonCheckBox;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.GridLayout;
import java.math.BigDecimal;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

class JFSlippagePanelImpl extends AbstractJFComponent<JComponent, JComponent> implements JFSlippagePanel {
    private CommonCheckBox slippageCheckBox;
    private SlippageJSpinner slippageSpinner;

    JFSlippagePanelImpl(String label) {
        JComponent container = new TransparentPanel();
        container.setLayout(new GridLayout(1, 2, 5, 0));

        slippageCheckBox = new CommonCheckBox(label);
        // The listener reads slippageSpinner, which is assigned below. No selection change happens
        // in this constructor before that assignment.
        slippageCheckBox.addItemListener(e -> {
            slippageSpinner.setEnabled(slippageCheckBox.isSelected());
            if (slippageCheckBox.isSelected()) {
                slippageSpinner.restoreDefaultSlippage();
            } else {
                slippageSpinner.setValue(BigDecimal.ZERO);
            }
        });
        // Starts with the current instruments type from LotAmountChanger. The second argument is a
        // callback that restores the spinner's default slippage.
        slippageSpinner = new SlippageJSpinner(
                LotAmountChanger.getCurrentInstrumentsType(), () -> slippageSpinner.restoreDefaultSlippage());
        slippageSpinner.setHorizontalAlignment(SwingConstants.RIGHT);
        // The starting state matches an unchecked box: a zero value and a disabled spinner.
        slippageSpinner.setValue(BigDecimal.ZERO);
        slippageSpinner.setEnabled(false);

        container.add(slippageCheckBox);
        container.add(slippageSpinner);
        this.component = container;
    }

    @Override
    protected JComponent createComponent() {
        return null;
    }

    public BigDecimal getValue() {
        return slippageCheckBox.isSelected() ? slippageSpinner.getValue() : null;
    }

    public void setValue(BigDecimal value) {
        // Calls are ignored while the box is unchecked, so an unchecked spinner stays at zero.
        if (slippageCheckBox.isSelected()) {
            slippageSpinner.setValue(value);
        }
    }

    @Override
    public boolean isValidValue() {
        return !slippageCheckBox.isSelected() || slippageSpinner.isValidValue();
    }

    @Override
    public BigDecimal getLastValidValue() {
        return slippageCheckBox.isSelected() ? slippageSpinner.getLastValidValue() : null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling checks the box only when the stored setting asks for it, and never unchecks it.
        // Disabling always unchecks the box; if it was checked, the item listener then disables
        // the spinner and zeroes it.
        slippageCheckBox.setEnabled(enabled);
        if (enabled) {
            ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get(
                    GreedContext.SETTINGS_STORAGE);
            if (clientSettingsStorage.restoreApplySlippageStopOrders()) {
                slippageCheckBox.setSelected(true);
            }
        } else {
            slippageCheckBox.setSelected(false);
        }
    }

    @Override
    public void setInstrument(Instrument instrument) {
        // After the type changes, an unchecked spinner is set back to zero so the unchecked state
        // still reads zero.
        slippageSpinner.setInstrumentsType(InstrumentsType.getType(instrument));
        if (!slippageCheckBox.isSelected()) {
            slippageSpinner.setValue(BigDecimal.ZERO);
        }
    }

    @Override
    public void addChangeListener(ChangeListener changeListener) {
        // Listeners are attached only to the spinner. A checkbox toggle reaches them only through
        // the spinner value changes the item listener makes.
        slippageSpinner.addChangeListener(changeListener);
    }

    public void removeChangeListener(ChangeListener changeListener) {
        slippageSpinner.removeChangeListener(changeListener);
    }
}
