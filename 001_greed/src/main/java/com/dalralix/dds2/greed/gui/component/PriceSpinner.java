package com.dalralix.dds2.greed.gui.component;

import com.dalralix.api.Instrument;
import com.dalralix.ui.components.IAppearanceThemeObservable;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A price spinner of the order screens. With validation on, a price must be above zero and have at
 * most one digit past the instrument's pip scale; the text is committed when the field loses the
 * focus, and a price it cannot take is put back to the last valid one.
 */
public class PriceSpinner extends JSpinner implements IAppearanceThemeObservable {
    private static final long serialVersionUID = 1L;

    private final PriceAmountTextField textField;
    private boolean validationEnabled = true;
    private BigDecimal lastValidValue;
    /**
     * The button (Submit) whose press took the focus from a price that the field could not take and put back: a check
     * during that press refuses; the press's end, a check, a value set (Refresh) or the focus clears it.
     */
    private JButton rejectingButton;

    public PriceSpinner(PriceSpinnerModel model) {
        super(model);
        textField = getEditor();
        textField.setValue(model.getValue());
        addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                BigDecimal value = getValue();
                if (isValidPrice(value)) {
                    lastValidValue = value;
                }
            }
        });
        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                rejectingButton = null;
            }

            @Override
            public void focusLost(FocusEvent e) {
                try {
                    commitEdit();
                } catch (ParseException ex) {
                    // Submit pressed on the typed price takes the focus first: the check of that press still refuses it
                    JButton button = e.getOppositeComponent() instanceof JButton ? (JButton) e.getOppositeComponent() : null;
                    rejectingButton = button != null && button.getModel().isPressed() ? button : null;
                    if (rejectingButton != null) {
                        button.getModel().addChangeListener(new ChangeListener() {
                            @Override
                            public void stateChanged(ChangeEvent event) {
                                if (!button.getModel().isPressed()) {
                                    button.getModel().removeChangeListener(this);
                                    if (rejectingButton == button) {
                                        rejectingButton = null;
                                    }
                                }
                            }
                        });
                    }
                    textField.setValue(getValue());
                }
            }
        });
    }

    @Override
    protected PriceAmountTextField createEditor(SpinnerModel model) {
        return new PriceAmountTextField();
    }

    @Override
    public PriceAmountTextField getEditor() {
        return (PriceAmountTextField) super.getEditor();
    }

    @Override
    public PriceSpinnerModel getModel() {
        return (PriceSpinnerModel) super.getModel();
    }

    @Override
    public BigDecimal getValue() {
        return getModel().getValue();
    }

    public void setValue(BigDecimal value) {
        rejectingButton = null;
        getModel().setValue(value);
    }

    /** Puts the text's price into the model; a text that is no price, or no valid price, throws. */
    @Override
    public void commitEdit() throws ParseException {
        BigDecimal value = PriceAmountTextField.parse(textField.getText());
        if (value != null && validationEnabled && !isValidPrice(value)) {
            throw new ParseException(textField.getText(), 0);
        }
        getModel().setValue(value);
    }

    /** Shows the price of the instrument, which also sets the step of the arrows. */
    public void setText(String text, Instrument instrument) {
        setInstrument(instrument);
        try {
            getModel().setValue(PriceAmountTextField.parse(text));
        } catch (ParseException e) {
            textField.setText(text);
        }
    }

    public void setInstrument(Instrument instrument) {
        getModel().setInstrument(instrument);
    }

    public Instrument getInstrument() {
        return getModel().getInstrument();
    }

    boolean isValidPrice(BigDecimal value) {
        if (value == null || value.signum() <= 0) {
            return false;
        }
        Instrument instrument = getInstrument();
        if (!validationEnabled || instrument == null) {
            return true;
        }
        return value.setScale(instrument.getPipScale() + 1, RoundingMode.HALF_EVEN).compareTo(value) == 0;
    }

    /**
     * Whether the typed text is a valid price; a valid one is committed, so it is the price then read. An invalid one,
     * also one that was put back when the button now pressed took the focus, is refused and the last valid one shown.
     */
    public boolean isValidValue() {
        boolean rejected = rejectingButton != null && rejectingButton.getModel().isArmed();
        rejectingButton = null;
        if (rejected) {
            return false;
        }
        try {
            BigDecimal value = PriceAmountTextField.parse(textField.getText());
            if (isValidPrice(value)) {
                setValue(value);
                return true;
            }
        } catch (ParseException e) {
            // no price
        }
        textField.setValue(getValue());
        return false;
    }

    /** The last valid price and the text are taken before the listeners hear of the change (they may read them). */
    @Override
    protected void fireStateChanged() {
        BigDecimal value = getValue();
        if (isValidPrice(value)) {
            lastValidValue = value;
        }
        textField.setValue(value);
        rejectingButton = null;
        super.fireStateChanged();
    }

    public BigDecimal getLastValidValue() {
        return lastValidValue;
    }

    public void setValidationEnabled(boolean validationEnabled) {
        this.validationEnabled = validationEnabled;
    }

    public void setHorizontalAlignment(int alignment) {
        textField.setHorizontalAlignment(alignment);
    }

    public void setAllSizes(Dimension size) {
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
    }

    @Override
    public void applyNewTheme() {
        textField.updateUI();
    }

    @Override
    public void applyZoomMode() {
        revalidate();
    }
}
