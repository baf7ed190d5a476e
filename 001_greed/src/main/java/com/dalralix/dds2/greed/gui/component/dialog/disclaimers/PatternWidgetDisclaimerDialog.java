package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;
import com.dalralix.ui.l10n.LocalizationManager;

public class PatternWidgetDisclaimerDialog extends DisclaimerMessageDialog {

    private static final long serialVersionUID = 7828882692531305208L;

    PatternWidgetDisclaimerDialog(PlatformDisclaimer disclaimer) {
        // When isDalralixPlatform() is true, both parameters are localized texts. Otherwise both
        // are the platform short name. Both cases fill two placeholders.
        super(disclaimer, GreedContext.isDalralixPlatform() ? new Object[]{LocalizationManager.getText("disclaimer.pwidget.message.param1"), LocalizationManager.getText("disclaimer.pwidget.message.param2")} : new Object[]{GuiUtilsAndConstants.LABEL_SHORT_NAME, GuiUtilsAndConstants.LABEL_SHORT_NAME}, "disclaimer.pwidget.window.title");
    }

    @Override
    protected String getNotificationMessageKey() {
        return "disclaimer.pwidget.notif.message";
    }
}
