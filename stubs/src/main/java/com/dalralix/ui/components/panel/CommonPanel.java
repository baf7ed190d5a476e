// Stand-in for the UI library's themed panel: a JPanel whose background, text colour and border come from look-and-feel keys and a border creator.
package com.dalralix.ui.components.panel;

import com.dalralix.ui.components.CommonUIComponent;
import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.components.IBorderCreator;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class CommonPanel extends JPanel implements IAppearanceThemeObservable, CommonUIComponent {

    private static final long serialVersionUID = 1L;

    private String lafPropertyBackground;
    private String lafPropertyForeground;
    private String lafPropertyLineBorderColor;
    private IBorderCreator borderCreator;

    public CommonPanel() {
        super();
    }

    public CommonPanel(LayoutManager layout) {
        super(layout);
    }

    /** The background is the look-and-feel colour of that key. */
    public void setLafPropertyBackground(String key) {
        lafPropertyBackground = key;
        // set here, not through the overridable applyNewTheme: subclasses call this before their own parts exist
        if (UIManager.getColor(key) != null) {
            setBackground(UIManager.getColor(key));
        }
    }

    /** The text colour is the look-and-feel colour of that key. */
    public void setLafPropertyForeground(String key) {
        lafPropertyForeground = key;
        applyNewTheme();
    }

    /** The border is a one-pixel line in the look-and-feel colour of that key. */
    public void setLafPropertyLineBorderColor(String key) {
        lafPropertyLineBorderColor = key;
        applyNewTheme();
    }

    @Override
    public void setAllSizes(Dimension size) {
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
    }

    public void setCustomBorderCreator(IBorderCreator borderCreator) {
        this.borderCreator = borderCreator;
        applyNewTheme();
    }

    @Override
    public void applyNewTheme() {
        if (lafPropertyBackground != null && UIManager.getColor(lafPropertyBackground) != null) {
            setBackground(UIManager.getColor(lafPropertyBackground));
        }
        if (lafPropertyForeground != null && UIManager.getColor(lafPropertyForeground) != null) {
            setForeground(UIManager.getColor(lafPropertyForeground));
        }
        if (lafPropertyLineBorderColor != null && UIManager.getColor(lafPropertyLineBorderColor) != null) {
            setBorder(BorderFactory.createLineBorder(UIManager.getColor(lafPropertyLineBorderColor)));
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
