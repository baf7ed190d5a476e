/*
 * Runs a strategy through the tester panel starting from its source. The test writes a small
 * strategy that buys once while it holds no orders and prints every message to the console, then
 * points a strategy bean at that file. On the event thread it selects the bean, sets 96 hours with
 * the report display off, and starts the test. It then polls for the last report and checks the
 * compiled file beside the source, the strategy id, the single order, the deposits and the event
 * log.
 */
package com.dalralix.dds2.greed.gui.component.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.IOrder;
import com.dalralix.charts.persistence.StrategyTestBean;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.agent.strategy.tester.ITesterReport;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StrategyTestPanelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void testerCompilesTheSourceRunsItOverHistoryAndReports() throws Exception {
        File source = folder.newFile("Buyer.java");
        // The strategy submits order "b" only while the engine lists no orders, so the run is
        // expected to produce exactly one order. onMessage prints each message, which is how the
        // fill appears in the event log.
        Files.write(source.toPath(), ("import com.dalralix.api.*;\n"
                + "public class Buyer implements IStrategy {\n"
                + "  @Configurable(\"Amount\") public double amount = 0.1;\n"
                + "  private IContext context;\n"
                + "  public void onStart(IContext c) { context = c; }\n"
                + "  public void onTick(Instrument i, ITick t) throws JFException {\n"
                + "    if (context.getEngine().getOrders().isEmpty())\n"
                + "      context.getEngine().submitOrder(\"b\", i, IEngine.OrderCommand.BUY, amount, 0, 0, 0, 0, 0, null);\n"
                + "  }\n"
                + "  public void onBar(Instrument i, Period p, IBar a, IBar b) {}\n"
                + "  public void onMessage(IMessage m) { context.getConsole().getOut().println(m); }\n"
                + "  public void onAccount(IAccount a) {}\n"
                + "  public void onStop() {}\n"
                + "}\n").getBytes("UTF-8"));
        StrategyNewBean bean = new StrategyNewBean();
        bean.setId(7);
        bean.setName("Buyer");
        bean.setSourceFile(source);

        StrategyTestPanel[] panel = new StrategyTestPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new StrategyTestPanel();
            panel[0].selectStrategy(bean);
            StrategyTestBean settings = new StrategyTestBean();
            // Settings are passed as string properties; showReport is set to false, so the report
            // is not shown when the run ends.
            settings.getProperties().setProperty("hours", "96");
            settings.getProperties().setProperty("showReport", "false");
            panel[0].set(settings);
            panel[0].startTest();
        });
        // Up to 300 checks 50 ms apart, about 15 seconds in all. The loop ends as soon as a report
        // exists, and assertNotNull fails the test if none arrived.
        for (int i = 0; i < 300 && panel[0].getLastReport() == null; i++) {
            Thread.sleep(50);
        }
        ITesterReport report = panel[0].getLastReport();
        assertNotNull(report);
        // Compiling writes Buyer.jfx next to the source in the temporary folder.
        assertTrue(new File(folder.getRoot(), "Buyer.jfx").isFile());
        assertEquals(7, panel[0].getStrategyId());
        assertEquals(1, report.getAllOrders().size());
        // The single order is closed by the end of the run. The starting deposit must equal the
        // configured initial deposit, and the finishing deposit must differ from it.
        assertEquals(IOrder.State.CLOSED, report.getAllOrders().get(0).getState());
        assertEquals(AccountSettingsProvider.getInitialDeposit(), report.getInitialDeposit(), 1e-9);
        assertNotEquals(report.getInitialDeposit(), report.getFinishDeposit(), 1e-9);
        assertTrue(report.getEventLog().toString(), report.getEventLog().toString().contains("Message ORDER_FILL_OK Order b filled"));
    }
}
