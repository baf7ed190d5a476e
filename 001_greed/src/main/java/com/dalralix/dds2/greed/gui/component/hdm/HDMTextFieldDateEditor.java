/*
 * Date text field that, on every edit, caret move and programmatic date change, asks an
 * IHDMDateValidator whether the text matches the mask and reports the parsed time as one end of a
 * range. The isFrom flag picks the end: a from editor sends (millis, null) and a to editor sends
 * (null, millis), with null whenever the text does not parse. decorateThemeSpecific rebuilds theme
 * colors and borders on UI updates and theme changes. A focus listener swaps in a highlighted
 * border only while the content is valid.
 */
package com.dalralix.dds2.greed.gui.component.hdm;

import com.dalralix.ui.components.calendar.JTextFieldDateEditor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class HDMTextFieldDateEditor extends JTextFieldDateEditor {

    private static final long serialVersionUID = 9169893056676212181L;

    /**
     * Receives the pattern checks and range bounds; it is assigned only after the superclass
     * constructor has returned.
     */
    private IHDMDateValidator dateValidator;
    /**
     * True when this editor holds the start of a range, false when it holds the end.
     */
    private boolean isFrom;

    @SuppressWarnings("deprecation")
    public HDMTextFieldDateEditor(boolean showMask, String datePattern, String maskPattern, char placeholder, boolean ignoreDatePatternChange, IHDMDateValidator dateValidator,
            boolean isFrom) {
        super(showMask, datePattern, maskPattern, placeholder);

        this.dateValidator = dateValidator;
        this.isFrom = isFrom;

        // All three document callbacks do the same work, so insertions, removals and attribute
        // changes each revalidate the text at once.
        this.getDocument().addDocumentListener(new DocumentListener() {

            @Override public void removeUpdate(DocumentEvent e) {
                setDatePatternCorrect(dateValidator.isDatePatternCorrect(getText(), HDMTextFieldDateEditor.this.maskPattern, placeholder, dateFormatter));

                // Example: with isFrom true and text that parses to a date, from becomes that
                // date's epoch millis and to stays null; unparseable text sends (null, null).
                Long from = isFrom ? parseText() == null ? null : parseText().getTime() : null;
                Long to = isFrom ? null : parseText() == null ? null : parseText().getTime();
                dateValidator.validateFromTo(from, to);
            }

            @Override public void insertUpdate(DocumentEvent e) {
                setDatePatternCorrect(dateValidator.isDatePatternCorrect(getText(), HDMTextFieldDateEditor.this.maskPattern, placeholder, dateFormatter));

                Long from = isFrom ? parseText() == null ? null : parseText().getTime() : null;
                Long to = isFrom ? null : parseText() == null ? null : parseText().getTime();
                dateValidator.validateFromTo(from, to);
            }

            @Override public void changedUpdate(DocumentEvent e) {
                setDatePatternCorrect(dateValidator.isDatePatternCorrect(getText(), HDMTextFieldDateEditor.this.maskPattern, placeholder, dateFormatter));

                Long from = isFrom ? parseText() == null ? null : parseText().getTime() : null;
                Long to = isFrom ? null : parseText() == null ? null : parseText().getTime();
                dateValidator.validateFromTo(from, to);
            };
        });
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    public void caretUpdate(CaretEvent event) {
        // Unlike the document listener, this assigns the inherited flag directly instead of going
        // through setDatePatternCorrect.
        isDatePatternCorrect = dateValidator.isDatePatternCorrect(getText(), maskPattern, placeholder, dateFormatter);

        Long from = isFrom ? super.parseText() == null ? null : super.parseText().getTime() : null;
        Long to = isFrom ? null : super.parseText() == null ? null : super.parseText().getTime();
        dateValidator.validateFromTo(from, to);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void setDate(Date date, boolean firePropertyChange) {
        // Bounds are reported only after the superclass has applied the date.
        super.setDate(date, firePropertyChange);

        // Guards calls that arrive before the constructor assigns dateValidator, such as any made
        // from the superclass constructor, which would otherwise throw NullPointerException.
        if (dateValidator != null) {
            Long from = isFrom ? super.parseText() == null ? null : super.parseText().getTime() : null;
            Long to = isFrom ? null : super.parseText() == null ? null : super.parseText().getTime();
            dateValidator.validateFromTo(from, to);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateUI() {
        // Theme colors are applied again after the look-and-feel update, which can replace the
        // colors set here.
        super.updateUI();

        decorateThemeSpecific();
    }

    protected void decorateThemeSpecific() {
        // Focused and unfocused borders are both a one-pixel line with 3 px padding left and
        // right; only the line color differs.
        focusedBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIManager.getColor(getLafPropertyBorderFocusedColor())),
                BorderFactory.createEmptyBorder(0, 3, 0, 3));

        Border border = null;

        // Invalid content never gets the focused border, even while the field has focus.
        if (isContentValid() && hasFocus()) {
            border = focusedBorder;
        } else {
            border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIManager.getColor(getLafPropertyBorderLineColor())),
                    BorderFactory.createEmptyBorder(0, 3, 0, 3));
        }

        final Border borderFinal = border;
        // The border and colors are applied on a later event-dispatch pass instead of immediately.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                setBorder(borderFinal);
                setForeground(UIManager.getColor(getLafPropertyForeground()));

                if (isEnabled()) {
                    // When enabled, the field uses the invalid-content background if
                    // isContentValid is false; when disabled, validity does not affect the
                    // background.
                    if (isContentValid())
                        setBackground(UIManager.getColor(getLafPropertyBackground()));
                    else
                        setBackground(UIManager.getColor("CommonSpinner.invalidContentBackground"));
                } else {
                    setBackground(UIManager.getColor(getLafPropertyDisabledBackground()));
                }

                setDisabledTextColor(UIManager.getColor(getLafPropertyDisabledForeground()));

                setSelectionColor(UIManager.getColor(getLafPropertySelectionBackground()));
                setSelectedTextColor(UIManager.getColor(getLafPropertySelectionForeground()));
                setCaretColor(UIManager.getColor(getLafPropertyCaretColor()));
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    protected FocusAdapter createFocusListener() {
        return new FocusAdapter() {

            // Border that was in place before focus was gained; it stays null if focus arrived
            // while the content was invalid.
            private Border unfocusedBorder;

            @Override
            public void focusGained(FocusEvent e) {
                if (isContentValid()) {
                    unfocusedBorder = getBorder();
                    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIManager.getColor(getLafPropertyBorderFocusedColor())),
                            BorderFactory.createEmptyBorder(0, 3, 0, 3)));
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                // With valid content, this restores the saved border or, if none was saved,
                // rebuilds it from the theme; invalid content keeps whatever border it has.
                if (isContentValid() && unfocusedBorder != null) {
                    setBorder(unfocusedBorder);
                } else if (isContentValid()) {
                    decorateThemeSpecific();
                }
            }
        };
    }

    /**
     * Resolves application theme specifics for this component.
     */
    @Override
    public void applyNewTheme() {
        decorateThemeSpecific();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBorder(Border border) {
        super.setBorder(border);
    }
}
