/*
 * Swing spinner that edits a slippage amount as a BigDecimal, built on CommonJSpinner with the
 * MAX, STEP and PRECISION constants and the instruments type's default slippage. Its value can be
 * reset to the type's default, to the settings default, to zero, or to the amount the shared
 * settings storage returns for an instruments type. Its text document allows one to five integer
 * digits and an optional short fraction. When a callback is given, that callback replaces the
 * inherited focus-lost handling whenever the text is not a valid value.
 */
package com.dalralix.dds2.greed.gui.util.spinners;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.ui.components.spinner.CommonDocument;
import com.dalralix.ui.l10n.format.JLocalizableNumberFormatManager;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.util.regex.Pattern;

import javax.swing.JFormattedTextField;
import javax.swing.text.Document;

/**
 * Slippage spinner. Value 0 is allowed.
 * 
 */
public class SlippageJSpinner extends CommonJSpinner {
    private static final long serialVersionUID = 1L;
    private static final double MAX = 10000;
    private static final double STEP = 0.1;
    
    /**
     * Precision
     */
    public static final int PRECISION = 1;
    
    /**
     * Looked up once, when the class loads, and shared by every instance; the cast fails if the
     * context holds another type under this key.
     */
    private static ClientSettingsStorage storage = (ClientSettingsStorage)GreedContext.get("settingsStorage");    

    /**
     * Set only by the two-argument constructor or setInstrumentsType, so with the one-argument
     * constructor it stays null until a type is set.
     */
    private InstrumentsType instrumentsType;
    private Runnable invalidValueAction;
    
    /**
     * @param type instruments type whose default slippage is used
     */
    public SlippageJSpinner(final InstrumentsType type) {
        super(type.getDefaultSlippage(), MAX, STEP, PRECISION, false);
        setPrecision(BigDecimal.valueOf(1));
        setDefaultValue(type);
    }

    /**
     * @param type instruments type whose stored slippage restoreDefaultSlippage() brings back
     * @param invalidValueAction runs instead of bringing back the last valid value when the focus
     *        leaves a text that is no slippage
     */
    public SlippageJSpinner(final InstrumentsType type, final Runnable invalidValueAction) {
        this(type);
        this.instrumentsType = type;
        this.invalidValueAction = invalidValueAction;
    }

    @Override
    protected FocusAdapter createFocusListener() {
        // The inherited listener is kept and delegated to, so the base behaviour still applies
        // whenever the callback does not run.
        final FocusAdapter restoreLastValid = super.createFocusListener();
        return new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Without a callback (one-argument constructor) every focus loss goes to the
                // inherited listener.
                if (invalidValueAction != null && !isValidValue()) {
                    invalidValueAction.run();
                } else {
                    restoreLastValid.focusLost(e);
                }
            }
        };
    }

    @Override
    public BigDecimal getValue() {
        // Narrows the inherited value; throws ClassCastException if the model holds anything other
        // than a BigDecimal.
        return (BigDecimal) super.getValue();
    }

    public void setInstrumentsType(InstrumentsType type) {
        this.instrumentsType = type;
    }

    /** Restores the stored slippage of the instruments type set last. */
    public void restoreDefaultSlippage() {
        // Passes the stored field, which may still be null.
        restoreDefaultSlippage(instrumentsType);
    }

    /** Restores the default slippage value 
     */
    public void restorePrefsDefaultVal() { setValue(BigDecimal.valueOf(ClientSettingsStorage.DEFAULT_SLIPPAGE_VALUE)); }

    /** 0 value 
     */
    public void setZeroSlippage() { setValue(BigDecimal.ZERO); }
    
    public void setDefaultValue(InstrumentsType type) {
        setValue(BigDecimal.valueOf(type.getDefaultSlippage()));
    }
    
    public void restoreDefaultSlippage(InstrumentsType type) {
        BigDecimal defaultSlippage = storage.restoreSlippage(type);
        setValue(defaultSlippage);
    }
    
    /**
     * creates document
     */
    @Override
    protected Document createDocument(JFormattedTextField originator, int precision) {    
        return new CommonDocument(originator, precision) {
            public void setPrecision(int aPrecision) {
                // Recompiles only when the precision changes or no pattern exists yet.
                if (this.precision != aPrecision || this.pattern == null) {
                    this.precision = aPrecision;
                    // With precision 1 the pattern is one to five digits, optionally followed by
                    // any accepted decimal separator and at most one digit. For example, 12345
                    // fits and 123456 does not.
                    String pattern = "\\d{1,5}";
                    if (this.precision > 0) {
                        String decimalSeparatorsPattern = JLocalizableNumberFormatManager.getAllDecimalSeparatorsPatternGroup();
                        pattern += "(" + decimalSeparatorsPattern + "\\d{0," + this.precision + "})?";
                    }
                    this.setPattern(Pattern.compile(pattern));
                }    
            }
        };    
    }
    
    /**
     * @see javax.swing.JComponent#requestFocusInWindow()
     */
    @Override
    public boolean requestFocusInWindow() {
        // Focus goes to the editor's text field rather than to the spinner container, so typing
        // reaches the field.
        return getEditor().requestFocusInWindow();
    }

}
