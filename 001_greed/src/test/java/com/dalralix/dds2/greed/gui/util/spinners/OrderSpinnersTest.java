/*
 * Checks the typing rules of the amount, slippage and trailing-step spinners. Text goes in key by
 * key through type, and the test reads back the shown text, the validity and the last valid value.
 * Amount spinners for FX in millions take k and m suffixes, keep six decimals, refuse a minus sign
 * and letters, and rescale on a unit change. Slippage allows one decimal and is invalid over ten
 * thousand. Trailing step has a minimum of ten pips, and a lower value set in code throws.
 */
package com.dalralix.dds2.greed.gui.util.spinners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ForexUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;

import java.math.BigDecimal;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.junit.BeforeClass;
import org.junit.Test;

public class OrderSpinnersTest {

    @BeforeClass
    public static void settingsStorage() {
        // the spinners look the storage up when their class loads
        GreedContext.put(GreedContext.SETTINGS_STORAGE, new ClientSettingsStorageImpl());
    }

    /** Types the text key by key into an emptied field; returns what the field shows. */
    private static String type(CommonJSpinner spinner, String text) throws BadLocationException {
        // Inserting one character at a time at the end makes each key pass the field's checks on
        // its own, as it would when typed.
        spinner.getEditor().setText("");
        Document document = spinner.getEditor().getDocument();
        for (char c : text.toCharArray()) {
            document.insertString(document.getLength(), String.valueOf(c), null);
        }
        // Drops any U+202A characters from the shown text before it is compared.
        return spinner.getEditor().getText().replace("\u202a", "");
    }

    private static void assertAmount(String expected, AmountJSpinner spinner) {
        assertTrue(spinner.isValidValue());
        // compareTo rather than equals, so 0.5 and 0.50 count as the same amount.
        assertEquals(0, new BigDecimal(expected).compareTo(spinner.getLastValidValue()));
    }

    @Test
    public void amountTakesThousandAndMillionSuffixesInItsUnit() throws Exception {
        AmountJSpinner millions = AmountJSpinner.getInstance(InstrumentsType.FX_CCY, false);
        assertEquals(ForexUnits.MILLIONS, millions.getAmountUnits());
        assertEquals(0, BigDecimal.ONE.compareTo((BigDecimal) millions.getValue()));

        // In millions, 500k is 500,000 units, which is 0.5, and 2m is 2; the text stays as typed
        // and only the value is converted.
        assertEquals("500k", type(millions, "500k"));
        assertAmount("0.5", millions);
        assertEquals("2m", type(millions, "2m"));
        assertAmount("2", millions);
        assertEquals("0.25", type(millions, "0.25"));
        assertAmount("0.25", millions);

        // Enter commits the typed value
        millions.getEditor().commitEdit();
        // Switching to thousands rescales the committed 0.25 million to 250, and 1.5m then reads
        // as 1500.
        millions.changeLot(ForexUnits.THOUSANDS);
        assertEquals(ForexUnits.THOUSANDS, millions.getAmountUnits());
        assertEquals(0, BigDecimal.valueOf(250).compareTo((BigDecimal) millions.getValue()));
        type(millions, "1.5m");
        assertAmount("1500", millions);
    }

    @Test
    public void amountRefusesWhatItsPatternAndLimitsDoNotAllow() throws Exception {
        AmountJSpinner spinner = AmountJSpinner.getInstance(InstrumentsType.FX_CCY, false);
        // Every letter is refused, so nothing is left in the field.
        assertEquals("", type(spinner, "abc"));
        // The minus sign is refused, so only the 1 remains.
        assertEquals("1", type(spinner, "-1"));
        // six fraction digits for millions: the seventh is refused
        assertEquals("0.123456", type(spinner, "0.1234567"));
        // 100 units is below the smallest amount of 1,000
        type(spinner, "0.0001");
        assertFalse(spinner.isValidValue());
        // The x is refused and the 3 kept, which is a valid amount.
        assertEquals("3", type(spinner, "3x"));
        assertAmount("3", spinner);
        // A negative value set in code is not taken; the value reads 1 afterwards, neither -5 nor
        // the uncommitted typed 3.
        spinner.setValue(BigDecimal.valueOf(-5));
        assertEquals(0, BigDecimal.ONE.compareTo((BigDecimal) spinner.getValue()));
    }

    @Test
    public void slippageTakesZeroToTenThousandPipsWithOneDecimal() throws Exception {
        SlippageJSpinner spinner = new SlippageJSpinner(InstrumentsType.FX_CCY);
        // A new FX slippage spinner starts at 5.0.
        assertEquals(0, BigDecimal.valueOf(5.0).compareTo((BigDecimal) spinner.getValue()));
        assertEquals("9999.5", type(spinner, "9999.5"));
        assertTrue(spinner.isValidValue());
        // A second decimal is refused, so 12.34 shows as 12.3.
        assertEquals("12.3", type(spinner, "12.34"));
        // The sixth digit is refused; 12345 is shown but is over the limit and so invalid.
        assertEquals("12345", type(spinner, "123456"));
        assertFalse(spinner.isValidValue());
        assertEquals("0", type(spinner, "0"));
        assertTrue(spinner.isValidValue());
        spinner.restoreDefaultSlippage(InstrumentsType.FX_CCY);
        assertEquals(0, BigDecimal.valueOf(5.0).compareTo((BigDecimal) spinner.getValue()));
    }

    @Test
    public void trailingStepHasTheDemoAndLiveMinimumOfTenPips() throws Exception {
        // 15 is the value it starts with and the one left after the refused set below.
        TrailingStepJSpinner spinner = new TrailingStepJSpinner(15);
        // 5 is under the ten-pip minimum and invalid, while 10.5 is above it and valid.
        type(spinner, "5");
        assertFalse(spinner.isValidValue());
        type(spinner, "10.5");
        assertTrue(spinner.isValidValue());
        // Only one decimal is kept, so 10.55 shows as 10.5.
        assertEquals("10.5", type(spinner, "10.55"));
        try {
            // Setting a value below the minimum in code throws IllegalArgumentException and leaves
            // the value at 15.
            spinner.setValue(BigDecimal.valueOf(9));
            fail("a value below the minimum is refused");
        } catch (IllegalArgumentException expected) {
            assertEquals(0, BigDecimal.valueOf(15).compareTo((BigDecimal) spinner.getValue()));
        }
    }
}
