// Stand-in for the UI library's themed combo box: a JComboBox with fixed sizes and a look-and-feel font that follows the theme.
package com.dalralix.ui.components.combobox;

import com.dalralix.ui.components.CommonUIComponent;
import com.dalralix.ui.components.IAppearanceThemeObservable;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.UIManager;

public class CommonComboBox<T> extends JComboBox<T> implements CommonUIComponent, IAppearanceThemeObservable {

    private static final long serialVersionUID = 1L;

    private String lafPropertyFont;

    public CommonComboBox() {
        super();
    }

    public CommonComboBox(T[] items) {
        super(items);
    }

    @Override
    public void setAllSizes(Dimension size) {
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
    }

    /** The font is the look-and-feel font of that key. */
    public void setLafPropertyFont(String key) {
        lafPropertyFont = key;
        applyNewTheme();
    }

    @Override
    public void applyNewTheme() {
        updateUI();
        if (lafPropertyFont != null && UIManager.getFont(lafPropertyFont) != null) {
            setFont(UIManager.getFont(lafPropertyFont));
        }
    }

    @Override
    public void applyZoomMode() {
        revalidate();
        repaint();
    }
}
