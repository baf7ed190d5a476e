/*
 * Renders a centered close icon with no text, whose enabled state follows the cell's Boolean
 * value. Its tooltip key is translated again whenever localize is called. When built with
 * checkUserType set in a contest context, it uses the disabled image type, and that type is kept
 * so zoom changes reload the same kind of icon.
 */
package com.dalralix.dds2.greed.gui.component.table;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.ImageFactory;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Close position cell renderer
 */

public class ClosePositionCellRenderer extends DefaultTableCellRenderer implements ILocalizable, IAppearanceThemeObservable {

    private static final long serialVersionUID = 4434876553122053209L;
    private String toolTipKey;
    private ImageFactory.ImageType iconType;

    public ClosePositionCellRenderer() {
    	// This path never checks the user type, so the icon always uses the static image type.
    	this(false);
    }

    public ClosePositionCellRenderer(boolean checkUserType) {
    	ImageFactory.ImageType imageType;
    	if(checkUserType) {
    		imageType = GreedContext.isContest() ?
    				ImageFactory.ImageType.DISABLED :
    	        	ImageFactory.ImageType.STATIC;
    	} else {
    		imageType = ImageFactory.ImageType.STATIC;
    	}
        iconType = imageType;
        setIcon(ImageFactory.getResizedIcon("button_cancel.png", imageType, null));
        setToolTipText("item.close.position");

        LocalizationManager.addLocalizable(this);

        UICoreServiceProvider.getAppearanceThemeManager().
        		addAppearanceThemeChangeListener(this);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        label.setHorizontalAlignment(CENTER);
        // Clears the text the base renderer set from the value, so only the icon shows.
        label.setText(null);
        // Null renders as enabled, and a non-null value must be a Boolean or the cast throws.
        label.setEnabled(value == null ? true : (Boolean) value);
        return label;
    }

    @Override
    public void localize() {
        if (toolTipKey != null) {
            setToolTipText(toolTipKey);
        }
    }

    @Override
    public void setToolTipText(String key) {
        // Keeps the key for localize, which applies it again to pick up new translations.
        this.toolTipKey = key;
        super.setToolTipText(toolTipKey != null ? LocalizationManager.getText(toolTipKey) : null);
    }

	public void applyNewTheme() {
	}

	public void applyZoomMode() {
		setIcon( ImageFactory.getResizedIcon("button_cancel.png", iconType, null));
	}
}
