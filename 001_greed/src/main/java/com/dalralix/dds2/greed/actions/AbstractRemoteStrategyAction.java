package com.dalralix.dds2.greed.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.strategy.tab.StrategiesContentPane;

/**
 * Base class for remote strategy related actions.
 *
 */
public abstract class AbstractRemoteStrategyAction extends AppActionEvent {

    private static final long serialVersionUID = -8796384308051565126L;

    /**
     * Default constructor.
     *
     * @param source The source object.
     */
    public AbstractRemoteStrategyAction(Object source) {
        super(source, false, true);
    }

    /**
     * Gets the {@link StrategiesContentPane} of the current UI.
     *
     * @return The {@link StrategiesContentPane} component or {@code null} if the UI has no such component.
     */
    protected StrategiesContentPane getStrategiesContentPane() {
        // Returns null when no client form is registered under "clientGui".
        ClientForm gui = (ClientForm) GreedContext.get("clientGui");
        if (gui != null) {
            ClientFormLayoutManager layout = gui.getLayoutManager();
            // Only the JForex layout exposes a strategies panel; any other layout gives null, so
            // callers must check the result.
            if (layout instanceof JForexClientFormLayoutManager) {
                return JForexClientFormLayoutManager.class.cast(layout).getStrategiesPanel();
            }
        }
        return null;
    }
}
