// Stand-in for the UI library's themed button: a localised button, plain or of one of three colours.
package com.dalralix.ui.components.button;

import java.awt.Color;

public class CommonButton extends AbstractCommonButton {

    private static final long serialVersionUID = 1L;

    public enum ButtonType {
        GREEN(new Color(0x3c, 0x9a, 0x3c)),
        RED(new Color(0xc0, 0x39, 0x2b)),
        BLUE(new Color(0x2c, 0x6e, 0xb5));

        private final Color color;

        ButtonType(Color color) {
            this.color = color;
        }
    }

    public CommonButton() {
        this(null);
    }

    public CommonButton(String textKey) {
        super(textKey);
    }

    public CommonButton(String textKey, ButtonType type) {
        super(textKey);
        setBackground(type.color);
    }
}
