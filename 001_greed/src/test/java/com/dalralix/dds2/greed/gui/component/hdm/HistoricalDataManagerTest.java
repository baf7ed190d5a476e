/*
 * Drives the historical data manager window end to end. It registers settings storage, the
 * supported instruments and an export folder in the shared context, then ticks the first
 * instrument and forces a custom two-minute range. It presses start and reads the CSV files
 * written to the temporary folder. All Swing work runs on the event thread through invokeAndWait,
 * while the test thread polls a progress label until it reads "100%". Teardown disposes the window
 * and clears the preference node and the storage entry, so later tests start without this state.
 */
package com.dalralix.dds2.greed.gui.component.hdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.JFTimeZone;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HistoricalDataManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ClientSettingsStorageImpl storage = new ClientSettingsStorageImpl();
    private HistoricalDataManager hdm;

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> hdm.dispose());
        // Clears the preference node the manager uses, so settings saved during the test do not
        // reach later tests.
        PreferenceUtils.clearNode(PreferenceUtils.getNode(SettingsNode.HISTORICAL_DATA_MANAGER));
        GreedContext.put(GreedContext.SETTINGS_STORAGE, null);
    }

    @Test
    public void startWritesTheBarsOfTheTickedInstrumentPerSide() throws Exception {
        long from = 1709546400000L; // 2024-03-04 10:00 UTC
        // Cleared before the test as well, in case an earlier run left values in the node.
        PreferenceUtils.clearNode(PreferenceUtils.getNode(SettingsNode.HISTORICAL_DATA_MANAGER));
        GreedContext.put(GreedContext.SETTINGS_STORAGE, storage);
        GreedContext.put(GreedContext.SUPPORTED_INSTRUMENTS, Collections.singleton("EUR/USD"));
        storage.savePlatformJFTimeZone(JFTimeZone.UTC);
        storage.saveHDMExportDirectory(folder.getRoot().getAbsolutePath());
        // Flat list of every component in the window. It is filled on the event thread and
        // searched again for the start button and for the progress label.
        List<Component> all = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            hdm = new HistoricalDataManager(storage, 800, 600);
            collect(hdm.getContentPane(), all);
            for (Component component : all) {
                if (component instanceof JTable) {
                    ((JTable) component).getModel().setValueAt(true, 0, 0);
                } else if (component instanceof JComboBox && ((JComboBox<?>) component).getItemAt(0) instanceof TimeIntervalCmbValue) {
                    JComboBox<?> range = (JComboBox<?>) component;
                    // The last item of the range combo is used as the custom range, and its bounds
                    // are written directly.
                    TimeIntervalCmbValue custom = (TimeIntervalCmbValue) range.getItemAt(range.getItemCount() - 1);
                    custom.customFromLocalTMZ = from;
                    // 10:00:00.000 plus 2 × 60000 − 1 ms gives 10:01:59.999, which covers exactly
                    // two one-minute bars.
                    custom.customToLocalTMZ = from + 2 * 60000 - 1;
                    // The combo's listeners are detached while the custom item is selected, so the
                    // selection fires none of them. They are then attached again in their old
                    // order.
                    ActionListener[] listeners = range.getActionListeners();
                    for (ActionListener listener : listeners) {
                        range.removeActionListener(listener);
                    }
                    range.setSelectedItem(custom);
                    for (ActionListener listener : listeners) {
                        range.addActionListener(listener);
                    }
                }
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            for (Component component : all) {
                // The start button is found by its action command, so its label text does not
                // matter.
                if (component instanceof AbstractButton && "action_button_start".equals(((AbstractButton) component).getActionCommand())) {
                    ((AbstractButton) component).doClick();
                }
            }
        });
        // Up to 100 polls of 100 ms, about ten seconds. If the export never finishes, reading the
        // file below fails.
        for (int i = 0; i < 100 && !finished(all); i++) {
            Thread.sleep(100);
        }

        // The file name is built from the symbol without its slash, the side, the period and the
        // start and end dates.
        String bid = new String(Files.readAllBytes(new File(folder.getRoot(), "EURUSD_Bid_ONE_MIN_20240304_20240304.csv").toPath()),
            StandardCharsets.UTF_8);
        // The limit of -1 keeps the empty string after the final CRLF. That gives 4 parts: the
        // header, two bars and the empty tail.
        String[] lines = bid.split("\r\n", -1);
        // The header ends with a space after "Volume".
        assertEquals("Time (UTC),Open,High,Low,Close,Volume ", lines[0]);
        assertEquals(4, lines.length);
        for (int i = 1; i <= 2; i++) {
            String[] row = lines[i].split(",");
            // Row 1 must be the 10:00 bar and row 2 the 10:01 bar.
            assertEquals("2024.03.04 10:0" + (i - 1) + ":00", row[0]);
            double open = Double.parseDouble(row[1]), high = Double.parseDouble(row[2]);
            double low = Double.parseDouble(row[3]), close = Double.parseDouble(row[4]);
            // Each bar must be internally consistent: low at or below open and close, high at or
            // above them. The low must also stay above 1.
            assertTrue(lines[i], low <= Math.min(open, close) && high >= Math.max(open, close) && low > 1);
        }
        // The ask file is only checked to exist.
        assertTrue(new File(folder.getRoot(), "EURUSD_Ask_ONE_MIN_20240304_20240304.csv").isFile());
    }

    /**
     * True as soon as any label reads exactly "100%".
     */
    private static boolean finished(List<Component> all) {
        for (Component component : all) {
            if (component instanceof JLabel && "100%".equals(((JLabel) component).getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the tree depth first and adds each parent before its children.
     */
    private static void collect(Container container, List<Component> into) {
        for (Component component : container.getComponents()) {
            into.add(component);
            if (component instanceof Container) {
                collect((Container) component, into);
            }
        }
    }
}
