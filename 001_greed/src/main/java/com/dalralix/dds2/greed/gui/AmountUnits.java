/*
 * Base for a family of trade-amount units. Each instance holds a unit name, a lot size, default
 * and maximum amounts, step and precision, and format patterns, and registers itself with
 * JLocalizableNumberFormatManager when it is constructed. Amounts given in base units become unit
 * values by dividing by the lot and clamping to the limits. The three DecimalFormat fields are
 * built later by localizeFormat, so the formatting calls depend on it having run. valueOf finds an
 * instance by name among the Forex, Gold, Silver, CFD and crypto unit sets, and equality rests on
 * the name alone.
 */
package com.dalralix.dds2.greed.gui;

import com.dalralix.api.instrument.Instrumentarium;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.format.JLocalizableNumberFormatManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public abstract class AmountUnits implements IAmountUnits {

    protected final String key;
    protected final String labelKey;
    protected final String totalLabelKey;
    protected final String name;
    protected final BigDecimal lot;
    protected final BigDecimal defaultAmount;
    protected final BigDecimal defaultMaxAmount;

    protected final BigDecimal amountStepSize;
    protected final BigDecimal amountPrecision;
    protected final String formatPattern;
    protected final String shortFormatPattern;

    /**
     * These stay null until localizeFormat runs; getFormatedAmount and the other formatting
     * methods read them directly or through getters.
     */
    protected DecimalFormat format;
    protected DecimalFormat shortFormat;
    protected DecimalFormat versatileFormat;

    private final String description;
    private final BigDecimal[] defaultAmounts;

    
    public AmountUnits(String name, String key, String labelKey, String totalLabelKey, BigDecimal defaultAmount, BigDecimal defaultMaxAmount, BigDecimal[] defaultAmounts
                        , BigDecimal lot, BigDecimal amountStepSize, BigDecimal amountPrecision, String formatPattern, String shortFormatPattern, String description) {
        this.name = name;
        this.key = key;
        this.labelKey = labelKey;
        this.totalLabelKey = totalLabelKey;
        this.lot = lot;
        this.defaultAmount = defaultAmount;
        this.defaultMaxAmount = defaultMaxAmount;
        this.defaultAmounts = defaultAmounts;
        this.amountStepSize = amountStepSize;
        this.amountPrecision = amountPrecision;
        this.formatPattern = formatPattern;
        this.shortFormatPattern = shortFormatPattern;
        this.description = description;

        // Registers the instance with the format manager; no DecimalFormat is built here, so the
        // format fields stay null until localizeFormat is called.
        JLocalizableNumberFormatManager.add(this);
    }

    /**
     * Searches the unit sets in a fixed order and returns the first instance whose name matches,
     * so a name shared by two sets resolves to the earlier set. A null name gives
     * NullPointerException and an unknown name gives IllegalArgumentException.
     */
    public static IAmountUnits valueOf(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        
        for (ForexUnits forexUnits : ForexUnits.VALUES) {
            if (ObjectUtils.isEqual(name, forexUnits.getName())) {
                return forexUnits;
            }
        }
        for (GoldUnits goldUnits : GoldUnits.VALUES) {
            if (ObjectUtils.isEqual(name, goldUnits.getName())) {
                return goldUnits;
            }
        }
        for (SilverUnits silverUnits : SilverUnits.VALUES) {
            if (ObjectUtils.isEqual(name, silverUnits.getName())) {
                return silverUnits;
            }
        }
        for (CfdUnits cfdUnits : CfdUnits.VALUES) {
            if (ObjectUtils.isEqual(name, cfdUnits.getName())) {
                return cfdUnits;
            }
        }
        for (CryptoUnits cryptoUnits : CryptoUnits.VALUES) {
            if (ObjectUtils.isEqual(name, cryptoUnits.getName())) {
                return cryptoUnits;
            }
        }
        throw new IllegalArgumentException("No enum const IAmountUnits." + name);
    }

    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public String getTitle() {
        return LocalizationManager.getText(key);
    }
     
    @Override
    public String getLabelKey() {
        return labelKey;
    }
    
    @Override
    public String getTotalLabelKey() {
        return totalLabelKey;
    }
 
    @Override
    public BigDecimal getLot() {
        return lot;
    }

    @Override
    public BigDecimal getDefaultAmount() {
        // Converts the base amount to units and clamps it between the min and max limits. For
        // example, defaultAmount 100000 with lot 1000 gives 100, which a max limit of 50 would cut
        // to 50. divide without a rounding context throws ArithmeticException if the quotient has
        // no exact decimal form.
        BigDecimal amount = defaultAmount.divide(lot);
        BigDecimal minAmountLimit = getMinAmountLimit();
        BigDecimal maxAmountLimit = getMaxAmountLimit();
        if (amount.compareTo(minAmountLimit) < 0) {
            amount = minAmountLimit;
        }
        if (amount.compareTo(maxAmountLimit) > 0) {
            amount = maxAmountLimit;
        }
        return amount;
    }

    @Override
    public BigDecimal getDefaultMaxAmount() {
        // Unlike getDefaultAmount, this applies only the upper limit, so a small default max is
        // returned even when it is below the minimum limit.
        BigDecimal defaultMax = defaultMaxAmount.divide(lot);
        BigDecimal maxLimit = getMaxAmountLimit();
        if (defaultMax.compareTo(maxLimit) > 0) {
            defaultMax = maxLimit;
        }
        return defaultMax;
    }

    @Override
    public BigDecimal[] getDefaultAmounts() {
        return defaultAmounts;
    }

    @Override
    public BigDecimal getMaxAmountLimit() {
        // Contest mode swaps in the contest maximum; either maximum is given in base units and
        // divided by lot, like the defaults.
        BigDecimal result = Instrumentarium.MAX_FOREX_TRADE_AMOUNT;
        if (GreedContext.isContest()) {
            result = Instrumentarium.MAX_CONTEST_TRADE_AMOUNT;
        }
        return result.divide(lot);
    }
 
    @Override
    public BigDecimal getAmountStepSize() {
        return amountStepSize;
    }
 
    @Override
    public BigDecimal getAmountPrecision() {
        return amountPrecision;
    }

    @Override
    public BigDecimal getLotAmount(BigDecimal amount) {
        // Uses double arithmetic and the lot truncated by intValue, so the result can carry binary
        // rounding; for example, amount 250000 with lot 1000 gives 250.0.
        double volume = amount.doubleValue();
        volume /= ((double) getLot().intValue());
        return BigDecimal.valueOf(volume);
    }

    @Override
    public DecimalFormat getFormat() {
        return format;
    }

    @Override
    public DecimalFormat getShortFormat() {
        return shortFormat;
    }

    /**
     * Both overloads ignore their arguments and return the fixed description, which extendAmount
     * appends.
     */
    @Override
    public String getDescription(String amount) {
        return description;
    }

    @Override
    public String getDescription(String amount, DecimalFormat format) {
        return description;
    }

    @Override
    public String getFormatedAmount(BigDecimal amount) {
        String formattedAmount = getFormat().format(amount);
        return formattedAmount;
    }

    @Override
    public String getFormatedVersatileAmount(final BigDecimal amount) {
        final String formattedAmount = versatileFormat.format(amount);
        return formattedAmount;
    }

    @Override
    public String getExtendedFormatedAmount(BigDecimal amount) {
        String formattedAmount = getFormatedAmount(amount);
        formattedAmount = extendAmount(formattedAmount);
        return formattedAmount;
    }

    @Override
    public String getExtendedVersatileAmount(final BigDecimal amount) {
        String formattedAmount = getFormatedVersatileAmount(amount);
        formattedAmount = extendAmount(formattedAmount);
        return formattedAmount;
    }

    @Override
    public String getFormatedLotAmount(BigDecimal amount) {
        BigDecimal lotAmount = getLotAmount(amount);
        return getFormatedAmount(lotAmount);
    }

    @Override
    public String getExtendedFormatedLotAmount(BigDecimal amount) {
        String formattedAmount = getFormatedLotAmount(amount);
        formattedAmount = extendAmount(formattedAmount);
        return formattedAmount;
    }
 
    public void localizeFormat() {
        format = JLocalizableNumberFormatManager.getNumberFormat().getDecimalFormatInstance(); 
        format.applyPattern(formatPattern);

        shortFormat = JLocalizableNumberFormatManager.getNumberFormat().getDecimalFormatInstance(); 
        shortFormat.setGroupingUsed(true);
        shortFormat.applyPattern(shortFormatPattern);
        
        versatileFormat = JLocalizableNumberFormatManager.getNumberFormat().getDecimalFormatInstance();
        // No minimum and an unbounded maximum of fraction digits print every digit the value has
        // and none for whole values. For example, 2.50 prints as 2.5 and 3 as 3, with the locale's
        // separators.
        versatileFormat.setMinimumFractionDigits(0);
        versatileFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
        
    }
    
    private String extendAmount(String amount) {
        // Appends a space and the description only when both are non-empty, so "1,000" with
        // description "units" becomes "1,000 units"; otherwise the formatted text is returned as
        // is.
        if (!ObjectUtils.isNullOrEmpty(amount) && !ObjectUtils.isNullOrEmpty(getDescription(amount))) {
            amount = amount + " " + getDescription(amount);
        }
        return amount;
    }

    /**
     * Hashes only name, matching equals, which also requires the exact same runtime class, so two
     * unit subclasses with equal names are still unequal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AmountUnits other = (AmountUnits) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Uses the localized title, so this text changes with the current localization.
        return getClass().getSimpleName() + " (" + getTitle() + ")";
    }
    
}
