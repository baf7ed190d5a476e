package com.dalralix.dds2.greed.gui.l10n.components;

/**
 * The UI library's localised label, with the arguments of its text key set under the platform's
 * name for it.
 */
public class JLocalizableLabel extends com.dalralix.ui.l10n.components.JLocalizableLabel {

    private static final long serialVersionUID = 1L;

    public void setTextKeyParams(Object... params) {
        setTextParams(params);
    }
}
