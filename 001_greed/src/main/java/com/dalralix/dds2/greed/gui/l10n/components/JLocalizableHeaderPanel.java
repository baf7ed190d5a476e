/*
 * Shows a header title looked up from a localization key, optionally formatted with arguments, and
 * looks it up again each time LocalizationManager calls localize on the instances registered in
 * every constructor. A title longer than 20 characters is shortened for display, and the full text
 * goes to the tooltip.
 */
package com.dalralix.dds2.greed.gui.l10n.components;

import com.dalralix.dds2.greed.gui.component.HeaderPanel;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

public class JLocalizableHeaderPanel extends HeaderPanel implements ILocalizable {
    private String titleKey;
    private Object[] params;

    public JLocalizableHeaderPanel(final String titleKey, final boolean centered){
        // The superclass receives the raw key as its first title; the translated text replaces it
        // only when localize runs.
        super(titleKey, centered);
        this.titleKey = titleKey;
        LocalizationManager.addLocalizable(this);
    }
    
    public JLocalizableHeaderPanel(final String titleKey, final boolean centered, final boolean showRowCount){
        super(titleKey, centered, showRowCount);
        this.titleKey = titleKey;
        LocalizationManager.addLocalizable(this);
    }

    public JLocalizableHeaderPanel(final String titleKey, final Object[] params, final boolean centered){
        super(titleKey, centered);
        this.titleKey = titleKey;
        this.params = params;
        LocalizationManager.addLocalizable(this);
    }

    public void localize() {
        String title;

        if (params != null) {
            title = LocalizationManager.getTextWithArguments(titleKey, params);
        } else {
            title = LocalizationManager.getText(titleKey);
        }

        // Keeps the first 14 and last 3 characters around "...", giving exactly 20 characters; a
        // 30-character title shows characters 0-13, "...", then 27-29. Shorter titles clear any
        // tooltip left from a previous language.
        if (title.length() > 20) {
            setToolTipText(title);
            final StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(title.substring(0, 14));
            strBuilder.append("...");
            strBuilder.append(title.substring(title.length() - 3));
            title = strBuilder.toString();
        } else {
            setToolTipText(null);
        }

        setTitle(title);
    }
}
