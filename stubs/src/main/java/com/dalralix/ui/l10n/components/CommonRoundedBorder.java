// Stand-in for the UI library's rounded border, with an optional localised title.
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Color;

import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class CommonRoundedBorder extends TitledBorder {

    private static final long serialVersionUID = 1L;

    public CommonRoundedBorder() {
        this(null);
    }

    public CommonRoundedBorder(String titleKey) {
        super(new LineBorder(Color.GRAY, 1, true), titleKey == null ? "" : LocalizationManager.getText(titleKey));
    }
}
