/*
 * Supplies the starting settings for a strategy account, picking each value from one of two fixed
 * profiles according to GreedContext.isJapanWL(). The values are the initial deposit, margin call
 * level, leverage, margin-call equity, account currencies, the text labels of the deposit, equity
 * and turnover spinners, and the numeric bounds behind those spinners. The bounds are read from
 * the map keys of newly built Commissions and CommissionsJP objects. They then go through
 * getLimits, which chooses the profile's list and can put 0 at its front. createCommissions
 * returns the commission model for the same profile, and nothing is cached, so every call checks
 * the flag again.
 */
package com.dalralix.dds2.greed.gui.component.strategy;

import com.dalralix.api.ICurrency;
import com.dalralix.api.JFCurrency;
import com.dalralix.api.system.Commissions;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.util.AbstractCurrencyConverter;
import com.dalralix.ui.l10n.LocalizationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AccountSettingsProvider {
    
    /**
     * Starting balance: 1,000,000 when the Japan flag is set, otherwise 50,000. No currency is
     * attached here, though the Japanese profile's only account currency is JPY.
     */
    public static double getInitialDeposit() {
        double initialDeposit = 50000;
        if (GreedContext.isJapanWL()) {
            initialDeposit = 1000000;
        }
        return initialDeposit;
    }
    
    /**
     * Margin call level as a whole number: 100 in the Japanese profile and 200 otherwise.
     */
    public static int getMarginCall() {
        int mc = 200;
        if (GreedContext.isJapanWL()) {
            mc = 100;
        }
        return mc;
    }
    
    /**
     * Leverage multiplier: 25 for the Japanese profile, 100 otherwise.
     */
    public static int getLeverage() {
        int leverage = 100;
        if (GreedContext.isJapanWL()) {
            leverage = 25;
        }
        return leverage;
    }
    
    /**
     * Stays 0 outside the Japanese profile and is 2000 inside it.
     */
    public static double getMarginCallEquity() {
        double mcEquity = 0;
        if (GreedContext.isJapanWL()) {
            mcEquity = 2000;
        }
        return mcEquity;
    }
    
    /**
     * The Japanese profile offers JPY alone; otherwise the major currencies from
     * AbstractCurrencyConverter are copied into an array in the set's iteration order.
     */
    public static ICurrency[] getAccountCurrencies() {
        ICurrency[] currencies;
        
        if (GreedContext.isJapanWL()) {
            currencies = new ICurrency[]{ JFCurrency.getInstance("JPY") };
        } else {
            Set<ICurrency> majors = AbstractCurrencyConverter.getMajors();
            currencies = majors.toArray ( new ICurrency [majors.size()]);
        }
        return currencies;
    }

    /**
     * Ten labels per profile in ascending order: one '<' bucket, then '≥' thresholds. From 1
     * million up, the text comes from localized million/billion keys filled with the comparison
     * sign and the amount, so the wording follows the locale. Japanese labels name JPY; default
     * labels carry no currency.
     */
    public static List<String> getDepositSpinnerLabels() {
        List<String> deposits = new ArrayList<String>();
        if (GreedContext.isJapanWL()) {
            deposits.add("< 500,000 JPY");
            deposits.add("≥ 500,000 JPY");
            deposits.add(LocalizationManager.getTextWithArguments("commissions.million.jpy", "≥", "1"));
            deposits.add(LocalizationManager.getTextWithArguments("commissions.million.jpy", "≥", "2.5"));
            deposits.add(LocalizationManager.getTextWithArguments("commissions.million.jpy", "≥", "5"));
            deposits.add(LocalizationManager.getTextWithArguments("commissions.million.jpy", "≥", "25"));
            deposits.add(LocalizationManager.getTextWithArguments("commissions.million.jpy", "≥", "50"));
            deposits.add(LocalizationManager.getTextWithArguments("commissions.million.jpy", "≥", "100"));
            deposits.add(LocalizationManager.getTextWithArguments("commissions.million.jpy", "≥", "500"));
            deposits.add(LocalizationManager.getTextWithArguments("commissions.billion.jpy", "≥", "1"));
        } else {
            deposits.add("< 5 000");
            deposits.add("≥ 5 000");
            deposits.add("≥ 10 000");
            deposits.add("≥ 25 000");
            deposits.add("≥ 50 000");
            deposits.add("≥ 250 000");
            deposits.add("≥ 500 000");
            deposits.add(LocalizationManager.getTextWithArguments("commissions.million", "≥", "1"));
            deposits.add(LocalizationManager.getTextWithArguments("commissions.million", "≥", "5"));
            deposits.add(LocalizationManager.getTextWithArguments("commissions.million", "≥", "10"));
        }
        return deposits;
    }

    /**
     * Builds the same ten labels as getDepositSpinnerLabels, but as its own list, so a change to
     * one list does not reach the other.
     */
    public static List<String> getEquitySpinnerLabels() {
        List<String> equities = new ArrayList<String>();
        if (GreedContext.isJapanWL()) {
            equities.add("< 500,000 JPY");
            equities.add("≥ 500,000 JPY");
            equities.add(LocalizationManager.getTextWithArguments("commissions.million.jpy", "≥", "1"));
            equities.add(LocalizationManager.getTextWithArguments("commissions.million.jpy", "≥", "2.5"));
            equities.add(LocalizationManager.getTextWithArguments("commissions.million.jpy", "≥", "5"));
            equities.add(LocalizationManager.getTextWithArguments("commissions.million.jpy", "≥", "25"));
            equities.add(LocalizationManager.getTextWithArguments("commissions.million.jpy", "≥", "50"));
            equities.add(LocalizationManager.getTextWithArguments("commissions.million.jpy", "≥", "100"));
            equities.add(LocalizationManager.getTextWithArguments("commissions.million.jpy", "≥", "500"));
            equities.add(LocalizationManager.getTextWithArguments("commissions.billion.jpy", "≥", "1"));
        } else {
            equities.add("< 5 000");
            equities.add("≥ 5 000");
            equities.add("≥ 10 000");
            equities.add("≥ 25 000");
            equities.add("≥ 50 000");
            equities.add("≥ 250 000");
            equities.add("≥ 500 000");
            equities.add(LocalizationManager.getTextWithArguments("commissions.million", "≥", "1"));
            equities.add(LocalizationManager.getTextWithArguments("commissions.million", "≥", "5"));
            equities.add(LocalizationManager.getTextWithArguments("commissions.million", "≥", "10"));
        }
        return equities;
    }

    /**
     * Unlike the other two label lists, turnover differs by profile in shape. The Japanese list
     * has ten entries starting with a '<' 500 million JPY bucket, while the default list has nine,
     * all '≥', starting at 5 million. This lines up with getTurnoverLimits, which prepends 0 only
     * to the Japanese bounds.
     */
    public static List<String> getTurnoverSpinnerLabels() {
        List<String> turnover = new ArrayList<String>();
        if (GreedContext.isJapanWL()) {
            turnover.add(LocalizationManager.getTextWithArguments("commissions.million.jpy", "<", "500"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.million.jpy", "≥", "500"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.billion.jpy", "≥", "1"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.billion.jpy", "≥", "2.5"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.billion.jpy", "≥", "5"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.billion.jpy", "≥", "25"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.billion.jpy", "≥", "50"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.billion.jpy", "≥", "100"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.billion.jpy", "≥", "200"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.billion.jpy", "≥", "400"));
        } else {
            turnover.add(LocalizationManager.getTextWithArguments("commissions.million", "≥", "5"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.million", "≥", "10"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.million", "≥", "25"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.million", "≥", "50"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.million", "≥", "250"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.million", "≥", "500"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.billion", "≥", "1"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.billion", "≥", "2"));
            turnover.add(LocalizationManager.getTextWithArguments("commissions.billion", "≥", "4"));
        }
        return turnover;
    }
    
    /**
     * Both commission models are built even though only one profile's keys survive getLimits. The
     * key sets are copied into new ArrayLists because getLimits inserts into the list it picks.
     */
    public static Double[] getDepositLimits() {
        List<Double> defaultDepositLimitsList = new ArrayList<Double> (new Commissions(false).getDepositLimits().keySet());
        List<Double> japaneseDepositLimitsList = new ArrayList<Double> (new CommissionsJP().getDepositLimits().keySet());
        
        Double[] depositLimits = getLimits(defaultDepositLimitsList, japaneseDepositLimitsList, true);
        return depositLimits;
    }
    
    /**
     * Equity bounds come from each model's equity-limit keys, with 0 put in front of the chosen
     * list just as for deposits.
     */
    public static Double[] getEquityLimits() {
        List<Double> defaultEquityLimitsList = new ArrayList<Double> (new Commissions(false).getEquityLimits().keySet());
        List<Double> japaneseEquityLimitsList = new ArrayList<Double> (new CommissionsJP().getEquityLimits().keySet());
        
        Double[] equityLimits = getLimits(defaultEquityLimitsList, japaneseEquityLimitsList, true);
        return equityLimits;
    }
    
    public static Double[] getTurnoverLimits() {
        List<Double> defaultTurnoverLimitsList = new ArrayList<Double> (new Commissions(false).getTurnoverLimits().keySet());
        List<Double> japaneseTurnoverLimitsList  = new ArrayList<Double> (new CommissionsJP().getTurnoverLimits().keySet());
        // Only the Japanese turnover list gets a leading 0, added here rather than through
        // getLimits, which is why addFirst is false below. The default turnover bounds therefore
        // start at their first key.
        japaneseTurnoverLimitsList.add(0, 0d);
        
        Double[] turnoverLimits = getLimits(defaultTurnoverLimitsList, japaneseTurnoverLimitsList, false);
        return turnoverLimits;
    }
    
    /**
     * Outside Japan the model is built with guaranteeDeposit false, the same as
     * createCommissions(false).
     */
    public static Commissions createCommissions() {
        if (GreedContext.isJapanWL()) {
            return new CommissionsJP();
        } else {
            return new Commissions(false);
        }
    }
    
    /**
     * guaranteeDeposit reaches only the default Commissions; the Japanese profile ignores it.
     */
    public static Commissions createCommissions(boolean guaranteeDeposit) {
        if (GreedContext.isJapanWL()) {
            return new CommissionsJP();
        } else {
            return new Commissions(guaranteeDeposit);
        }
    }
    
    /**
     * Picks the current profile's list and, when addFirst is set, inserts 0 at index 0 of that
     * same list, so the caller's list is changed. For example, [5000, 10000] becomes [0, 5000,
     * 10000]; the other list is left untouched.
     */
    private static Double[] getLimits(List<Double> defaultLimits, List<Double> japaneseLimits, boolean addFirst) {
        List<Double> limitsList;
        if (GreedContext.isJapanWL()) {
            limitsList = japaneseLimits;
        } else {
            limitsList = defaultLimits;
        }
        
        if (addFirst) {
            limitsList.add(0, 0d);
        }
        Double[] limits = limitsList.toArray(new Double[limitsList.size()]);
        return limits;
    }
}
