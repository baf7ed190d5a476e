/*
 * Checks that confirming the presets dialog of the built-in order grid plugin stores both a new
 * preset and an edit made to the default preset, so a bean created afresh for the same plugin
 * reads them back. The dialog call is queued on the event thread while the test polls the open
 * windows for the dialog. It then clicks the dialog's OK button and checks the value the call
 * returned.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.gui.plugins.PluginExampleWrapper;
import com.dalralix.dds2.greed.gui.plugins.ordergrid.OrderGridPlugin;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PluginPresetsDialogTest {

    @Test
    public void okKeepsTheChosenPresetOfABuiltInPluginForItsNextStart() throws Exception {
        PluginBean bean = new PluginExampleWrapper(OrderGridPlugin.class).createBean();
        List<ParameterLocal> parameters = new ArrayList<>();
        for (ParameterLocal parameter : bean.getActivePreset().getParameters()) {
            // The new preset gets a copy of every parameter with numberOfOrders set to 7, while
            // the lines below change the default preset's own parameter object to 5 in place.
            parameters.add(ParameterLocal.copyOf(parameter, "numberOfOrders".equals(parameter.getId()) ? 7 : parameter.getValue()));
            if ("numberOfOrders".equals(parameter.getId())) {
                parameter.setValue(5); // the default preset is changed too
            }
        }
        PluginPreset mine = new PluginPreset("mine", "Seven orders", parameters);
        bean.getPresets().add(mine);
        bean.setActivePreset(mine);

        boolean[] kept = new boolean[1];
        SwingUtilities.invokeLater(() -> kept[0] = new PluginPresetsDialog(null, bean, false).doSetParams());
        JDialog dialog = null;
        // Polls at most 250 times, 20 ms apart, which is about five seconds; if no dialog shows,
        // dialog stays null and the search for the OK button throws.
        for (int i = 0; i < 250 && dialog == null; i++) {
            Thread.sleep(20);
            for (Window window : Window.getWindows()) {
                if (window instanceof PluginPresetsDialog && window.isShowing()) {
                    dialog = (JDialog) window;
                }
            }
        }
        AbstractButton ok = find(dialog, LocalizationManager.getText("button.ok"));
        SwingUtilities.invokeAndWait(ok::doClick);
        // An empty task on the event queue runs only after the work queued before it, which gives
        // the dialog call time to return and set kept[0].
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(kept[0]);

        PluginBean next = new PluginExampleWrapper(OrderGridPlugin.class).createBean();
        assertEquals(7, orders(next.getPresetsController().getPresetBy(next.getPresets(), "mine")));
        assertEquals(5, orders(next.getPresetsController().getPresetBy(next.getPresets(), "DEFAULT_PRESET_ID")));
    }

    /**
     * Returns -1 when the preset has no numberOfOrders parameter, which fails both equality checks
     * above.
     */
    private static int orders(PluginPreset preset) {
        for (ParameterLocal parameter : preset.getParameters()) {
            if ("numberOfOrders".equals(parameter.getId())) {
                return parameter.<Integer>getValue();
            }
        }
        return -1;
    }

    /**
     * Searches the component tree depth first and returns the first button whose text equals the
     * given text ignoring case, or null when there is none.
     */
    private static AbstractButton find(java.awt.Container container, String text) {
        for (java.awt.Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equalsIgnoreCase(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof java.awt.Container) {
                AbstractButton button = find((java.awt.Container) component, text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
