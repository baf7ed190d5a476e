/*
 * A table cell renderer that shows a centred cancel icon with no text and a localized tooltip. The
 * tooltip's localization key is kept in a field so that `localize()` can redo the lookup when the
 * language changes. It registers itself with the localization manager and the theme manager when
 * it is built, and `applyZoomMode` reloads the icon at the current size.
 */
package com.dalralix.dds2.greed.gui.component.alerter;

import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.ImageFactory;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class CloseAlertCellRenderer extends DefaultTableCellRenderer implements ILocalizable, IAppearanceThemeObservable {

    private static final long serialVersionUID = 4434876553122053209L;

    private String toolTipKey;

    public CloseAlertCellRenderer() {
        setIcon(ImageFactory.getResizedIcon("button_cancel.png", ImageFactory.ImageType.STATIC, null));
        // The key is routed through the overridden `setToolTipText`, which stores it in
        // `toolTipKey` and shows the localized text instead of the raw key.
        setToolTipText("alert.column.close.tooltip");

        LocalizationManager.addLocalizable(this);
        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(this);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel c = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        c.setHorizontalAlignment(SwingConstants.CENTER);
        // The cell's value is still passed to the superclass for selection and focus styling, but
        // its text is blanked so that only the icon shows.
        c.setText(null);
        return c;
    }

    @Override
    public void localize() {
        // Skipped while no key is stored, so a renderer whose tooltip was cleared with null stays
        // without one.
        if (toolTipKey != null) {
            setToolTipText(toolTipKey);
        }
    }

    @Override
    public void applyNewTheme() {
    }

    /**
     * Stores the localization key and shows its localized text as the tooltip.
     */
    @Override
    public void setToolTipText(String key) {
        this.toolTipKey = key;
        super.setToolTipText(toolTipKey != null? LocalizationManager.getText(toolTipKey): null);
    }

    @Override
    public void applyZoomMode() {
        // Repeats the constructor's icon lookup so the icon is resized for the new zoom setting.
        setIcon(ImageFactory.getResizedIcon("button_cancel.png", ImageFactory.ImageType.STATIC, null));
    }

}
