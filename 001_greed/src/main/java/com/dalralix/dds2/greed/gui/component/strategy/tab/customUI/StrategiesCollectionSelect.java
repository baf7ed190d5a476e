/*
 * Shows one check box per candidate value and, when asked, returns the checked values. The
 * candidates are every constant of an enum element type, otherwise the collection's current
 * members. Each toggle notifies the change notifier.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.customUI;

import com.dalralix.dds2.greed.gui.component.strategy.IParameterChangeNotifier;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * Picks the members of a collection parameter among the constants of its element type, one check
 * box each.
 */
public class StrategiesCollectionSelect extends TransparentPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Parallel lists: the box at index i stands for the value at index i.
     */
    private final List<JCheckBox> boxes = new ArrayList<>();
    private final List<Object> constants = new ArrayList<>();

    public StrategiesCollectionSelect(Collection<?> collection, Class<?> elementType, IParameterChangeNotifier notifier) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        // For a non-enum type only the current members are offered, so the selection can only
        // shrink; a null collection then gives no boxes.
        Object[] values = elementType.isEnum() ? elementType.getEnumConstants()
                : collection == null ? new Object[0] : collection.toArray();
        for (Object value : values) {
            // A box starts checked when its value is in the collection; a null collection leaves
            // every box unchecked.
            JCheckBox box = new JCheckBox(String.valueOf(value), collection != null && collection.contains(value));
            box.addActionListener(e -> notifier.parameterChanged());
            boxes.add(box);
            constants.add(value);
            add(box);
        }
    }

    /** The checked members, in the order of the constants. */
    public Collection<Object> getSelectedValues() {
        // A new list is built on each call from the boxes' current states.
        List<Object> selected = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).isSelected()) {
                selected.add(constants.get(i));
            }
        }
        return selected;
    }
}
