// Stand-in for the UI library's themed radio button menu item: a localised menu item with a radio button's state and look.
package com.dalralix.ui.components.popup;

import javax.swing.JToggleButton;

public class CommonRadioButtonMenuItem extends CommonMenuItem {

    private static final long serialVersionUID = 1L;

    public CommonRadioButtonMenuItem(String textKey) {
        super(textKey);
        setModel(new JToggleButton.ToggleButtonModel());
        setFocusable(false);
    }

    @Override
    public String getUIClassID() {
        return "RadioButtonMenuItemUI";
    }
}
