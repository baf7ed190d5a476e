// Stand-in for the UI library's themed text field: a JTextField with fixed sizes, a look-and-feel font and the look-and-feel key names of its colours.
package com.dalralix.ui.components.textfield;

import com.dalralix.ui.components.CommonUIComponent;

import java.awt.Dimension;

import javax.swing.JTextField;
import javax.swing.UIManager;

public class CommonTextField extends JTextField implements CommonUIComponent {

    private static final long serialVersionUID = 1L;

    public CommonTextField() {
        super();
    }

    public CommonTextField(int columns) {
        super(columns);
    }

    @Override
    public void setAllSizes(Dimension size) {
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
    }

    /** The font is the look-and-feel font of that key. */
    public void setLafPropertyFont(String key) {
        if (key != null && UIManager.getFont(key) != null) {
            setFont(UIManager.getFont(key));
        }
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
