// Stand-in for the UI library's label with a named icon before its text.
package com.dalralix.ui.components.label;

import com.dalralix.util.ImageFactory;

public class IconLabel extends CommonLabel {

    private static final long serialVersionUID = 1L;

    public IconLabel(String text, String iconName) {
        super(text);
        if (iconName != null) {
            setIcon(ImageFactory.getIcon(iconName));
        }
    }
}
