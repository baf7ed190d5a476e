// Stand-in for the UI library's date text field: a themed text field that shows and parses a date in its pattern and time zone.
package com.dalralix.ui.components.calendar;

import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.components.textfield.CommonTextField;

import java.awt.event.FocusAdapter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * The text is the date in datePattern; a mask pattern ("#" for a digit) shows placeholders where nothing is typed.
 * Typing that parses makes the date; setDate shows a date and tells the "date" property listeners.
 */
public class JTextFieldDateEditor extends CommonTextField implements CaretListener, IAppearanceThemeObservable {

    private static final long serialVersionUID = 1L;

    protected SimpleDateFormat dateFormatter;
    protected String maskPattern;
    protected char placeholder;
    protected boolean isDatePatternCorrect;
    protected Border focusedBorder;
    private Date date;
    private boolean contentValid = true;
    private String lafPropertyBorderFocusedColor;
    private String lafPropertyBorderLineColor;

    public JTextFieldDateEditor(boolean showMask, String datePattern, String maskPattern, char placeholder) {
        this.dateFormatter = new SimpleDateFormat(datePattern);
        this.dateFormatter.setLenient(false);
        this.maskPattern = maskPattern == null ? datePattern.replaceAll("[A-Za-z]", "#") : maskPattern;
        this.placeholder = placeholder;
        if (showMask) {
            setText(this.maskPattern.replace('#', placeholder));
        }
        addCaretListener(this);
        addFocusListener(createFocusListener());
    }

    protected FocusAdapter createFocusListener() {
        return new FocusAdapter() {
        };
    }

    /** The typed date, or null while the text is no date of the pattern. */
    protected Date parseText() {
        try {
            return dateFormatter.parse(getText());
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public void caretUpdate(CaretEvent event) {
        isDatePatternCorrect = parseText() != null;
    }

    public Date getDate() {
        Date typed = parseText();
        return typed != null ? typed : date;
    }

    public void setDate(Date date) {
        setDate(date, true);
    }

    protected void setDate(Date date, boolean firePropertyChange) {
        Date old = this.date;
        this.date = date;
        setText(date == null ? "" : dateFormatter.format(date));
        isDatePatternCorrect = date != null;
        if (firePropertyChange) {
            firePropertyChange("date", old, date);
        }
    }

    public void setTimeZone(TimeZone timeZone) {
        dateFormatter.setTimeZone(timeZone);
        if (date != null) {
            setText(dateFormatter.format(date));
        }
    }

    public TimeZone getTimeZone() {
        return dateFormatter.getTimeZone();
    }

    public boolean isDatePatternCorrect() {
        return isDatePatternCorrect;
    }

    public void setDatePatternCorrect(boolean datePatternCorrect) {
        isDatePatternCorrect = datePatternCorrect;
    }

    public boolean isContentValid() {
        return contentValid;
    }

    public void setContentValid(boolean contentValid) {
        this.contentValid = contentValid;
        applyNewTheme();
    }

    public void setLafPropertyBorderFocusedColor(String key) {
        lafPropertyBorderFocusedColor = key;
    }

    public void setLafPropertyBorderLineColor(String key) {
        lafPropertyBorderLineColor = key;
    }

    @Override
    public String getLafPropertyBorderFocusedColor() {
        return lafPropertyBorderFocusedColor == null ? super.getLafPropertyBorderFocusedColor() : lafPropertyBorderFocusedColor;
    }

    @Override
    public String getLafPropertyBorderLineColor() {
        return lafPropertyBorderLineColor == null ? super.getLafPropertyBorderLineColor() : lafPropertyBorderLineColor;
    }

    public String getLafPropertyForeground() {
        return "TextField.foreground";
    }

    public String getLafPropertyDisabledBackground() {
        return "TextField.disabledBackground";
    }

    public String getLafPropertyDisabledForeground() {
        return "TextField.inactiveForeground";
    }

    public String getLafPropertySelectionBackground() {
        return "TextField.selectionBackground";
    }

    public String getLafPropertySelectionForeground() {
        return "TextField.selectionForeground";
    }

    public String getLafPropertyCaretColor() {
        return "TextField.caretForeground";
    }

    @Override
    public void applyNewTheme() {
        repaint();
    }

    @Override
    public void applyZoomMode() {
        revalidate();
    }
}
