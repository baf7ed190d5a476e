/*
 * Tests the instruments table's row sorter and its mouse drag and drop. Helpers read the row order
 * as shown through the sorter, convert component points to screen points, drive a slow
 * java.awt.Robot drag, and count GBPUSD chart widgets among the frames controller's dockables. The
 * drag test needs a real display, the main window opened by GreedMainTest and the session from
 * PositionsTableTest.
 */
package com.dalralix.dds2.greed.gui.component.ticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.GreedMainTest;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.positions.PositionsTableTest;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.chart.ChartWidget;
import com.dalralix.docking.framework.dockable.IDockable;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Rows of the instruments table are sorted again as prices move, and dragged with the mouse: inside the table, then onto the charts area. */
public class TickerTableTest {

    /**
     * Set by each test on the event thread and read there too by rows().
     */
    private TickerTable table;

    /**
     * Maps each view row to its model row, so the list follows the order the user sees after
     * sorting.
     */
    private List<String> rows() throws Exception {
        List<String> names = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                names.add(table.getTickerModel().getInstrumentName(table.rowToModelRow(row)));
            }
        });
        return names;
    }

    /**
     * The conversion runs on the event thread, and the result leaves the lambda through a
     * one-element array.
     */
    private static Point onScreen(JComponent component, int x, int y) throws Exception {
        Point[] point = new Point[1];
        SwingUtilities.invokeAndWait(() -> {
            point[0] = new Point(x, y);
            SwingUtilities.convertPointToScreen(point[0], component);
        });
        return point[0];
    }

    /** Selects the row at from, then drags it there in small steps and lets go. */
    private static void drag(Robot robot, Point from, Point to) {
        // The first click and the pause let the row become selected, so the following press starts
        // on a row that is already selected.
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.delay(300);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int step = 1; step <= 30; step++) {
            // Thirty steps of 40 ms each take about 1.2 s, and integer arithmetic puts the last
            // step exactly on the target; for example, going from y 40 to y 8, step 15 gives 40 +
            // (-32) * 15 / 30 = 24.
            robot.mouseMove(from.x + (to.x - from.x) * step / 30, from.y + (to.y - from.y) * step / 30);
            robot.delay(40);
        }
        robot.delay(300);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    private static int gbpUsdCharts() {
        int charts = 0;
        for (IDockable dockable : GreedContext.getFramesController().getAllDockables()) {
            // Each dockable's content is cast to IWidget, and only chart widgets on GBPUSD are
            // counted.
            IWidget widget = (IWidget) dockable.getContent();
            if (widget instanceof ChartWidget && Instrument.GBPUSD.equals(((ChartWidget) widget).getInstrument())) {
                charts++;
            }
        }
        return charts;
    }

    @Test
    public void rowsSortedByDailyChangeAreSortedAgainAsPricesMove() throws Exception {
        TickerTableModel model = new TickerTableModel();
        SwingUtilities.invokeAndWait(() -> {
            table = new TickerTable(model);
            model.setInstruments(Arrays.asList(Instrument.AUDUSD, Instrument.USDCHF));
            model.getInstrumentHolder(Instrument.AUDUSD).setData(0, 0, 0, 0, 0, 1);
            model.getInstrumentHolder(Instrument.USDCHF).setData(0, 0, 0, 0, 0, 1);
            // Both holders got the same data above, so only these bid prices set them apart.
            model.getInstrumentHolder(Instrument.AUDUSD).priceBid = new BigDecimal("1.01");
            model.getInstrumentHolder(Instrument.USDCHF).priceBid = new BigDecimal("1.02");
            // The first toggle sorts the change column in ascending order.
            table.getRowSorter().toggleSortOrder(TickerTableModel.COLUMN_CHANGE);
        });
        assertEquals(Arrays.asList("AUD/USD", "USD/CHF"), rows());
        // past the one sort that a click on a header sets half a second later
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(() -> {
            // Raising the AUD/USD bid is expected to move that row after USD/CHF without another
            // toggle, so the sorter must re-sort on its own when prices update.
            model.getInstrumentHolder(Instrument.AUDUSD).priceBid = new BigDecimal("1.03");
            model.updatePrices();
        });
        PositionsTableTest.waitFor(() -> rows().equals(Arrays.asList("USD/CHF", "AUD/USD")));
        // two rows with no daily change are equal, and one with a change sorts after them
        @SuppressWarnings("unchecked")
        Comparator<String> change = (Comparator<String>) ((TickerTableRowSorter) table.getRowSorter()).getComparator(TickerTableModel.COLUMN_CHANGE);
        assertEquals(0, change.compare("", ""));
        assertEquals(1, change.compare("0.5", ""));
    }

    @Test
    public void draggedRowKeepsItsPlaceAndAnInstrumentDroppedOnTheChartsOpensItsChart() throws Exception {
        GreedMainTest.openWindow();
        // EUR/USD priced
        PositionsTableTest.session();
        ClientForm form = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        SwingUtilities.invokeAndWait(() -> {
            // The main window and the table's own frame sit side by side without overlapping, so
            // each drag ends on a visible target.
            form.setBounds(0, 0, 1000, 700);
            TickerTableModel model = new TickerTableModel();
            table = new TickerTable(model);
            model.setInstruments(Arrays.asList(Instrument.EURUSD, Instrument.GBPUSD, Instrument.USDJPY));
            JFrame window = new JFrame();
            window.add(new JScrollPane(table));
            window.setBounds(1020, 0, 250, 150);
            window.setVisible(true);
        });
        Robot robot = new Robot();
        robot.waitForIdle();
        int rowHeight = table.getRowHeight();
        // sorted, each column shows its header and its cells whole
        SwingUtilities.invokeAndWait(() -> table.getRowSorter().toggleSortOrder(TickerTableModel.COLUMN_INSTRUMENT));
        robot.waitForIdle();
        SwingUtilities.invokeAndWait(() -> {
            for (int column = 0; column < table.getColumnCount(); column++) {
                String header = table.getColumnName(column);
                int width = table.getColumnModel().getColumn(column).getWidth();
                // The header text and each cell's preferred width must both be strictly less than
                // the column width.
                assertTrue(header, table.getFontMetrics(table.getTableHeader().getFont()).stringWidth(header) < width);
                for (int row = 0; row < table.getRowCount(); row++) {
                    assertTrue(header + " " + row, table.prepareRenderer(table.getCellRenderer(row, column), row, column).getPreferredSize().width < width);
                }
            }
        });

        // rowHeight * 5 / 2 is the middle of the third row and rowHeight / 2 the middle of the
        // first; with 16-pixel rows that means y 40 to y 8. Sorted by name, USD/JPY is third and
        // is expected to land first.
        drag(robot, onScreen(table, 40, rowHeight * 5 / 2), onScreen(table, 40, rowHeight / 2));
        PositionsTableTest.waitFor(() -> rows().equals(Arrays.asList("USD/JPY", "EUR/USD", "GBP/USD")));

        JComponent charts = form.getLayoutManager().getTopDockableTree();
        // After the move GBP/USD is third. Dropping it in the middle of the charts area should
        // open exactly one GBPUSD chart, assuming none was open before, and leave the row order as
        // it was.
        drag(robot, onScreen(table, 40, rowHeight * 5 / 2), onScreen(charts, charts.getWidth() / 2, charts.getHeight() / 2));
        PositionsTableTest.waitFor(() -> gbpUsdCharts() == 1);
        assertEquals(Arrays.asList("USD/JPY", "EUR/USD", "GBP/USD"), rows());
    }
}
