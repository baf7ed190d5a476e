// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.plugins.ui;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public interface JFPresetsPanel extends JFComponent<JComponent> {
    /** What a plugin hands in so that the presets panel can read and write its parameters. */
    interface IParametersEditor {
        Object extractParameterValue(String parameterId, Object curValue);
        void updateParameterValue(String parameterId, Object newValue);
    }

    void updateParameters();
    void applySelectedPreset();
    boolean parameterChanged();
    void addChangeListener(ChangeListener changeListener);
}
