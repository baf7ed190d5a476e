// Stand-in for the UI library's toolbar button: a flat button with a named icon and a localised tool tip.
package com.dalralix.ui.components.button;

import com.dalralix.ui.l10n.LocalizationManager;

public class CommonToolbarButton extends CommonTransparentButton {

    private static final long serialVersionUID = 1L;

    public CommonToolbarButton() {
        super();
        setRolloverEnabled(true);
    }

    public void setToolTipKey(String toolTipKey) {
        setToolTipText(toolTipKey == null ? null : LocalizationManager.getText(toolTipKey));
    }
}
