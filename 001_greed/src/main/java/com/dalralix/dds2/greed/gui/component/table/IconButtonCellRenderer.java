package com.dalralix.dds2.greed.gui.component.table;

import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.ImageFactory;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a cell as a small button: the named icon, centred with the given margin, and the tooltip of
 * the key; the table's mouse listener acts on clicks in the column.
 */
public class IconButtonCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    private final String iconName;
    private final String tooltipKey;
    private final Border marginBorder;

    public IconButtonCellRenderer(String iconName, String tooltipKey, int margin) {
        this.iconName = iconName;
        this.tooltipKey = tooltipKey;
        setHorizontalAlignment(SwingConstants.CENTER);
        marginBorder = BorderFactory.createEmptyBorder(margin, margin, margin, margin);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                                                   int column) {
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, null, isSelected, false, row, column);
        label.setIcon(ImageFactory.getResizedIcon(iconName, ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, null));
        label.setToolTipText(LocalizationManager.getText(tooltipKey));
        label.setBorder(marginBorder);
        return label;
    }
}
