// Stand-in for the UI library's themed check box: a non-opaque check box whose text is shown as it is.
package com.dalralix.ui.components.checkbox;

import javax.swing.JCheckBox;

public class CommonCheckBox extends JCheckBox {

    private static final long serialVersionUID = 1L;

    public CommonCheckBox() {
        this(null);
    }

    public CommonCheckBox(String text) {
        super(text);
        setOpaque(false);
    }
}
