// Stand-in for the UI library's themed popup menu: a JPopupMenu with a fixed margin and fixed sizes.
package com.dalralix.ui.components.popup;

import com.dalralix.ui.components.CommonUIComponent;
import com.dalralix.ui.components.IAppearanceThemeObservable;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPopupMenu;

public class CommonPopup extends JPopupMenu implements CommonUIComponent, IAppearanceThemeObservable {

    private static final long serialVersionUID = 1L;

    public static final Insets DEFAULT_MARGIN = new Insets(4, 0, 4, 0);

    public CommonPopup() {
        super();
        setBorderPainted(true);
    }

    @Override
    public void setAllSizes(Dimension size) {
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
    }

    @Override
    public void applyNewTheme() {
        repaint();
    }

    /** Subclasses whose sizes follow the zoom set them again here. */
    @Override
    public void applyZoomMode() {
        revalidate();
    }
}
