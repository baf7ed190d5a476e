// Stand-in for the UI library's themed check box menu item: a localised menu item with a check box's on/off state and look.
package com.dalralix.ui.components.popup;

import javax.swing.JToggleButton;

public class CommonCheckBoxMenuItem extends CommonMenuItem {

    private static final long serialVersionUID = 1L;

    public CommonCheckBoxMenuItem(String textKey) {
        super(textKey);
        setModel(new JToggleButton.ToggleButtonModel());
        setFocusable(false);
    }

    public CommonCheckBoxMenuItem(String textKey, boolean selected) {
        this(textKey);
        setSelected(selected);
    }

    @Override
    public String getUIClassID() {
        return "CheckBoxMenuItemUI";
    }
}
