// Stand-in for the UI library's themed split pane: a JSplitPane that follows the theme and zoom by repainting its divider.
package com.dalralix.ui.components.split;

import com.dalralix.ui.components.IAppearanceThemeObservable;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.plaf.SplitPaneUI;

public class CommonSplitPane extends JSplitPane implements IAppearanceThemeObservable {

    private static final long serialVersionUID = 1L;

    public CommonSplitPane(int orientation) {
        super(orientation);
    }

    public CommonSplitPane(int orientation, Component first, Component second) {
        super(orientation, first, second);
    }

    /** A subclass may give its own UI here; null keeps the look and feel's. */
    protected SplitPaneUI createUI() {
        return null;
    }

    @Override
    public void updateUI() {
        SplitPaneUI ui = createUI();
        if (ui == null) {
            super.updateUI();
        } else {
            setUI(ui);
        }
    }

    @Override
    public void applyNewTheme() {
        repaint();
    }

    @Override
    public void applyZoomMode() {
        revalidate();
        repaint();
    }
}
