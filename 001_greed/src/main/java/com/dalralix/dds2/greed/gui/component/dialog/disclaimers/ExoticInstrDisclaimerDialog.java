/*
 * Disclaimer dialog for exotic instruments. It picks one of two link constants as its only message
 * argument, choosing by GreedContext.IS_EU_PLATFORM, and supplies its own title and notification
 * message keys.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;

public class ExoticInstrDisclaimerDialog extends DisclaimerMessageDialog {

    private static final long serialVersionUID = -2603243346998867849L;

    private static final String URL_SWISS = "http://www.broker.example/swiss/english/forex/forex_trading_accounts/link/";
    private static final String URL_EUROPE = "http://www.broker.example/europe/english/forex/forex_trading_accounts/link/";

    ExoticInstrDisclaimerDialog(PlatformDisclaimer disclaimer) {
        // The flag is read each time a dialog is built: true selects URL_EUROPE and false selects
        // URL_SWISS.
        super(disclaimer, new Object[]{GreedContext.IS_EU_PLATFORM ? URL_EUROPE : URL_SWISS}, "disclaimer.instruments.window.title");
    }

    @Override
    protected String getNotificationMessageKey() {
        return "disclaimer.instruments.notif.message";
    }

}
