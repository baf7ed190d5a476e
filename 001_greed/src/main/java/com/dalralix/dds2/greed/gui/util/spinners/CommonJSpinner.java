package com.dalralix.dds2.greed.gui.util.spinners;

import com.dalralix.ui.components.spinner.CommonDocument;
import com.dalralix.ui.components.spinner.PrecisionDocument;
import com.dalralix.ui.components.textfield.CommonFormattedTextField;
import com.dalralix.ui.l10n.format.INumberFormatLocalizable;
import com.dalralix.ui.l10n.format.JLocalizableNumberFormatManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.regex.Pattern;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.Document;

/**
 * A number spinner of the order screens: a JSpinner over BigDecimal values whose text field takes
 * only what its document pattern allows, marks a value it cannot take, and keeps the last valid
 * value.
 */
public class CommonJSpinner extends JPanel implements INumberFormatLocalizable {

    private static final long serialVersionUID = 1L;

    private static final Color INVALID_BACKGROUND = new Color(0xff, 0xcc, 0xcc);

    protected final JSpinner spinner;
    protected final CommonJSpinnerModel model;
    protected DecimalFormat decimalFormat;

    private final JFormattedTextField editor;
    private final boolean negativeAllowed;
    private final boolean focusListenerWanted;
    private boolean focusListenerEnabled;
    private Color validBackground;
    private BigDecimal lastValidValue;

    /** A spinner from 0 to max. */
    public CommonJSpinner(double value, double max, double step, int precision, boolean negativeAllowed) {
        this(value, 0d, max, step, precision, negativeAllowed, false);
    }

    /**
     * @param focusListener whether the text is committed, or put back to the last valid value, when
     *        the field loses the focus (see enableFocusListener)
     */
    public CommonJSpinner(double value, double min, double max, double step, int precision, boolean negativeAllowed,
        boolean focusListener) {
        super(new BorderLayout());
        this.negativeAllowed = negativeAllowed;
        this.focusListenerWanted = focusListener;
        decimalFormat = createDecimalFormat(precision);
        model = new CommonJSpinnerModel(BigDecimal.valueOf(value), BigDecimal.valueOf(min), BigDecimal.valueOf(max),
            BigDecimal.valueOf(step), precision);
        spinner = new JSpinner(model);
        editor = createTextField(model, precision);
        editor.setValue(model.getValue());
        validBackground = editor.getBackground();
        spinner.setEditor(editor);
        spinner.addChangeListener(e -> {
            if (!model.getValue().equals(editor.getValue())) {
                editor.setValue(model.getValue());
            }
        });
        editor.addPropertyChangeListener("value", e -> {
            Object newValue = e.getNewValue();
            if (newValue instanceof BigDecimal && model.isInBounds((BigDecimal) newValue)) {
                model.setValue(newValue);
            }
        });
        editor.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                checkBorder();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkBorder();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                checkBorder();
            }
        });
        lastValidValue = (BigDecimal) model.getValue();
        add(spinner, BorderLayout.CENTER);
        JLocalizableNumberFormatManager.add(this);
    }

    private DecimalFormat createDecimalFormat(int precision) {
        DecimalFormat format = JLocalizableNumberFormatManager.getNumberFormat().getDecimalFormatInstance();
        format.setParseBigDecimal(true);
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(precision);
        return format;
    }

    /** The text field the value is typed in. */
    public JFormattedTextField getEditor() {
        return editor;
    }

    public void setHorizontalAlignment(int alignment) {
        editor.setHorizontalAlignment(alignment);
    }

    public Object getValue() {
        return spinner.getValue();
    }

    public void setValue(Object value) {
        spinner.setValue(value);
    }

    public void addChangeListener(ChangeListener listener) {
        spinner.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        spinner.removeChangeListener(listener);
    }

    /** The value of the text now typed; null when the spinner cannot take it. */
    private BigDecimal parseEditorText() {
        try {
            Object value = editor.getFormatter().stringToValue(editor.getText());
            if (value instanceof BigDecimal && model.isInBounds((BigDecimal) value)) {
                return (BigDecimal) value;
            }
        } catch (ParseException e) {
            // not a value
        }
        return null;
    }

    /** Whether the typed text is a value that the spinner takes. */
    public boolean isValidValue() {
        BigDecimal value = parseEditorText();
        if (value != null) {
            lastValidValue = value;
        }
        return value != null;
    }

    public BigDecimal getLastValidValue() {
        isValidValue();
        return lastValidValue;
    }

    public boolean validateEditor() {
        return isValidValue();
    }

    /** Marks the field when its text is not a value that the spinner takes. */
    protected void checkBorder() {
        if (validateEditor()) {
            editor.setBackground(validBackground);
        } else {
            Color invalid = UIManager.getColor("CommonSpinner.invalidContentBackground");
            editor.setBackground(invalid == null ? INVALID_BACKGROUND : invalid);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (focusListenerWanted && !focusListenerEnabled) {
            focusListenerEnabled = true;
            enableFocusListener();
        }
    }

    /** Added once the spinner is shown, when the constructor asked for it. */
    protected void enableFocusListener() {
        editor.addFocusListener(createFocusListener());
    }

    /** On focus loss, a valid text is committed; otherwise the last valid value comes back. */
    protected FocusAdapter createFocusListener() {
        return new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                BigDecimal value = parseEditorText();
                setValue(value != null ? value : lastValidValue);
                editor.setValue(model.getValue());
                checkBorder();
            }
        };
    }

    /** Where the tooltip of the spinner shows: right below it. */
    protected Rectangle calculateToolTipBounds() {
        return new Rectangle(0, getHeight(), getWidth(), getHeight());
    }

    @Override
    public Point getToolTipLocation(MouseEvent event) {
        return calculateToolTipBounds().getLocation();
    }

    /** New bounds, step and precision, and the value. */
    protected void updateModel(BigDecimal value, BigDecimal min, BigDecimal max, BigDecimal stepSize, int precision) {
        model.update(value, min, max, stepSize, precision);
        setPrecision(BigDecimal.valueOf(precision));
        editor.setValue(model.getValue());
        lastValidValue = (BigDecimal) model.getValue();
    }

    /** The number of fraction digits the spinner takes. */
    public void setPrecision(BigDecimal precision) {
        int digits = precision.intValue();
        model.setPrecision(digits);
        decimalFormat.setMaximumFractionDigits(digits);
        Document document = editor.getDocument();
        if (document instanceof PrecisionDocument) {
            ((PrecisionDocument) document).setPrecision(digits);
        }
    }

    /** Rebuilds the number format after a change of the chosen number format. */
    @Override
    public void localizeFormat() {
        decimalFormat = createDecimalFormat(model.getPrecision());
        if (editor != null) {
            editor.setValue(model.getValue());
        }
    }

    protected JFormattedTextField createTextField(CommonJSpinnerModel aModel, final int precision) {
        return new CommonFormattedTextField(new CommonTextFieldFormatter(aModel)) {
            private static final long serialVersionUID = 1L;

            @Override
            protected Document createDefaultModel() {
                return createDocument(this, precision);
            }
        };
    }

    /** A document that takes digits, one decimal separator and up to precision fraction digits. */
    protected Document createDocument(JFormattedTextField originator, int precision) {
        return new CommonDocument(originator, precision) {
            private static final long serialVersionUID = 1L;

            @Override
            public void setPrecision(int aPrecision) {
                this.precision = aPrecision;
                String regex = (negativeAllowed ? "-?" : "") + "\\d*";
                if (aPrecision > 0) {
                    regex += "(" + JLocalizableNumberFormatManager.getDecimalSeparatorPattern() + "\\d{0," + aPrecision + "})?";
                }
                setPattern(Pattern.compile(regex));
            }
        };
    }

    /** Turns the text into a BigDecimal with the spinner's number format, and back. */
    protected class CommonTextFieldFormatter extends DefaultFormatter {

        private static final long serialVersionUID = 1L;

        protected final CommonJSpinnerModel model;

        public CommonTextFieldFormatter(CommonJSpinnerModel aModel) {
            this.model = aModel;
            setOverwriteMode(false);
            setValueClass(BigDecimal.class);
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            return value == null ? "" : decimalFormat.format(value);
        }

        /** Refuses text that is not all one number, or that has more fraction digits than allowed. */
        @Override
        public Object stringToValue(String text) throws ParseException {
            if (text == null || text.trim().isEmpty()) {
                return null;
            }
            ParsePosition position = new ParsePosition(0);
            Object parsed = decimalFormat.parse(text.trim(), position);
            if (parsed == null || position.getIndex() != text.trim().length()) {
                throw new ParseException("Not a number: " + text, position.getErrorIndex());
            }
            BigDecimal value = (BigDecimal) parsed;
            if (model.round(value).compareTo(value) != 0) {
                throw new ParseException("Too many fraction digits: " + text, 0);
            }
            return value;
        }
    }
}
