/*
 * Checks that the period settings panel, when applied, writes its choices to a settings storage
 * and also puts them into force in ChartSettings, and that a newly built panel shows them. The
 * test registers its own storage in the shared context and drives the panel's combos on the event
 * thread. It then reads back both the stored strings and the live values. tearDown clears every
 * stored option, restores each option to its default and removes the storage from the context, so
 * following tests start from the defaults.
 */
package com.dalralix.dds2.greed.gui.component.settings.period;

import static org.junit.Assert.assertEquals;

import com.dalralix.api.Period;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.settings.SettingsTabbedFrame;
import com.dalralix.dds2.greed.gui.settings.ChartSettings;
import com.dalralix.dds2.greed.gui.settings.ChartSettings.Option;
import com.dalralix.dds2.greed.gui.settings.ChartSettings.PeriodSettingsInputData;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;

import java.awt.Component;
import java.awt.Container;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class PeriodSettingsPanelTest {

    /**
     * A fresh storage for each test instance; it is put into the context when the test starts and
     * cleared in tearDown.
     */
    private final ClientSettingsStorageImpl storage = new ClientSettingsStorageImpl();

    @After
    public void tearDown() {
        Map<Option, Object> defaults = new EnumMap<>(Option.class);
        for (Option option : Option.values()) {
            // Saving null clears what the test stored for that option. The defaults are gathered
            // in the same pass and applied with a single set call.
            storage.save(option, null);
            defaults.put(option, ChartSettings.getDefaultValue(option));
        }
        ChartSettings.set(defaults);
        GreedContext.put(GreedContext.SETTINGS_STORAGE, null);
    }

    @Test
    public void appliedCalculationSettingsAreStoredAndInForce() throws Exception {
        GreedContext.put(GreedContext.SETTINGS_STORAGE, storage);
        // Swing components are built and driven on the event thread. An assertion that fails
        // inside the lambda reaches the test through invokeAndWait as an
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            PeriodSettingsPanel panel = new PeriodSettingsPanel(new SettingsTabbedFrame());
            // Each combo is located by an item it offers, and then that item is selected. The
            // INTERPOLATED data choice is stored under the descriptor name ONE_MIN_CLOSE_TICK, as
            // the assertion below shows.
            combo(panel, CreationPoint.OPEN).setSelectedItem(CreationPoint.OPEN);
            combo(panel, Period.INFINITY).setSelectedItem(Period.INFINITY);
            combo(panel, Period.FOUR_HOURS).setSelectedItem(Period.FOUR_HOURS);
            combo(panel, PeriodSettingsInputData.INTERPOLATED).setSelectedItem(PeriodSettingsInputData.INTERPOLATED);
            panel.applySettings();

            assertEquals("OPEN", storage.restore(Option.RENKO_NLINE_BREAK_KAGI_CREATION_POINT));
            assertEquals("INFINITY", storage.restore(Option.TICK_BAR_BASE_PERIOD));
            assertEquals("ONE_MIN_CLOSE_TICK", storage.restore(Option.DATA_INTERPOLATION_DESCRIPTOR));
            assertEquals(CreationPoint.OPEN, ChartSettings.get(Option.RENKO_NLINE_BREAK_KAGI_CREATION_POINT));
            assertEquals(Period.INFINITY, ChartSettings.get(Option.TICK_BAR_BASE_PERIOD));
            // A second panel built after apply must load the stored values back into its combos.
            PeriodSettingsPanel reopened = new PeriodSettingsPanel(new SettingsTabbedFrame());
            assertEquals(CreationPoint.OPEN, combo(reopened, CreationPoint.OPEN).getSelectedItem());
            assertEquals(Period.FOUR_HOURS, combo(reopened, Period.FOUR_HOURS).getSelectedItem());
        });
    }

    /** The first combo of the panel that offers the item. */
    private static JComboBox<?> combo(Container container, Object item) {
        for (Component component : container.getComponents()) {
            if (component instanceof JComboBox) {
                JComboBox<?> combo = (JComboBox<?>) component;
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (item.equals(combo.getItemAt(i))) {
                        return combo;
                    }
                }
            } else if (component instanceof Container) {
                JComboBox<?> found = combo((Container) component, item);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
