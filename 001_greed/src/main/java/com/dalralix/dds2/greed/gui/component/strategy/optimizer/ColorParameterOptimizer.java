/*
 * Lookup optimizer for Color parameters that edits a single value in a StrategiesColorComboBox and
 * a list of values in a generic optimizer dialog. The dialog is built on each call with its own
 * combo starting at black, and colors are shown as their red, green and blue components.
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer;

import com.dalralix.dds2.greed.gui.component.strategy.tab.customUI.StrategiesColorComboBox;

import java.awt.Color;
import java.awt.Component;

/**
 * Optimizer for color types
 */
public class ColorParameterOptimizer extends AbstractLookupParameterOptimizer {

    public ColorParameterOptimizer(boolean isMandatory, boolean isReadonly, Color color) {
        super(new StrategiesColorComboBox(color), color, isMandatory, isReadonly);
    }

    @Override
    protected Object[] showDialog(Component parent, Object[] values) {
        AbstractParameterOptimizerDialog<Color, StrategiesColorComboBox> dialog =
                new AbstractParameterOptimizerDialog<Color, StrategiesColorComboBox>(parent, "", new StrategiesColorComboBox(Color.BLACK)) {

                    @Override
                    protected Color getValue(StrategiesColorComboBox editor) {
                        return editor.getSelectedColor();
                    }

                    @Override
                    String getValueAsString(Color value) {
                        final String str = "[r=" + value.getRed() + ", g=" + value.getGreen() + ", b=" + value.getBlue() + "]";
                        return str;
                    }
                };
        Object[] result;
        if (values == null) {
            result = dialog.showModal(null);
        } else {
            // Copies into a Color[] so the typed dialog gets the array it expects; an element that
            // is not a Color makes arraycopy throw ArrayStoreException.
            Color[] elements = new Color[values.length];
            System.arraycopy(values, 0, elements, 0, values.length);
            result = dialog.showModal(elements);
        }
        // A null or empty result falls back to a single black entry, so callers never get an empty
        // value list.
        if (result == null || result.length == 0) {
            result = new Color[]{Color.BLACK};
        }
        return result;
    }

    @Override
    protected String valueToString(Object value) {
        Color color = (Color) value;
        // Components range from 0 to 255, e.g. pure red gives "[r=255, g=0, b=0]"; the dialog's
        // getValueAsString uses the same format.
        final String str = "[r=" + color.getRed() + ", g=" + color.getGreen() + ", b=" + color.getBlue() + "]";
        return str;
    }

    @Override
    protected void setValue(Component mainComponent, Object value) {
        ((StrategiesColorComboBox) mainComponent).setSelectedColor((Color) value);
    }

    @Override
    protected void validateValue(Component mainComponent) throws CommitErrorException {
    }

    @Override
    protected Object getValue(Component mainComponent) {
        return ((StrategiesColorComboBox) mainComponent).getSelectedColor();
    }
}
