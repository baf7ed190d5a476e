package com.dalralix.dds2.greed.gui.component;

import com.dalralix.ui.components.textfield.CommonFormattedTextField;

import java.math.BigDecimal;
import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * The text field of a price spinner: it holds a plain decimal price; empty text stands for no price.
 */
public class PriceAmountTextField extends CommonFormattedTextField {
    private static final long serialVersionUID = 1L;

    public PriceAmountTextField() {
        super(new PriceFormatter());
    }

    /** Parses plain decimal text; empty text is no price, anything else throws ParseException. */
    static BigDecimal parse(String text) throws ParseException {
        String trimmed = text == null ? "" : text.trim().replace(',', '.');
        if (trimmed.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(trimmed);
        } catch (NumberFormatException e) {
            throw new ParseException(text, 0);
        }
    }

    private static final class PriceFormatter extends DefaultFormatter {
        private static final long serialVersionUID = 1L;

        PriceFormatter() {
            setCommitsOnValidEdit(false);
            setOverwriteMode(false);
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            return parse(text);
        }

        @Override
        public String valueToString(Object value) {
            return value == null ? "" : ((BigDecimal) value).toPlainString();
        }
    }
}
