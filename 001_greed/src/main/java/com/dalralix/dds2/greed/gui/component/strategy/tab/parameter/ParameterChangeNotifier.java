package com.dalralix.dds2.greed.gui.component.strategy.tab.parameter;

import com.dalralix.dds2.greed.gui.component.strategy.IParameterChangeNotifier;

/**
 * Passes the user's parameter changes on; it is switched off while an editor sets values itself,
 * so that those are not taken for the user's.
 */
public class ParameterChangeNotifier implements IParameterChangeNotifier {

    private final Runnable onChange;
    private boolean enabled = true;

    public ParameterChangeNotifier(Runnable onChange) {
        this.onChange = onChange;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void parameterChanged() {
        if (enabled) {
            onChange.run();
        }
    }
}
