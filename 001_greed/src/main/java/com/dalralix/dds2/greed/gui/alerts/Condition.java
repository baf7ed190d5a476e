package com.dalralix.dds2.greed.gui.alerts;

import com.dalralix.api.OfferSide;
import com.dalralix.ui.l10n.LocalizationManager;

/**
 * The price side an alert watches and whether it fires below or above its price.
 */
public enum Condition {
    BID_LESS(OfferSide.BID, "<"),
    BID_GREATER(OfferSide.BID, ">"),
    ASK_LESS(OfferSide.ASK, "<"),
    ASK_GREATER(OfferSide.ASK, ">");

    private final OfferSide offerSide;
    private final String localizationParam;

    Condition(OfferSide offerSide, String localizationParam) {
        this.offerSide = offerSide;
        this.localizationParam = localizationParam;
    }

    public OfferSide getOfferSide() {
        return offerSide;
    }

    /** The text key of the condition; it takes the comparison sign as its argument. */
    public String getLocalizationKey() {
        return offerSide == OfferSide.BID ? "alert.condition.bid" : "alert.condition.ask";
    }

    public String getLocalizationParam() {
        return localizationParam;
    }

    /** Shown in the alerter's boxes and table as its text with the sign, such as "Bid <". */
    @Override
    public String toString() {
        return LocalizationManager.getTextWithArguments(getLocalizationKey(), localizationParam);
    }
}
