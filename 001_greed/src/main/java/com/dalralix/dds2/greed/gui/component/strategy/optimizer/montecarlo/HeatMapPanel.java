/*
 * Lays out a heat map as three linked JTables: a grid of StrategyModel cells, a one-column row
 * header listing the y values on its left, and a zero-row footer whose column headers list the x
 * values beneath it. The grid's model takes its row count from the y table's model and its column
 * count from the x table's model, so both axis tables are built before the grid. Each cell shows
 * the model's profitability as text over the model's color. Column widths are fitted to the
 * rendered content and copied to the footer through a column-model listener. Row height is
 * stretched or squeezed so that the grid's total height lands between 300 and 750 pixels.
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer.montecarlo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Heat Map panel.
 */
public class HeatMapPanel extends JPanel {

    /**
     * Grid of StrategyModel cells; its row and column counts are read from the models of
     * yCoordinate and xCoordinate, not from the element list.
     */
    private JTable elementsTable;
    /**
     * One-column table of y values used as the grid's row header; its row i labels grid row i.
     */
    private JTable yCoordinate;
    /**
     * Table with no rows whose header cells are the x values; only that header is seen, aligned
     * under the grid's columns.
     */
    private JTable xCoordinate;

    /**
     * Bounds in pixels on the grid's total height, which adjustRowSize enforces by changing the
     * row height rather than the row count.
     */
    private static final int ELEMENTS_TABLE_MIN_HEIGHT = 300;
    private static final int ELEMENTS_TABLE_MAX_HEIGHT = 750;

    public HeatMapPanel(List<StrategyModel> elementsList, List<Object> xCoordinateValues, List<Object> yCoordinateValues) {

        // The axis tables must exist before buildElementsTable runs, because the grid's model
        // reads their models for its row and column counts.
        this.yCoordinate = new JTable(new RowHeaderTableDataModel(yCoordinateValues));
        this.xCoordinate = new JTable(new FooterTableDataModel(xCoordinateValues));
        this.elementsTable = buildElementsTable(elementsList);
        adjustColumnPreferredWidths(this.elementsTable);
        // The row height chosen here is copied to the row header further down, so each y label
        // stays level with its grid row.
        adjustRowSize(this.elementsTable);

        // make header invisible
        elementsTable.getTableHeader().setVisible(false);
        // add this for alignment with top table;
        yCoordinate.setDefaultRenderer(Object.class, elementsTable.getTableHeader().getDefaultRenderer());

        // don't allow user to reorder columns
        elementsTable.getTableHeader().setReorderingAllowed(false);
        // The footer's columns cannot be reordered, so they keep the grid's column order;
        // WidthSynchronizer matches columns by index and depends on that.
        xCoordinate.getTableHeader().setReorderingAllowed(false);

        // turn off auto-resizing so that we can set column sizes
        elementsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        xCoordinate.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The footer header cannot be resized by the user; its widths only follow the grid through
        // WidthSynchronizer, and nothing copies footer widths back to the grid.
        xCoordinate.getTableHeader().setResizingAllowed(false);

        // Each column-margin change on the grid copies every grid column's preferred width to the
        // footer column at the same index. Both tables get their column count from
        // xCoordinateValues, so the indices match.
        WidthSynchronizer widthSynchronizerListener = new WidthSynchronizer(this.elementsTable, this.xCoordinate);
        elementsTable.getColumnModel().addColumnModelListener(widthSynchronizerListener);

        // JTable's default preferred viewport size has a fixed width, so it is replaced with the
        // row header's real preferred width; the same width also sizes the strut that indents the
        // footer.
        Dimension yCoordinateSize = yCoordinate.getPreferredScrollableViewportSize();
        yCoordinateSize.width = yCoordinate.getPreferredSize().width;
        yCoordinate.setPreferredScrollableViewportSize(yCoordinateSize);
        yCoordinate.setRowHeight(elementsTable.getRowHeight());

        final JScrollPane centerScrollPane = new JScrollPane(this.elementsTable);
        // As the scroll pane's row header, the y table sits left of the grid and shares its
        // vertical view position.
        centerScrollPane.setRowHeaderView(yCoordinate);
        // With both bars disabled the user has no scroll bar, so the row sizing above and the
        // panel's preferred size decide how much of the grid is visible.
        centerScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        centerScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        final JPanel xCoordinatePanel = new JPanel(new BorderLayout());
        // Strut exactly as wide as the row header, placed west of the footer so that the first x
        // label starts where the first grid column starts.
        Component horizontalFiller = Box.createHorizontalStrut(yCoordinateSize.width);

        Dimension xCoordinateSize = xCoordinate.getPreferredScrollableViewportSize();
        // The footer has zero rows, so its preferred height is 0 and its viewport takes no space;
        // only the column header that JTable installs in its enclosing scroll pane shows the x
        // values.
        xCoordinateSize.height = xCoordinate.getPreferredSize().height;
        xCoordinate.setPreferredScrollableViewportSize(xCoordinateSize);
        xCoordinate.setRowHeight(elementsTable.getRowHeight());

        JScrollPane xCoordinateScrollPane = new JScrollPane(xCoordinate);
        xCoordinateScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        xCoordinateScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        // GridLayout with 2 rows and any number of columns; holding a single component, it puts
        // the footer in the top cell and leaves the bottom cell empty.
        final JPanel xCoordinateCenterPanel = new JPanel(new GridLayout(2, 0));
        xCoordinateCenterPanel.add(xCoordinateScrollPane);

        JScrollBar verticalScrollBar = centerScrollPane.getVerticalScrollBar();
        int verticalScrollBarWidth = verticalScrollBar.getPreferredSize().width;

        // filler struts around the x coordinate table
        Component verticalFiller = Box.createHorizontalStrut(0);

        xCoordinatePanel.add(BorderLayout.WEST, horizontalFiller);
        xCoordinatePanel.add(BorderLayout.CENTER, xCoordinateCenterPanel);
        xCoordinatePanel.add(BorderLayout.EAST, verticalFiller);

        // wire components into the UI
        add(BorderLayout.CENTER, centerScrollPane);//elements table and row header
        add(BorderLayout.SOUTH, xCoordinatePanel);
        // Width is the grid plus the row header; height is the grid plus both table headers plus
        // 30 pixels. HeatMapLayout later caps BorderLayout's computed size at this value.
        setPreferredSize(new Dimension(elementsTable.getPreferredSize().width + yCoordinate.getPreferredSize().width, elementsTable.getPreferredSize().height
                + xCoordinate.getTableHeader().getPreferredSize().height + elementsTable.getTableHeader().getPreferredSize().height + 30));
        System.out.println();

    }

    /**
     * Both checks use the original height, and because the minimum is below the maximum at most
     * one of them can apply. The grid's row count equals the number of y values.
     */
    private void adjustRowSize(JTable elementsTable) {
        final int rowCount = elementsTable.getRowCount();
        final int rowHeight = elementsTable.getRowHeight();

        //adjust row height: not less then ELEMENTS_TABLE_MIN_HEIGHT and not more then ELEMENTS_TABLE_MAX_HEIGHT
        if (rowHeight * rowCount < ELEMENTS_TABLE_MIN_HEIGHT) {
            // Example with JTable's default height of 16 and 10 rows: 160 is under 300, so rows
            // become 300 / 10 + 1 = 31. The + 1 offsets integer division: with 7 rows, 300 / 7 =
            // 42 gives 294 pixels, while 43 gives 301.
            elementsTable.setRowHeight(ELEMENTS_TABLE_MIN_HEIGHT / rowCount + 1);
        }
        if (rowHeight * rowCount > ELEMENTS_TABLE_MAX_HEIGHT) {
            // Example: 60 rows at 16 pixels is 960, over 750, so rows become 750 / 60 = 12, for a
            // total of 720.
            elementsTable.setRowHeight(ELEMENTS_TABLE_MAX_HEIGHT / rowCount);
        }
    }

    /**
     * Renders every cell through the table's own renderer and sets each column's preferred width
     * to the widest rendered component, so each column fits its longest profitability text.
     */
    private void adjustColumnPreferredWidths(JTable elementsTable) {
        TableColumnModel columnModel = elementsTable.getColumnModel();
        for (int col = 0; col < columnModel.getColumnCount(); col++) {
            int maxColumnWidth = 0;
            for (int row = 0; row < elementsTable.getRowCount(); row++) {
                TableCellRenderer rend = elementsTable.getCellRenderer(row, col);
                Object value = elementsTable.getValueAt(row, col);
                // Cells are rendered as unselected and unfocused, so the measured widths do not
                // depend on the current selection.
                Component comp = rend.getTableCellRendererComponent(elementsTable, value, false, false, row, col);
                maxColumnWidth = Math.max(comp.getPreferredSize().width, maxColumnWidth);
            }
            TableColumn column = columnModel.getColumn(col);
            column.setPreferredWidth(maxColumnWidth);
        }
    }

    private void syncScrolling(final JScrollPane centerScrollPane, final JScrollBar xCoordinateScrollBar, final JScrollPane footerScroll) {
        centerScrollPane.getViewport().addChangeListener(e -> {
            JViewport viewport = (JViewport) e.getSource();
            int extentWidth = viewport.getExtentSize().width;
            int viewWidth = viewport.getViewSize().width;
            int value = Math.max(0, Math.min(viewport.getViewPosition().x, viewWidth - extentWidth));
            xCoordinateScrollBar.setValues(value, extentWidth, 0, viewWidth);
        });

        xCoordinateScrollBar.addAdjustmentListener((AdjustmentEvent e) -> {
            JViewport viewport = centerScrollPane.getViewport();
            viewport.setViewPosition(new Point(e.getValue(), viewport.getViewPosition().y));
            viewport = footerScroll.getViewport();
            viewport.setViewPosition(new Point(e.getValue(), viewport.getViewPosition().y));
        });

        centerScrollPane.getRowHeader().addChangeListener(e -> {
            JViewport viewport = (JViewport) e.getSource();
            int extentHeight = viewport.getExtentSize().height;
            int viewHeight = viewport.getViewSize().height;
            int value = Math.max(0, Math.min(viewport.getViewPosition().y, viewHeight - extentHeight));
            centerScrollPane.getVerticalScrollBar().setValues(value, extentHeight, 0, viewHeight);
        });
    }

    /**
     * Also installs HeatMapLayout on the panel itself, which must happen before the constructor's
     * add calls that pass BorderLayout position names.
     */
    private JTable buildElementsTable(List<StrategyModel> elementsList) {
        setLayout(new HeatMapLayout());
        // Assigns the field as well as returning it; xCoordinate and yCoordinate must already be
        // set, or getModel is called on null.
        elementsTable = new JTable(new ElementsTableModel(elementsList, xCoordinate.getModel(), yCoordinate.getModel()));
        // The renderer is keyed by HeatMapDialog.ColorTableCell, which is the class every grid
        // column reports, so it draws every grid cell.
        elementsTable.setDefaultRenderer(HeatMapDialog.ColorTableCell.class, new ColorTableCellRenderer());
        elementsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Row and column selection are both enabled, so the user picks individual cells, and
        // several ranges can be selected at once.
        elementsTable.setColumnSelectionAllowed(true);
        elementsTable.setRowSelectionAllowed(true);
        elementsTable.setOpaque(true);
        elementsTable.setVisible(true);

        return elementsTable;
    }

    public JTable getElementsTable() {
        return elementsTable;
    }

    /**
     * Only the field is swapped; the scroll panes, width listener and layout built in the
     * constructor keep the original tables. The same holds for the other setters.
     */
    public void setElementsTable(JTable elementsTable) {
        this.elementsTable = elementsTable;
    }

    public JTable getyCoordinate() {
        return yCoordinate;
    }

    public void setyCoordinate(JTable yCoordinate) {
        this.yCoordinate = yCoordinate;
    }

    public JTable getxCoordinate() {
        return xCoordinate;
    }

    public void setxCoordinate(JTable xCoordinate) {
        this.xCoordinate = xCoordinate;
    }

    /**
     * Model for elements table.
     */
    class ElementsTableModel extends AbstractTableModel {

        /**
         * Flat list of cells, searched in full on every getValueAt call.
         */
        private List<StrategyModel> elements;
        private TableModel xCoordinateTableModel;
        private TableModel yCoordinateTableModel;

        public ElementsTableModel(List<StrategyModel> elements, TableModel xCoordinateTableModel, TableModel yCoordinateTableModel) {
            this.xCoordinateTableModel = xCoordinateTableModel;
            this.yCoordinateTableModel = yCoordinateTableModel;
            this.elements = elements;
        }

        @Override
        public int getRowCount() {
            // Rows track the number of y values and columns track the number of x values, both
            // read live from the axis table models.
            return yCoordinateTableModel.getRowCount();
        }

        @Override
        public int getColumnCount() {
            return xCoordinateTableModel.getColumnCount();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            try {
                // Linear scan for the first element whose getCoordinateX equals rowIndex and whose
                // getCoordinateY equals columnIndex, so painting a 10 by 10 grid of 100 elements
                // scans up to 10,000 entries. With no match, get throws NoSuchElementException,
                // which is caught, logged, and turned into a null value.
                return elements.stream().filter(element -> element.getCoordinateX() == rowIndex).filter(element -> element.getCoordinateY() == columnIndex).findFirst().get();
            } catch (Exception e) {
                System.out.println("ERROR: " + rowIndex + " " + columnIndex);
                return null;
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Every column reports the same class, so the ColorTableCellRenderer registered for
            // that class applies across the whole grid.
            return HeatMapDialog.ColorTableCell.class;
        }

    }

    /**
     * Model for table at the left side of heat map panel.
     */
    class RowHeaderTableDataModel extends AbstractTableModel {

        // Heat Map y coordinate values
        private List<Object> values;

        /**
         * One column with one row per y value; cell i shows y value i.
         */
        public RowHeaderTableDataModel(List<Object> values) {
            this.values = values;
        }

        @Override
        public int getRowCount() {
            return values.size();
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return values.get(rowIndex);
        }

        @Override
        public String getColumnName(int column) {
            return "";
        }
    }

    /**
     * Model for table at the bottom of heat map panel.
     */
    class FooterTableDataModel extends AbstractTableModel {

        // Heat Map x coordinate values
        private List<Object> values;

        public FooterTableDataModel(List<Object> values) {
            this.values = values;
        }

        @Override
        public int getRowCount() {
            // With no rows the body is empty; the x values reach the screen only through
            // getColumnName, one header cell per value.
            return 0;
        }

        @Override
        public int getColumnCount() {
            return values.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return values.get(columnIndex);
        }

        @Override
        public String getColumnName(int column) {
            // Header text is the value's toString; for example, an Integer 7 is shown as "7".
            return values.get(column).toString();
        }

    }

    /**
     * Holder for celltable data.
     */
    class ColorTableCell {
        /**
         * Pairs the profitability with a background color; the renderer reads the color field
         * directly from the instance.
         */
        private double profitability;
        private Color color;

        public ColorTableCell(double profitability, Color color) {
            this.profitability = profitability;
            this.color = color;
        }
    }

    /**
     * Custom renderer for Heat Map panel cells.
     */
    class ColorTableCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The value must be a StrategyModel, as supplied by ElementsTableModel. The label text
            // is the profitability passed to the superclass, for example 0.734. The background is
            // set after the superclass call, so the model's color replaces whatever background
            // that call chose, whether or not the cell is selected.
            StrategyModel strategyModel = (StrategyModel) value;
            ColorTableCell tableCell = new ColorTableCell(strategyModel.getProfitability(), strategyModel.getColor());
            JLabel cellLabel = (JLabel) super.getTableCellRendererComponent(table, ((StrategyModel) value).getProfitability(), isSelected, hasFocus, row, column);
            cellLabel.setBackground(tableCell.color);
            return cellLabel;
        }
    }

    /**
     * Class to synchronise column widths of two tables.
     */
    private static class WidthSynchronizer implements TableColumnModelListener {

        private final JTable elementsTable;
        private final JTable footerTable;

        public WidthSynchronizer(JTable elementsTable, JTable footerTable) {
            this.elementsTable = elementsTable;
            this.footerTable = footerTable;
        }

        /**
         * Adding, removing or moving columns and changing the selection need no action here: the
         * grid's columns are fixed and reordering is disabled on both tables.
         */
        @Override
        public void columnAdded(TableColumnModelEvent e) {
        }

        @Override
        public void columnRemoved(TableColumnModelEvent e) {
        }

        @Override
        public void columnMoved(TableColumnModelEvent e) {
        }

        @Override
        public void columnMarginChanged(ChangeEvent e) {
            final TableColumnModel elementsTableColumnModel = elementsTable.getColumnModel();
            final TableColumnModel footerTableColumnModel = footerTable.getColumnModel();

            // sync column widths
            for (int i = 0; i < elementsTableColumnModel.getColumnCount(); i++) {
                final int width = elementsTableColumnModel.getColumn(i).getPreferredWidth();
                footerTableColumnModel.getColumn(i).setPreferredWidth(width);
            }
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {
        }
    }

    /**
     * Caps BorderLayout's preferred size at the preferred size set on the panel, one dimension at
     * a time. For example, a BorderLayout size of 900 by 500 and a set size of 700 by 620 give 700
     * by 500.
     */
    private class HeatMapLayout extends BorderLayout {

        @Override
        public Dimension preferredLayoutSize(Container target) {
            Dimension parentDimension = super.preferredLayoutSize(target);
            int preferredHeight;
            if (parentDimension.height > target.getPreferredSize().height) {
                preferredHeight = target.getPreferredSize().height;
            } else {
                preferredHeight = parentDimension.height;
            }

            int preferredWidth;
            if (parentDimension.width > target.getPreferredSize().width) {
                preferredWidth = target.getPreferredSize().width;
            } else {
                preferredWidth = parentDimension.width;
            }
            return new Dimension(preferredWidth, preferredHeight);
        }

        @Override
        public Dimension minimumLayoutSize(Container target) {
            return preferredLayoutSize(target);
        }
    }

}
