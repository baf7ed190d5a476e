/*
 * Offers the thirteen standard AWT colours as plain swatches, with no text, and adds any other
 * colour to the list the first time it is selected. The constructor installs the swatch renderer
 * before setSelectedColor, which extends the list whenever needed.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.customUI;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A choice of colours, shown as swatches; a colour not in the list is added to it.
 */
public class StrategiesColorComboBox extends JComboBox<Color> {

    private static final long serialVersionUID = 1L;

    private static final Color[] COLORS = {Color.BLACK, Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, Color.WHITE,
        Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.PINK};

    public StrategiesColorComboBox(Color color) {
        super(COLORS);
        setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
                    boolean focus) {
                // A single space gives the cell the height of one text line while showing no text;
                // the background then paints the colour.
                super.getListCellRendererComponent(list, " ", index, selected, focus);
                setBackground((Color) value);
                // A null value, such as a cleared selection, paints no swatch at all.
                setOpaque(value != null);
                return this;
            }
        });
        setSelectedColor(color);
    }

    public Color getSelectedColor() {
        return (Color) getSelectedItem();
    }

    public void setSelectedColor(Color color) {
        // The model is the DefaultComboBoxModel built by super(COLORS), and getIndexOf compares
        // with equals, so new Color(255, 0, 0) matches Color.RED and is not added twice; a null
        // colour adds nothing and clears the selection.
        if (color != null && ((javax.swing.DefaultComboBoxModel<Color>) getModel()).getIndexOf(color) < 0) {
            addItem(color);
        }
        setSelectedItem(color);
    }
}
