// Stand-in for the UI library's themed dialog: a dialog whose title is a text key and whose sizes may be fixed at once.
package com.dalralix.ui.components.dialog;

import com.dalralix.ui.components.CommonUIComponent;
import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JDialog;

public class CommonDialog extends JDialog implements CommonUIComponent, IAppearanceThemeObservable {

    private static final long serialVersionUID = 1L;

    private Object[] params;

    public CommonDialog(Window owner, boolean modal) {
        super(owner, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
    }

    /** A modeless dialog with that title. */
    public CommonDialog(Window owner, String title) {
        this(owner, false);
        setTitle(title);
    }

    /** A dialog with that title; a first option that is Boolean.TRUE makes it modal. */
    public CommonDialog(Window owner, String title, Object[] options) {
        this(owner, options != null && options.length > 0 && Boolean.TRUE.equals(options[0]));
        setTitle(title);
    }

    /** Arguments filled into the title text by the following setTitle calls. */
    public void setParams(Object[] params) {
        this.params = params;
    }

    @Override
    public void setTitle(String titleKey) {
        super.setTitle(titleKey == null ? null : LocalizationManager.getTextWithArguments(titleKey, params));
    }

    /** Null clears the fixed sizes, so the dialog packs to its content. */
    @Override
    public void setAllSizes(Dimension size) {
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
        if (size != null) {
            setSize(size);
        }
    }

    @Override
    public void applyNewTheme() {
        repaint();
    }

    @Override
    public void applyZoomMode() {
        getRootPane().revalidate();
        repaint();
    }
}
