// Stand-in for the UI library's localised label: setText takes a text key (with optional arguments) and shows its text in the chosen language.
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

public class JLocalizableLabel extends CommonLabel implements ILocalizable {

    private static final long serialVersionUID = 1L;

    private String textKey;
    private Object[] textParams;

    public JLocalizableLabel() {
        this(null);
    }

    public JLocalizableLabel(String textKey) {
        LocalizationManager.addLocalizable(this);
        setText(textKey);
    }

    public JLocalizableLabel(String textKey, Object... textParams) {
        LocalizationManager.addLocalizable(this);
        this.textParams = textParams;
        setText(textKey);
    }

    @Override
    public void setText(String textKey) {
        this.textKey = textKey;
        super.setText(textKey == null ? "" : LocalizationManager.getTextWithArguments(textKey, textParams));
    }

    public void setTextParams(Object... textParams) {
        this.textParams = textParams;
        setText(textKey);
    }

    @Override
    public void localize() {
        setText(textKey);
    }
}
