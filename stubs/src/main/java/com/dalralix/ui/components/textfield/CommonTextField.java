// Stand-in for the UI library's themed text field: a JTextField with fixed sizes and the look-and-feel key names of its colours.
package com.dalralix.ui.components.textfield;

import java.awt.Dimension;

import javax.swing.JTextField;

public class CommonTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    public CommonTextField() {
        super();
    }

    public CommonTextField(String text) {
        super(text);
    }

    public CommonTextField(int columns) {
        super(columns);
    }

    public void setAllSizes(Dimension size) {
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
    }

    public String getLafPropertyBorderFocusedColor() {
        return "TextField.caretForeground";
    }

    public String getLafPropertyBorderLineColor() {
        return "TextField.shadow";
    }

    public String getLafPropertyBackground() {
        return "TextField.background";
    }
}
