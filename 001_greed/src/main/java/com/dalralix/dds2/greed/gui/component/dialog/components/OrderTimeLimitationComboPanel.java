package com.dalralix.dds2.greed.gui.component.dialog.components;

import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.ui.components.combobox.CommonComboBox;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableCheckBox;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * The time limitation of an order: a "good for" check box and the time the order stays valid.
 * Unchecked, the order has no time limit. The times offered depend on the instruments type: seconds
 * to an hour for currencies and metals, minutes to a day for CFDs and crypto currencies.
 */
public class OrderTimeLimitationComboPanel extends TransparentPanel {
    private static final long serialVersionUID = 1L;

    private static final Long[] SHORT_TIMES = {5_000L, 10_000L, 30_000L, 60_000L, 300_000L, 900_000L, 3_600_000L};
    private static final Long[] LONG_TIMES = {60_000L, 300_000L, 900_000L, 3_600_000L, 14_400_000L, 86_400_000L};

    private final Window owner;
    private final Long[] timeValues;
    protected final JLocalizableCheckBox goodForCheckBox;
    protected final CommonComboBox<Long> timeComboBox = new CommonComboBox<>();

    /**
     * @param owner       the window packed again when the time field shows or hides; may be null
     * @param timeValue   the time in milliseconds selected at the start; null for no time limit
     * @param checkBoxKey the text key of the check box; null for "good for"
     * @param timeValues  the times offered in milliseconds; null for those of the instruments type
     */
    public OrderTimeLimitationComboPanel(Window owner, InstrumentsType instrumentsType, Long timeValue, String checkBoxKey,
                                         Long[] timeValues) {
        super(new FlowLayout(FlowLayout.LEFT, 3, 0));
        this.owner = owner;
        this.timeValues = timeValues;
        goodForCheckBox = new JLocalizableCheckBox(checkBoxKey != null ? checkBoxKey : "label.good.for");
        timeComboBox.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, format((Long) value), index, isSelected, cellHasFocus);
            }
        });
        setInstrumentsType(instrumentsType);
        goodForCheckBox.addItemListener(e -> showTimeField());
        add(goodForCheckBox);
        add(timeComboBox);
        selectTime(timeValue);
    }

    /** The offered times follow the type unless the panel was given its own. */
    public void setInstrumentsType(InstrumentsType instrumentsType) {
        Object selected = timeComboBox.getSelectedItem();
        Long[] values = timeValues != null ? timeValues
            : instrumentsType == InstrumentsType.CFD || instrumentsType == InstrumentsType.CRYPTO ? LONG_TIMES : SHORT_TIMES;
        timeComboBox.setModel(new DefaultComboBoxModel<>(values));
        if (selected != null) {
            timeComboBox.setSelectedItem(selected);
        }
    }

    /** Ticks "good for" with the given time (the first offered one for null), or with a time not offered yet. */
    public void selectTime(Long timeValue) {
        if (timeValue != null) {
            if (((DefaultComboBoxModel<Long>) timeComboBox.getModel()).getIndexOf(timeValue) < 0) {
                ((DefaultComboBoxModel<Long>) timeComboBox.getModel()).addElement(timeValue);
            }
            timeComboBox.setSelectedItem(timeValue);
        }
        goodForCheckBox.setSelected(timeValue != null);
        showTimeField();
    }

    /** The time limit in milliseconds, or null when "good for" is not ticked. */
    public Long getTimeValue() {
        return goodForCheckBox.isSelected() ? (Long) timeComboBox.getSelectedItem() : null;
    }

    public void setSelectable(boolean selectable) {
        goodForCheckBox.setEnabled(selectable && isEnabled());
    }

    public boolean isSelected() {
        return goodForCheckBox.isSelected();
    }

    public void setSelected(boolean selected) {
        goodForCheckBox.setSelected(selected);
    }

    public void addSelectableItemListener(ItemListener itemListener) {
        goodForCheckBox.addItemListener(itemListener);
    }

    public void removeSelectableItemListener(ItemListener itemListener) {
        goodForCheckBox.removeItemListener(itemListener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        goodForCheckBox.setEnabled(enabled);
        timeComboBox.setEnabled(enabled);
    }

    private void showTimeField() {
        if (timeComboBox.isVisible() != goodForCheckBox.isSelected()) {
            timeComboBox.setVisible(goodForCheckBox.isSelected());
            if (owner != null) {
                owner.pack();
            }
        }
    }

    private static String format(Long millis) {
        if (millis == null) {
            return "";
        }
        long seconds = millis / 1000;
        if (seconds < 60) {
            return LocalizationManager.getTextWithArguments("label.time.seconds", seconds);
        }
        if (seconds < 3600) {
            return LocalizationManager.getTextWithArguments("label.time.minutes", seconds / 60);
        }
        return LocalizationManager.getTextWithArguments("label.time.hours", seconds / 3600);
    }
}
