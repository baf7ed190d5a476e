// Stand-in for the UI library's toolbar toggle button: a flat toggle button with a named icon and a localised tool tip with arguments.
package com.dalralix.ui.components.togglebutton;

import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.ImageFactory;

import javax.swing.JToggleButton;

public class CommonToolbarToggleButton extends JToggleButton {

    private static final long serialVersionUID = 1L;

    private String toolTipKey;
    private Object[] toolTipParams;

    public CommonToolbarToggleButton() {
        setContentAreaFilled(false);
        setFocusPainted(false);
    }

    public void setResizableIcon(String name, boolean themeApplicable) {
        ImageFactory.ImageType type = themeApplicable ? ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE : ImageFactory.ImageType.STATIC;
        setIcon(ImageFactory.getResizedIcon(name, type, null));
    }

    public void setToolTipKey(String toolTipKey) {
        this.toolTipKey = toolTipKey;
        showToolTip();
    }

    public void setToolTipParams(Object[] toolTipParams) {
        this.toolTipParams = toolTipParams;
        showToolTip();
    }

    private void showToolTip() {
        setToolTipText(toolTipKey == null ? null : LocalizationManager.getTextWithArguments(toolTipKey, toolTipParams));
    }
}
