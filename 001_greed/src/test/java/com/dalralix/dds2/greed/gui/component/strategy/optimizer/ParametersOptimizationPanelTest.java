/*
 * Checks the parameters optimization panel built for a strategy with two configurable fields. It
 * verifies that the panel's rows keep their preferred height in an oversized dialog, and that
 * ranges set on the panel come back unchanged after OK. All the work runs on the event thread. The
 * result leaves the lambda through a one-element array and is checked after invokeAndWait returns.
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalralix.api.Configurable;
import com.dalralix.api.IAccount;
import com.dalralix.api.IBar;
import com.dalralix.api.IContext;
import com.dalralix.api.IMessage;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.dds2.greed.agent.strategy.params.Variable;

import com.dalralix.ui.l10n.LocalizationManager;
import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ParametersOptimizationPanelTest {

    /**
     * Declared public static with public fields annotated Configurable, so that the panel can find
     * period and level. Every callback is empty, since the strategy is never run.
     */
    public static class Strategy implements IStrategy {
        @Configurable("Period")
        public int period = 10;
        @Configurable("Level")
        public double level = 0.5;

        public void onStart(IContext context) {
        }

        public void onTick(Instrument instrument, ITick tick) {
        }

        public void onBar(Instrument instrument, Period period, IBar askBar, IBar bidBar) {
        }

        public void onMessage(IMessage message) {
        }

        public void onAccount(IAccount account) {
        }

        public void onStop() {
        }
    }

    /**
     * Depth-first search for the first button whose text equals the localized text for the key.
     * The Configurable label "Period" is passed through the same lookup, so it must resolve to the
     * row's button text.
     */
    private static AbstractButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && LocalizationManager.getText(text).equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                AbstractButton found = button((Container) component, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void chosenRangesBecomeTheValuesToTry() throws Exception {
        ParameterOptimizationData[] result = new ParameterOptimizationData[1];
        SwingUtilities.invokeAndWait(() -> {
            JDialog dialog = new JDialog();
            ParametersOptimizationPanel panel = new ParametersOptimizationPanel(dialog, new Strategy());
            dialog.add(panel);
            dialog.pack();
            // 750 by 500 is larger than the packed size, so the height check below shows that the
            // row is not stretched to fill the dialog.
            dialog.setSize(750, 500);
            dialog.validate();
            // the rows keep their own height in the large dialog
            AbstractButton row = button(panel, "Period");
            assertEquals(row.getPreferredSize().height, row.getHeight());
            HashMap<String, Variable[]> values = new HashMap<>();
            // Only period gets values: the ints 10, 15 and 20. level is left out, so the result
            // holds a single entry.
            values.put("period", new Variable[] {new Variable(10, int.class), new Variable(15, int.class),
                new Variable(20, int.class)});
            // 0.25 is the drop-down value that getDropDown is expected to return afterwards.
            panel.setParameters(new ParameterOptimizationData(values, 0.25));
            // Clicking OK sets the modal result that getModalResult then returns.
            button(panel, "button.ok").doClick();
            result[0] = panel.getModalResult();
        });
        assertEquals(0.25, result[0].getDropDown(), 0);
        assertEquals(1, result[0].getParameters().size());
        Object[] period = Arrays.stream(result[0].getParameters().get("period")).map(Variable::getValue).toArray();
        assertArrayEquals(new Object[] {10, 15, 20}, period);
    }
}
