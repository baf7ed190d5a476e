// Stand-in for the UI library's tree cell renderer: Swing's default one, whose leaf, open and closed icons can be set to one icon or back to the defaults.
package com.dalralix.ui.components.tree;

import com.dalralix.ui.components.IAppearanceThemeObservable;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CommonTreeCellRenderer extends DefaultTreeCellRenderer implements IAppearanceThemeObservable {

    private static final long serialVersionUID = 1L;

    public CommonTreeCellRenderer() {
        super();
    }

    public void setAllIcons(Icon icon) {
        setLeafIcon(icon);
        setOpenIcon(icon);
        setClosedIcon(icon);
    }

    public void setDefaultIcons() {
        setLeafIcon(getDefaultLeafIcon());
        setOpenIcon(getDefaultOpenIcon());
        setClosedIcon(getDefaultClosedIcon());
    }

    @Override
    public void applyNewTheme() {
        updateUI();
    }

    @Override
    public void applyZoomMode() {
        revalidate();
    }
}
