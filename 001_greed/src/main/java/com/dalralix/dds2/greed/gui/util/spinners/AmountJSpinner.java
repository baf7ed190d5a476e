/*
 * Provides a Swing spinner for trade amounts whose value, bounds, step and precision come from
 * LotAmountChanger for an instrument type and its amount units. All values are held in the lot of
 * the current amount units. Each instance registers with LotAmountChanger, so changeLot can
 * rescale the current value when units change, while changeSelectedInstrument reloads every limit
 * for a new instrument type. Typed text passes through AmountDocument, which accepts only a number
 * with an optional k or m suffix, reformats it and prefixes U+202A. AmountTextFieldFormatter
 * strips that mark, parses the number, scales it by the suffix and rejects values the model would
 * round.
 */
package com.dalralix.dds2.greed.gui.util.spinners;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ForexUnits;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.orders.validation.ErrorMessageDialog;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChangable;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;
import com.dalralix.ui.components.IBorderCreator;
import com.dalralix.ui.components.spinner.PrecisionDocument;
import com.dalralix.ui.components.textfield.CommonFormattedTextField;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.format.JLocalizableNumberFormatManager;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmountJSpinner extends CommonJSpinner implements LotAmountChangable {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(AmountJSpinner.class);

    /**
     * Settings storage fetched once from GreedContext and shared by every instance; it supplies
     * the saved amount units and the maximum amount per instrument type.
     */
    private static ClientSettingsStorage storage = (ClientSettingsStorage)GreedContext.get("settingsStorage");

    /**
     * When true, no focus listener is added to the editor, checkBorder does nothing and the
     * tooltip is placed below the parent instead.
     */
    private final boolean wrapped;

    /**
     * Current type and units; changeSelectedInstrument and changeLot replace them, and the units'
     * lot is the scale the spinner value is expressed in.
     */
    protected InstrumentsType instrumentsType;

    protected IAmountUnits amountUnits;

    /**
     * After an instrument change this component is told to changeLot, but only if it implements
     * LotAmountChangable.
     */
    private JComponent container;

    /**
     * Both suffixes are matched case-insensitively and are spliced into regex character classes in
     * AmountDocument.
     */
    private static final String MILLIONS = "m";

    private static final String THOUSANDS = "k";

    /**
     * Resolves the type from the instrument, then builds the spinner with the units saved in
     * storage for that type.
     */
    public static AmountJSpinner getInstance(Instrument instrument, boolean wrapped) {
        InstrumentsType type = InstrumentsType.getType(instrument);
        return getInstance(type, wrapped);
    }

    /** The spinner for the instrument, whose type the caller already knows. */
    public static AmountJSpinner getInstance(Instrument instrument, InstrumentsType instrumentsType, boolean wrapped) {
        return getInstance(instrumentsType, wrapped);
    }

    /**
     * Starts from the amount unit the user last saved for this type rather than a fixed default.
     */
    public static AmountJSpinner getInstance(InstrumentsType instrumentsType, boolean wrapped) {
        IAmountUnits amountUnits = storage.restoreAmountUnit(instrumentsType);
        return new AmountJSpinner(instrumentsType, amountUnits, wrapped);
    }

    protected AmountJSpinner(InstrumentsType instrumentsType, IAmountUnits amountUnits, boolean wrapped) {
        // Initial value, minimum, maximum, step and precision are all derived from the same units,
        // so the model's range matches the lot the value is shown in.
        super(LotAmountChanger.getAmountValue(instrumentsType, amountUnits).doubleValue(), LotAmountChanger
                .getMinTradableAmount(amountUnits).doubleValue(), LotAmountChanger.getMaxTradableAmount(amountUnits)
                .doubleValue(), LotAmountChanger.getAmountStepSize(amountUnits).doubleValue(),
                LotAmountChanger.getAmountPrecision(amountUnits).intValue(), false, true);
        this.instrumentsType = instrumentsType;
        this.amountUnits = amountUnits;
        this.wrapped = wrapped;
        // Registration lets LotAmountChanger call changeLot on this spinner when the lot setting
        // changes.
        LotAmountChanger.addChangable(this);
        // Goes through the overridden setValue, so a value the model rejects falls back to the
        // default amount.
        setValue(LotAmountChanger.getAmountValue(instrumentsType, amountUnits));
    }

    @Override
    protected void enableFocusListener() {
        if (!wrapped) {
            this.getEditor().addFocusListener(createFocusListener());
        }
    }

    @Override
    public boolean validateEditor() {
        // Validation with and without focus is the same check, isValidValue.
        return this.isValidValue();
    }

    public boolean validateFocusedEditor() {
        return this.isValidValue();
    }

    @Override
    protected void checkBorder() {
        if (wrapped) {
            return;
        }
        super.checkBorder();
    }

    @Override
    public void setValue(Object value) {
        // Any exception from the model is logged by message only, and the default amount for the
        // current type and units is set instead.
        try {
            spinner.setValue(value);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            spinner.setValue(LotAmountChanger.getAmountValue(instrumentsType, amountUnits));
        }
    }

    @Override
    public void changeLot() {
        // Looks up the units currently selected for this type and rescales to them.
        IAmountUnits amountUnits = LotAmountChanger.getAmountUnits(instrumentsType);
        changeLot(amountUnits);
    }

    public void changeSelectedInstrument(Instrument selectedInstrument) {
        // Unlike changeLot, an instrument change resets the value to the type's default instead of
        // converting the old amount.
        instrumentsType = InstrumentsType.getType(selectedInstrument);
        amountUnits = LotAmountChanger.getAmountUnits(instrumentsType);
        BigDecimal minValue = LotAmountChanger.getMinTradableAmount(amountUnits);
        BigDecimal maxValue = LotAmountChanger.getMaxTradableAmount(amountUnits);
        BigDecimal stepSize = LotAmountChanger.getAmountStepSize(amountUnits);
        BigDecimal precision = LotAmountChanger.getAmountPrecision(amountUnits);
        BigDecimal newValue = LotAmountChanger.getAmountValue(instrumentsType, amountUnits);
        // compare returns -1 only when newValue is below the minimum, so the value is raised to
        // the minimum; it is not capped at the maximum here.
        if (ObjectUtils.compare(newValue, minValue) == -1) {
            newValue = minValue;
        }
        updateModel(newValue, minValue, maxValue, stepSize, precision.intValue());

        // Lets the enclosing component refresh its own lot display after the model has been
        // rebuilt.
        if (container != null && container instanceof LotAmountChangable) {
            ((LotAmountChangable)LotAmountChangable.class.cast(container)).changeLot();
        }
    }

    public void changeLot(IAmountUnits newAmountUnits) {
        // Does nothing when the units are equal; otherwise the current value is converted from the
        // old lot to the new one before the units field is replaced, because the conversion needs
        // the old lot.
        if (!com.dalralix.dds2.greed.util.ObjectUtils.isEqual(amountUnits, newAmountUnits)) {
            BigDecimal newValue =
                    LotAmountChanger.calculateAmountForDifferentLot((BigDecimal)getValue(), amountUnits.getLot(),
                            newAmountUnits.getLot());
            amountUnits = newAmountUnits;
            BigDecimal minValue = LotAmountChanger.getMinTradableAmount(newAmountUnits);
            BigDecimal maxValue = LotAmountChanger.getMaxTradableAmount(newAmountUnits);
            BigDecimal stepSize = LotAmountChanger.getAmountStepSize(newAmountUnits);
            BigDecimal precision = LotAmountChanger.getAmountPrecision(newAmountUnits);
            if (ObjectUtils.compare(newValue, minValue) == -1) {
                newValue = minValue;
            }
            updateModel(newValue, minValue, maxValue, stepSize, precision.intValue());
        }
    }

    /**
     * The method converts spinner's value to millions for specified instrument.
     *
     * @param instrument
     *         the instrument.
     *
     * @return amount in millions.
     */
    public BigDecimal getAmountValueInMillions(Instrument instrument) {
        // Uses the units saved in storage for the given instrument, not this spinner's current
        // units, as the lot to convert from.
        InstrumentsType type = InstrumentsType.getType(instrument);
        IAmountUnits unit = storage.restoreAmountUnit(type);
        BigDecimal lotFrom = unit.getLot();
        return LotAmountChanger.calculateAmountForDifferentLot((BigDecimal)getValue(), lotFrom,
                GuiUtilsAndConstants.ONE_MILLION);
    }

    public void validateMaxAmount(ActionListener actionListener) {
        BigDecimal value = (BigDecimal)getValue();
        // compareTo returns 1 only when the value exceeds the stored maximum; a disabled spinner
        // never shows the dialog.
        BigDecimal maxVal = storage.restoreMaxAmount(instrumentsType);
        if (value.compareTo(maxVal) == 1 && isEnabled()) {
            // Both the entered and the maximum amount are converted to a lot of ONE and stripped
            // of trailing zeros for the message, so 1.50 is shown as 1.5.
            BigDecimal lotFrom = amountUnits.getLot();
            new ErrorMessageDialog(this, LocalizationManager
                    .getTextWithArgumentKeys(
                            "validation.max.amount.reached",
                            new Object[]{LotAmountChanger.calculateAmountForDifferentLot(
                                    value, lotFrom,
                                    GuiUtilsAndConstants.ONE).stripTrailingZeros()
                                    .toPlainString()}),
                    LocalizationManager.getTextWithArgumentKeys(
                            "validation.max.amount.limit.exceeded",
                            new Object[]{LotAmountChanger.calculateAmountForDifferentLot(
                                    maxVal, lotFrom,
                                    GuiUtilsAndConstants.ONE).stripTrailingZeros()
                                    .toPlainString()}),
                    actionListener);
        } else {
            // Within the limit, or when disabled, the listener runs at once with a null event;
            // otherwise it is handed to ErrorMessageDialog.
            actionListener.actionPerformed(null);
        }
    }

    public IAmountUnits getAmountUnits() {
        return amountUnits;
    }

    public void setContainer(JComponent container) {
        this.container = container;
    }

    private BigDecimal convertEditorText(String text) throws ParseException {
        // AmountDocument prefixes U+202A, the left-to-right embedding mark, to every formatted
        // text, so it is removed before parsing.
        if(text.startsWith("\u202a")){
            text = text.substring(1);
        }
        BigDecimal value = BigDecimal.ZERO;
        if (text != null) {
            value = (BigDecimal)decimalFormat.parse(text);
            BigDecimal multiplicand = BigDecimal.ONE;
            if (amountUnits != null) {
                BigDecimal lot = amountUnits.getLot();
                // The multiplier is the suffix's lot divided by the current lot; if the thousands
                // lot is 1000 and the current lot is 1,000,000, it is 0.001, so the number read
                // from "250k" becomes 250 × 0.001 = 0.25.
                if (org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(text, THOUSANDS)) {
                    multiplicand = ForexUnits.THOUSANDS.getLot().divide(lot);
                } else if (org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(text, MILLIONS)) {
                    multiplicand = ForexUnits.MILLIONS.getLot().divide(lot);
                }
            }
            // Multiplies only when a suffix changed the factor from one.
            if (com.dalralix.dds2.greed.util.ObjectUtils.compare(BigDecimal.ONE, multiplicand) != 0) {
                value = value.multiply(multiplicand);
            }
        }
        return value;
    }

    protected class AmountTextFieldFormatter extends CommonJSpinner.CommonTextFieldFormatter {

        private static final long serialVersionUID = 2668753476104153060L;

        public AmountTextFieldFormatter(final CommonJSpinnerModel aModel) {
            super(aModel);
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            // Clears the always-show-separator flag that insertString may have set while typing,
            // so values formatted from the model do not end with a bare separator.
            if (decimalFormat != null) {
                decimalFormat.setDecimalSeparatorAlwaysShown(false);
            }
            return super.valueToString(value);
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            try {
                // Null, empty or mark-only text maps to a null value.
                if (text == null || text.equals("") || text.equals("\u202a")) {
                    return null;
                }
                BigDecimal value = convertEditorText(text);
                // If rounding by the model changes the parsed value, the text is rejected as a
                // ParseException instead of being silently rounded.
                if (model.round(value).compareTo(value) != 0) {
                    throw new ParseException("Incorrect value", 0);
                }
                return value;
            } catch (IllegalArgumentException e) {
                throw new ParseException(e.getMessage(), 0);
            }
        }

    }

    protected class AmountDocument extends PrecisionDocument {

        private static final long serialVersionUID = 2520031339062724364L;

        /**
         * pattern is rebuilt by localizePattern for the current precision and separators;
         * suffixPattern stays fixed as optional whitespace followed by one k or m.
         */
        protected Pattern pattern;

        protected Pattern suffixPattern;

        /**
         * The text field whose current text is read to build each candidate input.
         */
        protected JFormattedTextField originator;

        public AmountDocument(JFormattedTextField originator, int precision) {
            super(precision);
            this.originator = originator;
            this.suffixPattern = Pattern.compile("\\s*[" + THOUSANDS + MILLIONS + "]{1}", Pattern.CASE_INSENSITIVE);
        }

        @Override
        public void setPrecision(int aPrecision) {
            // The pattern is built on the first call, even at an unchanged precision, and rebuilt
            // only when the precision changes after that.
            if (precision != aPrecision || pattern == null) {
                this.precision = aPrecision;
                localizePattern();
            }
        }

        private void localizePattern() {
            String decimalSeparatorPattern = JLocalizableNumberFormatManager.getDecimalSeparatorPattern();
            String groupSeparatorPattern = JLocalizableNumberFormatManager.getGroupingSeparatorsPattern();
            // Accepts an optional plus, digits and group separators, an optional decimal separator
            // with up to precision digits, then optional whitespace and one suffix; with precision
            // 2, a comma group separator and a point decimal separator, "1,250.5k" matches and
            // "1.234" does not.
            String regex =
                    new StringBuilder().append("\\+?[\\d").append(groupSeparatorPattern).append("]*(")
                            .append(decimalSeparatorPattern)
                            .append("{1}\\d{0,").append(precision).append("})?\\s*[").append(THOUSANDS).append(MILLIONS).append("]?").toString();
            LOGGER.debug("Pattern regex: " + regex);
            this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        }

        /**
         * Accepts an insertion only if the whole resulting text matches the pattern, parses and
         * stays within the precision; the text is then reformatted and replaces the document,
         * otherwise the input is discarded with a beep.
         */
        @SuppressWarnings("null")
        @Override
        public void insertString(int index, String string, AttributeSet attributeSet) throws BadLocationException {
            if (decimalFormat != null && string != null) {
                if (amountUnits != null) {
                    // The precision comes from the current units on each insertion, so it follows
                    // lot changes made after construction.
                    int precision = amountUnits.getAmountPrecision().intValue();
                    decimalFormat.setMaximumFractionDigits(precision);
                    setPrecision(precision);
                }
                String text = originator.getText();
                // The mark is skipped and the index moved left by one, so the index points into
                // the stripped text.
                if(text.startsWith("\u202a")){
                    text = text.substring(1);
                    if(index>0){
                        index--;
                    }
                }
                String origTemp = text.substring(0, index) + string + text.substring(index);
                Matcher matcher = pattern.matcher(origTemp);
                if (matcher.matches()) {
                    char decimalSeparator =
                            JLocalizableNumberFormatManager.getNumberFormat().getDecimalFormatSymbolsInstance()
                                    .getDecimalSeparator();
                    // The separator stays visible only if it was typed and fractions are allowed,
                    // so "12." is not collapsed to "12" while typing.
                    decimalFormat.setDecimalSeparatorAlwaysShown(origTemp.indexOf(decimalSeparator) >= 0 && decimalFormat.getMaximumFractionDigits() > 0);
                    try {
                        BigDecimal amount = BigDecimal.class.cast(decimalFormat.parse(origTemp));
                        // More fraction digits than the precision allows falls through to the
                        // beep.
                        if (amount.scale() <= this.precision) {
                            // the scale of the typed amount becomes the minimum fraction digits, so zeros typed
                            // after the decimal separator stay visible in the formatted text
                            decimalFormat.setMinimumFractionDigits(amount.scale());
                            String temp = decimalFormat.format(amount);
                            if(amountUnits != null && (StringUtils.endsWithIgnoreCase(origTemp, THOUSANDS) || StringUtils.endsWithIgnoreCase(origTemp, MILLIONS))){
                                Matcher suffixMatcher = suffixPattern.matcher(origTemp);
                                if(suffixMatcher.find()){
                                    // groupCount() is zero for suffixPattern, so group(0), the
                                    // whole match with any leading spaces, is appended.
                                    String suffix = suffixMatcher.group(suffixMatcher.groupCount());
                                    if(!com.dalralix.dds2.greed.util.ObjectUtils.isNullOrEmpty(suffix)){
                                        temp = temp + suffix;
                                    }
                                }
                            }
                            temp = "\u202a"+temp;
                            // Uses the superclass methods so the replacement text does not pass
                            // through this validating override again.
                            super.remove(0, getLength());
                            super.insertString(0, temp, attributeSet);
                            int caretPosition = index + temp.length() - text.length();
                            if (caretPosition >= 0 && caretPosition <= getLength()) {
                                originator.setCaretPosition(caretPosition);
                            }
                            return;
                        }
                    } catch (ParseException e) {
                    }
                }
                // Reached when the text does not match, cannot be parsed or has too many fraction
                // digits.
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }

    @Override
    protected JFormattedTextField createTextField(CommonJSpinnerModel model, int precision) {
        // The formatter converts between text and value, while the field's document comes from
        // createDocument, so the two handle input together.
        AmountTextFieldFormatter amountTextFieldFormatter = new AmountTextFieldFormatter(model);

        CommonFormattedTextField formattedTextField = new CommonFormattedTextField(amountTextFieldFormatter) {
                private static final long serialVersionUID = -7268393699066020175L;

                // Routes document creation through createDocument, so this field always edits an
                // AmountDocument.
                protected Document createDefaultModel() {
                    return createDocument(this, precision);
                }

                // The returned adapter overrides no methods, so focus events through this listener
                // do nothing.
                protected FocusAdapter createFocusListener() {
                    return new FocusAdapter() {
                    };
                }

            };

        // The editor has no border of its own inside the spinner.
        formattedTextField.setCustomBorderCreator(new IBorderCreator() {
            public Border createBorder() {
                return BorderFactory.createEmptyBorder();
            }
        });
        
        formattedTextField.setLafPropertyBackground("CommonSpinner.background");

        return formattedTextField;
    }

    @Override
    protected Document createDocument(JFormattedTextField originator, int precision) {
        return new AmountDocument(originator, precision);
    }

    @Override
    protected Rectangle calculateToolTipBounds() {
        if (!wrapped) {
            return super.calculateToolTipBounds();
        }
        // In this spinner's coordinates, x = -getX() lines the tooltip up with the parent's left
        // edge, and it spans the parent's width at a y offset of one parent height.
        Point p = new Point(-this.getX(), 0);
        Dimension size = this.getParent().getSize();
        return new Rectangle(p.x, size.height, size.width, size.height);
    }

    @Override
    public void localizeFormat() {
        super.localizeFormat();
        // Grouping is switched on after the base localization, and the input pattern is rebuilt
        // for the new separators; the cast holds because createTextField builds the document
        // through createDocument.
        decimalFormat.setGroupingUsed(true);
        ((AmountDocument)this.getEditor().getDocument()).localizePattern();
    }
}
