/*
 * Plugin combo box wrapper: the no-argument base constructor builds a new empty CommonComboBox of
 * the element type, and callers get it as a plain JComboBox.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.ui.JFComboBox;
import com.dalralix.ui.components.combobox.CommonComboBox;

import javax.swing.JComboBox;

/**
 * JFComboBox IMPL
 */
class JFComboBoxImpl<T> extends AbstractJFComponent<JComboBox<T>, CommonComboBox<T>> implements JFComboBox<T> {

    //==============================================================================================
    //                                      CREATION

    @Override
    protected CommonComboBox<T> createComponent() {
        return new CommonComboBox<T>();
    }

}
