// Stand-in for the UI library's panel that holds menu items inside a popup: a plain themed panel.
package com.dalralix.ui.components.popup;

import com.dalralix.ui.components.panel.CommonPanel;

public class JPopupPanelAdapter extends CommonPanel {

    private static final long serialVersionUID = 1L;

    public JPopupPanelAdapter() {
        super();
    }
}
