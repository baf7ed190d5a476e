package com.dalralix.dds2.greed.gui.component.strategy;

/**
 * Told when the user changes a parameter value in an editor.
 */
public interface IParameterChangeNotifier {

    void parameterChanged();
}
