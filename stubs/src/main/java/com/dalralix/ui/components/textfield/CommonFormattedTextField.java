// Stand-in for the UI library's themed formatted text field: a JFormattedTextField with a replaceable border and a look-and-feel background key.
package com.dalralix.ui.components.textfield;

import com.dalralix.ui.components.IBorderCreator;

import java.awt.Color;
import java.awt.event.FocusAdapter;

import javax.swing.JFormattedTextField;
import javax.swing.UIManager;

public class CommonFormattedTextField extends JFormattedTextField {

    private static final long serialVersionUID = 1L;

    public CommonFormattedTextField(AbstractFormatter formatter) {
        super(formatter);
        addFocusListener(createFocusListener());
    }

    /** The field's own focus handling; subclasses may replace it. */
    protected FocusAdapter createFocusListener() {
        return new FocusAdapter() {
        };
    }

    public void setCustomBorderCreator(IBorderCreator borderCreator) {
        setBorder(borderCreator.createBorder());
    }

    /** Takes the background from the look-and-feel key, when the look and feel defines it. */
    public void setLafPropertyBackground(String key) {
        Color color = UIManager.getColor(key);
        if (color != null) {
            setBackground(color);
        }
    }
}
