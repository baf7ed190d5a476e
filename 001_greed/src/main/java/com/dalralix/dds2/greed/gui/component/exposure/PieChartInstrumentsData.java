/*
 * Models one pie chart slice per instrument, identified and named by the instrument string.
 * getValue gives the base-currency amount that sizes the slice, and getValueToShow gives the raw
 * amount. Setters that change the amounts or the percentage mark the cached popup text as stale.
 * toString rebuilds that text through reinitString only when it is stale. The base currency code
 * is captured once, at construction, from the account statement in GreedContext.
 */
package com.dalralix.dds2.greed.gui.component.exposure;

import com.dalralix.api.JFCurrency;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.model.AccountStatement;
import com.dalralix.ui.components.piechart.IPieChartData;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.format.JLocalizableNumberFormatManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PieChartInstrumentsData implements IPieChartData {

    protected String popupTextKey;
    protected String instrument;

    protected String baseCurrency;

    protected BigDecimal amount;
    protected BigDecimal amountInBaseCurrency;
    protected BigDecimal percentage;
    /**
     * This flag is true whenever the cached string no longer matches the fields. The constructor
     * and every value setter set it.
     */
    protected boolean updateToString;
    protected String string;

    /**
     * This throws if GreedContext holds no account statement or the statement has no last account
     * state.
     */
    public PieChartInstrumentsData(String instrument,
                                   BigDecimal amount,
                                   BigDecimal amountInBaseCurrency) {
        this.instrument = instrument;
        this.amount = amount;
        this.amountInBaseCurrency = amountInBaseCurrency;
        popupTextKey = "exposure.panel.instruments.popup.params";

        AccountStatement accountStatement = (AccountStatement)GreedContext.get(GreedContext.ACCOUNT_STATEMENT);
        baseCurrency = JFCurrency.getInstance(accountStatement.getLastAccountState().getCurrency()).getCurrencyCode();

        updateToString = true;
    }

    public String getID() {
        return instrument;
    }

    public String getName() {
        return instrument;
    }

    /**
     * The slice size uses the base-currency amount, which makes instruments quoted in different
     * currencies comparable.
     */
    public BigDecimal getValue() {
        return amountInBaseCurrency;
    }

    public BigDecimal getValueToShow() {
        return amount;
    }

    public void setPercentage(BigDecimal percentage) {
        this.percentage = percentage;
        updateToString = true;
    }

    public BigDecimal getPercentage() {
        return percentage;
    }

    /**
     * Formatting drops every fraction digit, so 99.5 rounds to 100 under the format's default
     * half-even rounding. The text arguments are instrument, amount, base currency, base amount
     * and percentage. A percentage that was never set is null, and the format refuses it.
     */
    public void reinitString() {
        DecimalFormat format = JLocalizableNumberFormatManager.getNumberFormat().getDecimalFormatInstance();
        format.setMaximumFractionDigits(0);

        string = LocalizationManager.getTextWithArguments(popupTextKey,
                new Object[]{instrument, format.format(amount), baseCurrency, format.format(amountInBaseCurrency), format.format(percentage)});
    }

    /**
     * The cached string is reused until a setter marks it stale. The flag is reset only after
     * reinitString returns.
     */
    public String toString() {
        if (updateToString) {
            reinitString();
            updateToString = false;
        }
        return string;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
        updateToString = true;
    }

    public BigDecimal getAmountInBaseCurrency() {
        return amountInBaseCurrency;
    }

    public void setAmountInBaseCurrency(BigDecimal amountInBaseCurrency) {
        this.amountInBaseCurrency = amountInBaseCurrency;
        updateToString = true;
    }
}
