// Stand-in for the UI library's themed label: a plain label whose font, text colour and border may come from look-and-feel keys and a border creator.
package com.dalralix.ui.components.label;

import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.components.IBorderCreator;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class CommonLabel extends JLabel implements IAppearanceThemeObservable {

    private static final long serialVersionUID = 1L;

    private String lafPropertyFont;
    private String lafPropertyForeground;
    private IBorderCreator borderCreator;

    public CommonLabel() {
    }

    public CommonLabel(String text) {
        super(text);
    }

    public CommonLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    public CommonLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    public CommonLabel(Icon icon) {
        super(icon);
    }

    /** The font is the look-and-feel font of that key. */
    public void setLafPropertyFont(String key) {
        lafPropertyFont = key;
        if (key != null && UIManager.getFont(key) != null) {
            setFont(UIManager.getFont(key));
        }
    }

    /** The text colour is the look-and-feel colour of that key. */
    public void setLafPropertyForeground(String key) {
        lafPropertyForeground = key;
        if (key != null && UIManager.getColor(key) != null) {
            setForeground(UIManager.getColor(key));
        }
    }

    public String getLafPropertyForeground() {
        return lafPropertyForeground;
    }

    public void setCustomBorderCreator(IBorderCreator borderCreator) {
        this.borderCreator = borderCreator;
        applyNewTheme();
    }

    @Override
    public void applyNewTheme() {
        if (lafPropertyFont != null && UIManager.getFont(lafPropertyFont) != null) {
            setFont(UIManager.getFont(lafPropertyFont));
        }
        if (lafPropertyForeground != null && UIManager.getColor(lafPropertyForeground) != null) {
            setForeground(UIManager.getColor(lafPropertyForeground));
        }
        if (borderCreator != null) {
            setBorder(borderCreator.createBorder());
        }
    }

    @Override
    public void applyZoomMode() {
        revalidate();
        repaint();
    }
}
