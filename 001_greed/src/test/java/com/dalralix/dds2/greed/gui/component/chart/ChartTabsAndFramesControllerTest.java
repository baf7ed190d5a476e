/*
 * Starts the client the way startup does, by calling the private GreedMain methods through
 * reflection. It then drives the chart tabs controller within a single event-thread task. A
 * GBP/USD hourly chart is switched to ASK, cloned and saved. Its saved keys are written to a
 * template file whose period entry is replaced, and the template is opened on the chart. Counts of
 * GBP/USD charts, made by gbpUsdCharts over a small range of ids, check the clone, the close and
 * the restore.
 */
package com.dalralix.dds2.greed.gui.component.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.DDSChartsControllerImpl;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.GreedMain;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.widget.chart.ChartWidget;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** A chart of the top area switched to ASK reads so in the navigator, is cloned, given the settings of a template, closed and restored. */
public class ChartTabsAndFramesControllerTest {

    @Test
    public void chartIsClonedTakesATemplateAndTheClosedOneComesBack() throws Exception {
        // Both methods are private and static, so setAccessible is needed and invoke takes null as
        // the target.
        Method properties = GreedMain.class.getDeclaredMethod("loadProperties");
        Method createClientForm = GreedMain.class.getDeclaredMethod("createClientForm");
        properties.setAccessible(true);
        createClientForm.setAccessible(true);
        // Properties, account name and a single supported instrument are set before the form is
        // created.
        GreedContext.put(GreedContext.PROPERTIES, properties.invoke(null));
        CommonContext.setConfig(CommonContext.ACCOUNT_NAME, "tester");
        GreedContext.put(GreedContext.SUPPORTED_INSTRUMENTS, Collections.singleton("GBP/USD"));
        File template = File.createTempFile("chart", ".tmpl");
        template.deleteOnExit();
        // All Swing work runs in one invokeAndWait, and reflective exceptions are wrapped because
        // the lambda cannot throw checked ones.
        SwingUtilities.invokeAndWait(() -> {
            try {
                createClientForm.invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            ChartTabsAndFramesController charts = ((ClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER)).getChartTabsController();
            int id = IdManager.getInstance().getNextChartId();
            charts.addChart(new ChartBean(id, Instrument.GBPUSD, new JForexPeriod(DataType.TIME_PERIOD_AGGREGATION, Period.ONE_HOUR), OfferSide.BID), -1);
            DDSChartsControllerImpl.getInstance().changeOfferSide(id, OfferSide.ASK);
            // The navigator's tree node for the chart must now end its name with ASK.
            assertTrue(GreedContext.getWorkspaceJTree().getWorkspaceRoot().getChartsNode().getChartTreeNode(id).getName().endsWith("ASK"));
            charts.cloneChart(id);
            // Cloning must add a second GBP/USD chart among the ids that gbpUsdCharts scans.
            assertEquals(2, gbpUsdCharts(charts, id));

            // saveState writes the chart's settings under the CHARTS node, in a child named by the
            // chart id, which is read just below.
            charts.saveState();
            Properties settings = new Properties();
            Preferences node = PreferenceUtils.getNode(SettingsNode.CHARTS).node(String.valueOf(id));
            try (OutputStream out = Files.newOutputStream(template.toPath())) {
                for (String key : node.keys()) {
                    // Each saved key goes into the template with "//" in front of it.
                    settings.setProperty("//" + key, node.get(key, ""));
                }
                // This entry replaces the saved period with a daily one, which openTemplate must
                // then apply to the chart.
                settings.setProperty("//jForexPeriod", "TIME_PERIOD_AGGREGATION;DAILY;;;;");
                settings.storeToXML(out, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            charts.openTemplate(id, template);
            assertEquals(Period.DAILY, ((ChartWidget) charts.getPanelByPanelId(id)).getChartBean().getPeriod());

            // Closing leaves one GBP/USD chart, and restoring the last closed chart brings the
            // count back to two.
            charts.closeWidget(id);
            assertEquals(1, gbpUsdCharts(charts, id));
            assertTrue(charts.canRestoreLastClosed());
            charts.restoreLastClosed(-1);
            assertEquals(2, gbpUsdCharts(charts, id));
        });
    }

    /** The charts of GBP/USD among the ids a few past the first one. */
    private static int gbpUsdCharts(ChartTabsAndFramesController charts, int firstId) {
        // Counts GBP/USD chart widgets with ids firstId to firstId + 9. For example, firstId 5
        // scans ids 5 to 14, so the clone and the restored chart must get ids within that range.
        int count = 0;
        for (int id = firstId; id < firstId + 10; id++) {
            if (charts.getPanelByPanelId(id) instanceof ChartWidget
                    && Instrument.GBPUSD.equals(((ChartWidget) charts.getPanelByPanelId(id)).getInstrument())) {
                count++;
            }
        }
        return count;
    }
}
