/*
 * Builds the heat map's cell models and drives HeatMapDialog. Two named optimization parameters
 * serve as the x and y axes, and generateModels creates one StrategyModel per (y index, x index)
 * pair, each with a random profitability and a color derived from it. When no results are given,
 * the constructor builds synthetic results with five parameters and 900 random runs, and their
 * parameter map supplies the axis values. showHeatMapDialog must run first, because the
 * filter-change path reads heatMapDialog. After that, checkbox changes choose new axis names,
 * regenerate the models into the same list and ask the dialog to redraw.
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer.montecarlo;

import com.dalralix.dds2.greed.agent.strategy.params.Variable;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.AdvancedOptimizationResult;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.AdvancedOptimizationResults;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.IAdvancedOptimizationResult;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.IAdvancedOptimizationResults;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.OptimizationParameter;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

/**
 * Controller for the HeatMapDialog.
 */
public class MonteCarloController {

    /**
     * Set by showHeatMapDialog and null until then; fireFilterParametersChanged and its helpers
     * read it.
     */
    private HeatMapDialog heatMapDialog;
    /**
     * One list instance for the controller's whole life: generateModels clears and refills it, and
     * the same reference is passed to the dialog and returned by getStrategyModels.
     */
    private List<StrategyModel> strategyModels;
    private IAdvancedOptimizationResults results;
    /**
     * Maps each parameter name to its possible values; getAllValuesByFilter reads the axis values
     * from here.
     */
    private Map<String, OptimizationParameter> strategyParameters;
    /**
     * Names of the axis parameters; each must be a key of strategyParameters. Both defaults exist
     * in the synthetic results.
     */
    private String xCoordinateAsString = "takeProfit";
    private String yCoordinateAsString = "stopLoss";

    /**
     * Converts channel values on the 0 to 255 scale into the 0 to 1 range that Color's float
     * constructor takes.
     */
    private static final int RGB_SCALE = 255;

    /**
     * A null argument is replaced by synthetic data, so strategyParameters is read from a non-null
     * results object.
     */
    public MonteCarloController(IAdvancedOptimizationResults results) {
        this.results = results;
        this.strategyModels = new ArrayList<>();

        if (results == null) {
            this.results = generateResultsList();
        }
        this.strategyParameters = this.results.getStrategyParameters();
    }

    /**
     * Generate random optimization results for test.
     */
    private IAdvancedOptimizationResults generateResultsList() {
        // strategy parameters
        Map<String, OptimizationParameter> optimizationParameters = new HashMap<>();
        // The value grids are takeProfit 1 to 10, stopLoss 100 to 109, and five values each for
        // parameterA, B and C, which gives a 10 by 10 default heat map.
        optimizationParameters.put("takeProfit", new OptimizationParameter("takeProfit", new Variable[] {
                                                                                                         new Variable(1, Integer.class),
                                                                                                         new Variable(2, Integer.class),
                                                                                                         new Variable(3, Integer.class),
                                                                                                         new Variable(4, Integer.class),
                                                                                                         new Variable(5, Integer.class),
                                                                                                         new Variable(6, Integer.class),
                                                                                                         new Variable(7, Integer.class),
                                                                                                         new Variable(8, Integer.class),
                                                                                                         new Variable(9, Integer.class),
                                                                                                         new Variable(10, Integer.class) }));
        optimizationParameters.put("stopLoss", new OptimizationParameter("stopLoss", new Variable[] {
                                                                                                     new Variable(100, Integer.class),
                                                                                                     new Variable(101, Integer.class),
                                                                                                     new Variable(102, Integer.class),
                                                                                                     new Variable(103, Integer.class),
                                                                                                     new Variable(104, Integer.class),
                                                                                                     new Variable(105, Integer.class),
                                                                                                     new Variable(106, Integer.class),
                                                                                                     new Variable(107, Integer.class),
                                                                                                     new Variable(108, Integer.class),
                                                                                                     new Variable(109, Integer.class) }));
        optimizationParameters.put("parameterA", new OptimizationParameter("parameterA", new Variable[] {
                                                                                                         new Variable(1, Integer.class),
                                                                                                         new Variable(2, Integer.class),
                                                                                                         new Variable(3, Integer.class),
                                                                                                         new Variable(4, Integer.class),
                                                                                                         new Variable(5, Integer.class) }));
        optimizationParameters.put("parameterB", new OptimizationParameter("parameterB", new Variable[] {
                                                                                                         new Variable(11, Integer.class),
                                                                                                         new Variable(12, Integer.class),
                                                                                                         new Variable(13, Integer.class),
                                                                                                         new Variable(14, Integer.class),
                                                                                                         new Variable(15, Integer.class) }));
        optimizationParameters.put("parameterC", new OptimizationParameter("parameterC", new Variable[] {
                                                                                                         new Variable(21, Integer.class),
                                                                                                         new Variable(22, Integer.class),
                                                                                                         new Variable(23, Integer.class),
                                                                                                         new Variable(24, Integer.class),
                                                                                                         new Variable(25, Integer.class) }));

        // create 900 optimization results
        List<IAdvancedOptimizationResult> resultList = new ArrayList<>();
        for (int i = 0; i < 900; i++) {
            Map<String, Variable> parametersMap = new HashMap<>();
            // nextInt excludes its upper bound, so nextInt(1, 11) draws from 1 to 10. Each of the
            // five ranges matches the values listed for its parameter above.
            parametersMap.put("takeProfit", new Variable(ThreadLocalRandom.current().nextInt(1, 11), Integer.class));
            parametersMap.put("stopLoss", new Variable(ThreadLocalRandom.current().nextInt(100, 110), Integer.class));
            parametersMap.put("parameterA", new Variable(ThreadLocalRandom.current().nextInt(1, 6), Integer.class));
            parametersMap.put("parameterB", new Variable(ThreadLocalRandom.current().nextInt(11, 16), Integer.class));
            parametersMap.put("parameterC", new Variable(ThreadLocalRandom.current().nextInt(21, 26), Integer.class));
            double finishDeposit = ThreadLocalRandom.current().nextDouble(0.0, 100000.0);

            // Each result receives its parameter map, 50000.0, and a random finishDeposit from 0
            // up to 100000.
            AdvancedOptimizationResult result = new AdvancedOptimizationResult(parametersMap, 50000.0, finishDeposit);
            result.setStrategyParameters(parametersMap);
            resultList.add(result);
        }

        IAdvancedOptimizationResults results = new AdvancedOptimizationResults(resultList, optimizationParameters);
        return results;
    }

    public void showHeatMapDialog() {
        // Models are generated before the dialog is built, so the list the dialog receives is
        // already filled.
        generateModels();
        heatMapDialog = new HeatMapDialog(new JFrame(), true, this, strategyModels, results.getStrategyParameters());
        heatMapDialog.setVisible(true);
    }

    public void fireSelectedModelChanged(Object value) {

    }

    /**
     * Generates models with random profitability for the current x and y coordinates.
     */
    public void generateModels() {
        if (!strategyModels.isEmpty()) {
            strategyModels.clear();
        }

        // The outer index i walks the y values and the inner index j walks the x values, so models
        // come out row by row. With 10 stopLoss and 10 takeProfit values there are 100 models, and
        // the eleventh is StrategyModel(1, 0). getAllValuesByFilter rebuilds its list on every
        // loop test.
        for (int i = 0; i < getAllValuesByFilter(yCoordinateAsString).size(); i++) {
            for (int j = 0; j < getAllValuesByFilter(xCoordinateAsString).size(); j++) {
                final StrategyModel model = new StrategyModel(i, j);

                // generate Profitablity and color here
                final double profitability = ThreadLocalRandom.current().nextDouble(0.0, 1.0);
                // Only the stored value is rounded to 3 places; the color below is chosen from the
                // unrounded draw.
                model.setProfitability(roundValue(profitability));

                Color modelColor;
                // Above 0.7 the color blends yellow toward green by p^8, so only values near 1
                // turn clearly green; p = 0.9 gives 0.43 and Color(0.570, 1.0, 0.0). Below 0.3 it
                // blends red toward white by the square root; p = 0.09 gives 0.3 and Color(1.0,
                // 0.3, 0.3). Values from 0.3 to 0.7 inclusive are gray.
                if (profitability > 0.7) {
                    modelColor = interpolate(Color.YELLOW, Color.GREEN, (float) Math.pow(profitability, 8));
                } else if (profitability < 0.3) {
                    modelColor = interpolate(Color.RED, Color.WHITE, (float) Math.sqrt(profitability));
                } else {
                    modelColor = Color.GRAY;
                }
                model.setColor(modelColor);
                strategyModels.add(model);
            }
        }
    }

    private double roundValue(double value) {
        // BigDecimal.valueOf works from the double's decimal string, then rounds HALF_UP to 3
        // places: 0.12345 becomes 0.123 and 0.1235 becomes 0.124.
        final BigDecimal bigDecimal = BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Linear blend per channel: an amount of 0 returns colorA and 1 returns colorB. Each channel
     * is scaled to the 0 to 1 range and rounded to 3 places before the Color is built. An amount
     * outside 0 to 1 could push a channel out of range, and Color's float constructor throws in
     * that case.
     */
    private Color interpolate(final Color colorA, final Color colorB, float amount) {
        float amountB = 1 - amount;
        final float red = colorA.getRed() * amountB + colorB.getRed() * amount;
        final float green = colorA.getGreen() * amountB + colorB.getGreen() * amount;
        final float blue = colorA.getBlue() * amountB + colorB.getBlue() * amount;
        return new Color((float) roundValue(red / RGB_SCALE), (float) roundValue(green / RGB_SCALE), (float) roundValue(blue / RGB_SCALE));
    }

    // -----------------------------------------------------------------
    // GETTER AND SETTERS
    // -----------------------------------------------------------------

    public String getxCoordinateAsString() {
        return xCoordinateAsString;
    }

    public void setxCoordinateAsString(String xCoordinateAsString) {
        this.xCoordinateAsString = xCoordinateAsString;
    }

    public String getyCoordinateAsString() {
        return yCoordinateAsString;
    }

    public void setyCoordinateAsString(String yCoordinateAsString) {
        this.yCoordinateAsString = yCoordinateAsString;
    }

    /**
     * Get all possible values for some strategy parameter filtered by name of Strategy Parameter.
     * 
     * @param filterName - name of Strategy Parameter 
     * @return list of values
     */
    public List<Object> getAllValuesByFilter(String filterName) {
        // filterName must be a key of strategyParameters; otherwise get returns null and reading
        // values throws NullPointerException. The list keeps the order of the parameter's Variable
        // array.
        Variable[] values = strategyParameters.get(filterName).values;
        return Arrays.stream(values).map(Variable::getValue).collect(Collectors.toList());
    }

    /**
     * Process values of filter parameters change.
     */
    public void fireFilterParametersChanged() {
        int selectedCheckBoxCount = heatMapDialog.getSelectedCheckBoxCount();
        // Acts only when more than one box is counted as selected and some selected box names a
        // parameter other than the current axes.
        if (isFilterParameterChanged() && selectedCheckBoxCount > 1) {
            List<String> updatedFilterNames = getSelectedCheckBoxesNames();
            // x takes the name at position size - count and y the name at position count - 1. For
            // example, with two selected names [a, b] and a count of 2, x becomes a and y becomes
            // b.
            this.xCoordinateAsString = updatedFilterNames.get(updatedFilterNames.size() - selectedCheckBoxCount);
            this.yCoordinateAsString = updatedFilterNames.get(selectedCheckBoxCount - 1);
            processHeatMapPanelUpdate();
        }
    }

    /**
     * Get Names of selected CheckBoxes from HeatMapDialog. As name of CheckBox Name of Strategy Parameter is used. 
     * 
     * @return names of selected CheckBoxes 
     */
    private List<String> getSelectedCheckBoxesNames() {
        // Names keep the order of the dialog's checkbox list, and that order decides which names
        // become x and y.
        return heatMapDialog.getOptimizerParameterCheckBoxes().stream().filter(AbstractButton::isSelected).map(Component::getName).collect(Collectors.toList());
    }

    /**
     * Update HeatMapPanel after some filter parameters changed.
     */
    private void processHeatMapPanelUpdate() {
        List<Object> xCoordinateValues = getAllValuesByFilter(xCoordinateAsString);
        List<Object> yCoordinateValues = getAllValuesByFilter(yCoordinateAsString);
        // generateModels reads the updated axis fields, so the models and both value lists
        // describe the same pair of parameters.
        generateModels();
        heatMapDialog.drawHeatMapPanel(strategyModels, xCoordinateValues, yCoordinateValues);
    }

    /**
     * Checks whether x or y coordinate parameters are changed.
     * 
     * @return true - if coordinate parameters changed
     */
    private boolean isFilterParameterChanged() {
        // True when some selected box names neither current axis. allMatch is true on an empty
        // stream, so with nothing selected this returns false.
        return !heatMapDialog.getOptimizerParameterCheckBoxes().stream().filter(AbstractButton::isSelected)
                .allMatch(jCheckBox -> jCheckBox.getName().equals(xCoordinateAsString) || jCheckBox.getName().equals(yCoordinateAsString));
    }

    /**
     * Returns the live list, which the next generateModels call clears and refills.
     */
    public List<StrategyModel> getStrategyModels() {
        return strategyModels;
    }

}
