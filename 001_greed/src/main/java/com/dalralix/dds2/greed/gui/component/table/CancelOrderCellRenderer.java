/*
 * Table cell renderer that shows a cancel icon whose enabled state follows the cell value. Its
 * tooltip is held as a localization key and translated again whenever the localization manager
 * calls localize. The renderer registers itself for localization and theme callbacks at
 * construction and reloads the icon when the zoom mode changes.
 */
package com.dalralix.dds2.greed.gui.component.table;

import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.ImageFactory;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cancel order cell renderer
 */

public class CancelOrderCellRenderer extends DefaultTableCellRenderer implements ILocalizable, IAppearanceThemeObservable {

    private static final long serialVersionUID = 3829700231965603121L;
    private String toolTipKey;

    public CancelOrderCellRenderer() {
        setIcon( ImageFactory.getResizedIcon("button_cancel.png", ImageFactory.ImageType.STATIC, null));
        setToolTipText("item.cancel.order");

        LocalizationManager.addLocalizable(this);

        UICoreServiceProvider.getAppearanceThemeManager().
        		addAppearanceThemeChangeListener(this);
    }

    @Override
    public void setValue(Object value) {
        // A null value renders as enabled, and any non-null value must be a Boolean or the cast
        // throws.
        setEnabled(value == null ? true : (Boolean) value);
    }

    @Override
    public void localize() {
        if (toolTipKey != null) {
            setToolTipText(toolTipKey);
        }
    }

    @Override
    public void setToolTipText(String key) {
        // The raw key is kept so that localize can translate it again after a language change, and
        // a null key clears the tooltip.
        this.toolTipKey = key;
        super.setToolTipText(toolTipKey != null ? LocalizationManager.getText(toolTipKey) : null);
    }

	public void applyNewTheme() {
	}

	public void applyZoomMode() {
		setIcon( ImageFactory.getResizedIcon("button_cancel.png", ImageFactory.ImageType.STATIC, null));
	}
}
