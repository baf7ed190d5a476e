// Stand-in for the UI library's number-field document: text is taken only when the whole resulting text matches the pattern, else the field beeps.
package com.dalralix.ui.components.spinner;

import java.awt.Toolkit;
import java.util.regex.Pattern;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class CommonDocument extends PrecisionDocument {

    private static final long serialVersionUID = 1L;

    protected Pattern pattern;
    protected final JFormattedTextField originator;

    public CommonDocument(JFormattedTextField originator, int precision) {
        super(precision);
        this.originator = originator;
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public void insertString(int offset, String string, AttributeSet attributes) throws BadLocationException {
        if (string == null) {
            return;
        }
        String text = getText(0, getLength());
        String result = text.substring(0, offset) + string + text.substring(offset);
        if (pattern != null && !pattern.matcher(result).matches()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        super.insertString(offset, string, attributes);
    }
}
