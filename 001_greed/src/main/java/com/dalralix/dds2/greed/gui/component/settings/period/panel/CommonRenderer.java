package com.dalralix.dds2.greed.gui.component.settings.period.panel;

import com.dalralix.api.Period;
import com.dalralix.charts.utils.ChartsLocalizator;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a period by its localized name and any other value by the text of its name.
 */
class CommonRenderer<T> extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Object text = value instanceof Period ? ChartsLocalizator.getLocalized((Period) value)
            : value == null ? "" : LocalizationManager.getText(value.toString());
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
