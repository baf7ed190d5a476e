// Stand-in for the UI library's localised frame: its title is a text key shown in the chosen language.
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.JFrame;

public class JLocalizableFrame extends JFrame implements ILocalizable {

    private static final long serialVersionUID = 1L;

    private String titleKey;

    public JLocalizableFrame() {
        LocalizationManager.addLocalizable(this);
    }

    @Override
    public void setTitle(String titleKey) {
        this.titleKey = titleKey;
        super.setTitle(titleKey == null ? "" : LocalizationManager.getText(titleKey));
    }

    @Override
    public void localize() {
        setTitle(titleKey);
    }
}
