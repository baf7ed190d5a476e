/*
 * Shows Monte Carlo optimizer results as a heat map beside a column of parameter check boxes. The
 * constructor builds the check box panel and preselects the controller's current x and y
 * parameters. It then hands the strategy models and the value lists for those two parameters to
 * drawHeatMapPanel, which can be called again later to replace the map. Toggling a box keeps at
 * most two boxes selectable and notifies the controller through fireFilterParametersChanged. The
 * inner table model lays the models out as a square grid, and its renderer paints each cell in the
 * model's colour with its profitability as text. Clicking a cell passes the model to the
 * controller.
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer.montecarlo;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.OptimizationParameter;
import com.dalralix.ui.components.dialog.CommonDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class HeatMapDialog extends CommonDialog
{
    private JPanel heatMapPanel;
    private JPanel parametersPanel;
    /**
     * Receives filter-change and selected-model events from this dialog and supplies the x and y
     * parameter names.
     */
    private MonteCarloController monteCarloController;
    private Set<JCheckBox> optimizerParameterCheckBoxes;
    private static final int DEFAULT_WIDTH = 750;
    private static final int DEFAULT_HEIGHT = 500;

    public HeatMapDialog(Frame owner, boolean modal, MonteCarloController monteCarloController, List<StrategyModel> elementsList,
            Map<String, OptimizationParameter> optimizationParameters)
    {
        super(owner, modal);
        this.monteCarloController = monteCarloController;
        // JDialog forwards setLayout to the content pane, so children are laid out left to right
        // in the order they are added.
        this.setLayout(new BoxLayout(this.getContentPane(), BoxLayout.X_AXIS));
        // Must run before drawHeatMapPanel, because the queued task re-adds parametersPanel.
        parametersPanel = buildParametersCheckBoxPanel(optimizationParameters,
                monteCarloController.getxCoordinateAsString(), monteCarloController.getyCoordinateAsString());
        drawHeatMapPanel(elementsList,
                monteCarloController.getAllValuesByFilter(monteCarloController.getxCoordinateAsString()),
                monteCarloController.getAllValuesByFilter(monteCarloController.getyCoordinateAsString()));
        this.setResizable(false);
        this.pack();
    }


    public void drawHeatMapPanel(List<StrategyModel> elementsList, List<Object> xCoordinateValues, List<Object> yCoordinateValues)
    {
        // Runs on the event thread; the constructor's pack executes before this task, so the pack
        // inside it resizes the dialog once the map exists.
        SwingUtilities.invokeLater(() -> {
            // Removing the previous map lets repeated calls replace it instead of stacking panels.
            if(heatMapPanel != null) {
                remove(heatMapPanel);
            }
            heatMapPanel = new HeatMapPanel(elementsList, xCoordinateValues, yCoordinateValues);
            // BoxLayout ignores the BorderLayout constraints here.
            this.getContentPane().add(heatMapPanel, BorderLayout.SOUTH);
            // Container.add first detaches a component from its current parent, so re-adding keeps
            // the parameters panel after the new map.
            this.getContentPane().add(parametersPanel, BorderLayout.EAST);
            this.revalidate();
            this.repaint();
            this.pack();
        });

    }

    private JTable buildTable(List<StrategyModel> elementsList) {
        JTable heatMapTable = new JTable(new MyTableModel(elementsList));
        heatMapTable.setDefaultRenderer(ColorTableCell.class, new ColorTableCellRenderer());
        heatMapTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        heatMapTable.setColumnSelectionAllowed(true);
        heatMapTable.setRowSelectionAllowed(true);
        heatMapTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    // The value is the StrategyModel that MyTableModel returns for the selected
                    // row and column.
                    int selectedRow = heatMapTable.getSelectedRow();
                    int selectedColumn = heatMapTable.getSelectedColumn();
                    Object value = heatMapTable.getValueAt(selectedRow, selectedColumn);
                    monteCarloController.fireSelectedModelChanged(value);
                }
            }
        });
        heatMapTable.setOpaque(true);
        heatMapTable.setVisible(true);
        return heatMapTable;
    }



    private JPanel buildParametersCheckBoxPanel(Map<String, OptimizationParameter> parameters,
            String xDefaultParameter, String yDefaultParameter)
    {
        JPanel parameterWrapperPanel = new JPanel(new FlowLayout());
        // One row per parameter in a single column.
        JPanel parametersPanel = new JPanel(new GridLayout(parameters.size(),1));
        optimizerParameterCheckBoxes = new HashSet<>();

        for (Map.Entry<String, OptimizationParameter> entry : parameters.entrySet()) {
            JCheckBox parameterCheckBox = new JCheckBox();
            parameterCheckBox.setName(entry.getKey());
            parameterCheckBox.setText(entry.getKey());

            // A box starts selected when its key matches either the x or the y default parameter
            // name.
            boolean isDefaultParameter = entry.getKey().equals(xDefaultParameter) || entry.getKey().equals(yDefaultParameter);
            parameterCheckBox.setSelected(isDefaultParameter);
            optimizerParameterCheckBoxes.add(parameterCheckBox);
            // Update the enabled states before notifying the controller, so the controller sees
            // the new selection.
            parameterCheckBox.addActionListener(e -> {
                updateCheckBoxPanel();
                monteCarloController.fireFilterParametersChanged();
            });
            // Runs after each box is added; the last call sees every box, so when both defaults
            // exist the other boxes end up disabled.
            updateCheckBoxPanel();
            parametersPanel.add(parameterCheckBox);
        }

        // Gives the parameter column a height of at least 350 pixels; FlowLayout ignores the
        // BorderLayout constraint on the next line.
        parameterWrapperPanel.add(Box.createVerticalStrut(350));
        parameterWrapperPanel.add(parametersPanel, BorderLayout.CENTER);

        return parameterWrapperPanel;
    }



    void addCellSelectionListener(){

    }

    public Set<JCheckBox> getOptimizerParameterCheckBoxes()
    {
        return optimizerParameterCheckBoxes;
    }

    public void setOptimizerParameterCheckBoxes(Set<JCheckBox> optimizerParameterCheckBoxes)
    {
        this.optimizerParameterCheckBoxes = optimizerParameterCheckBoxes;
    }

    public static void main(String[] args) {
        MonteCarloController monteCarloController = new MonteCarloController(null);
        monteCarloController.showHeatMapDialog();
    }

    /**
     * Activate all selection checkBoxes
     */
    private void enableParameterCheckBoxes() {
        optimizerParameterCheckBoxes.forEach(box -> box.setEnabled(true));
    }

    /**
     * Disables the unselected parameter selection checkBoxes.
     */
    private void disableParameterCheckBoxes() {
        optimizerParameterCheckBoxes.stream()
                .filter(checkBox -> !checkBox.isSelected())
                .forEach(checkBox -> checkBox.setEnabled(false));
    }

    /**
     * Checks how many parameter checkBoxes are selected.
     * If two or more are selected, disables the other parameter selection checkBoxes, otherwise activates all.
     */
    public void updateCheckBoxPanel() {
        // Example: with two boxes checked, every unchecked box is disabled; unchecking one leaves
        // a count of 1, and all boxes are enabled again.
        if (getSelectedCheckBoxCount() >= 2) {
            disableParameterCheckBoxes();
        } else {
            enableParameterCheckBoxes();
        }
    }

    /**
     * Get selected parameters checkBoxes count.
     * @return selected parameters checkBoxes count
     */
    public int getSelectedCheckBoxCount(){
        return getOptimizerParameterCheckBoxes().stream()
                .filter(AbstractButton::isSelected)
                .collect(Collectors.toList())
                .size();
    }

    /**
     * Treats the model list as a square grid indexed by each model's x and y coordinates.
     */
    class MyTableModel extends AbstractTableModel {

        private List<StrategyModel> elements;

        public MyTableModel(List<StrategyModel> elements)
        {
            this.elements = elements;
        }

        @Override
        public int getRowCount() {
            // Rows and columns are both the floor of the square root of the list size; 25 models
            // give 5 by 5, and 30 models also give 5 by 5.
            return (int) Math.sqrt(elements.size());
        }

        @Override
        public int getColumnCount() {
            return (int) Math.sqrt(elements.size());
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Linear scan per cell; each grid position needs a model whose coordinateX equals the
            // row and whose coordinateY equals the column, or get throws NoSuchElementException.
            return elements.stream()
                    .filter(element -> element.getCoordinateX() == rowIndex)
                    .filter(element -> element.getCoordinateY() == columnIndex).findFirst().get();
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Reporting ColorTableCell for every column makes JTable pick the
            // ColorTableCellRenderer registered in buildTable.
            return ColorTableCell.class;
        }
    }

    /**
     * Single-column model with the same row count as the wrapped model; every cell shows the text
     * "row" under an empty header.
     */
    class RowHeaderTableDataModel extends AbstractTableModel {
        private TableModel tableModel;

        public RowHeaderTableDataModel(TableModel tableModel) {
            this.tableModel = tableModel;
        }

        @Override
        public int getRowCount() {
            return tableModel.getRowCount();
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return "row";
        }

        @Override
        public String getColumnName(int column) {
            return "";
        }
    }

    /**
     * Single-row model with the same column count as the wrapped model; every cell shows "footer",
     * and headers use AbstractTableModel's default letter names A, B, C.
     */
    class FooterTableDataModel extends AbstractTableModel {
        private TableModel tableModel;

        public FooterTableDataModel(TableModel tableModel) {
            this.tableModel = tableModel;
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public int getColumnCount() {
            return tableModel.getColumnCount();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return "footer";
        }

        @Override
        public String getColumnName(int column) {
            return super.getColumnName(column);
        }
    }

    /**
     * Pairs a profitability value with a colour; the renderer reads the private fields directly
     * because both are inner classes.
     */
    class ColorTableCell {

        private double profitability;
        private Color color;

        public ColorTableCell(double profitability, Color color) {
            this.profitability = profitability;
            this.color = color;
        }

    }

    class ColorTableCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Expects a StrategyModel as the value, as MyTableModel supplies.
            StrategyModel strategyModel = (StrategyModel) value;
            ColorTableCell tableCell = new ColorTableCell(strategyModel.getProfitability(), strategyModel.getColor());
            // Passes profitability as the value, so the default renderer shows it as text.
            JLabel cellLabel = (JLabel) super.getTableCellRendererComponent(table, tableCell.profitability, isSelected, hasFocus, row, column);
            // Set after the super call, so the model colour also replaces the selection background
            // on selected cells.
            cellLabel.setBackground(tableCell.color);
            return cellLabel;
        }
    }


}
