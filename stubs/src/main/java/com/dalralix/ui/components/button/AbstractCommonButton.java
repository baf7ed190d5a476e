// Stand-in for the UI library's base of themed buttons: a localised button with fixed sizes.
package com.dalralix.ui.components.button;

import com.dalralix.ui.components.CommonUIComponent;
import com.dalralix.ui.l10n.components.JLocalizableButton;

import java.awt.Dimension;

public abstract class AbstractCommonButton extends JLocalizableButton implements CommonUIComponent {

    private static final long serialVersionUID = 1L;

    protected AbstractCommonButton(String textKey) {
        super(textKey);
    }

    @Override
    public void setAllSizes(Dimension size) {
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
    }
}
