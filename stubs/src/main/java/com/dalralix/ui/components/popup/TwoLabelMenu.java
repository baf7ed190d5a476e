// Stand-in for the UI library's menu of two-label items (such as recent files): a localised menu.
package com.dalralix.ui.components.popup;

public class TwoLabelMenu extends CommonMenu {

    private static final long serialVersionUID = 1L;

    public TwoLabelMenu(String textKey) {
        super(textKey);
    }
}
