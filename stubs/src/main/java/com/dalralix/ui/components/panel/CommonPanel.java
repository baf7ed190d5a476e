// Stand-in for the UI library's themed panel: a JPanel whose background and border come from look-and-feel keys and a border creator.
package com.dalralix.ui.components.panel;

import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.components.IBorderCreator;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class CommonPanel extends JPanel implements IAppearanceThemeObservable {

    private static final long serialVersionUID = 1L;

    private String lafPropertyBackground;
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
        applyNewTheme();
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
