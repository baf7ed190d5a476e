// Stand-in for the UI library's localised check box: its text is a text key shown in the chosen language.
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.ImageFactory;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.UIManager;

public class JLocalizableCheckBox extends JCheckBox implements ILocalizable {

    private static final long serialVersionUID = 1L;

    private String textKey;

    public JLocalizableCheckBox(String textKey) {
        LocalizationManager.addLocalizable(this);
        setText(textKey);
    }

    @Override
    public void setText(String textKey) {
        this.textKey = textKey;
        super.setText(textKey == null ? "" : LocalizationManager.getText(textKey));
    }

    @Override
    public void localize() {
        setText(textKey);
    }

    /** The text colour is the look-and-feel colour of that key, when the look and feel has one. */
    public void setLafPropertyForeground(String key) {
        Color color = UIManager.getColor(key);
        if (color != null) {
            setForeground(color);
        }
    }

    /** The check icons are the look and feel's; a hover colour of that key is used when present. */
    public void setLafPropertyIconSettings(ImageFactory.ImageType type, String hoverColorKey, boolean themeApplicable) {
        setRolloverEnabled(UIManager.getColor(hoverColorKey) != null);
    }
}
