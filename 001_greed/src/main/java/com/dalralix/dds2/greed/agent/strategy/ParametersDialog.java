package com.dalralix.dds2.greed.agent.strategy;

import com.dalralix.api.Configurable;
import com.dalralix.api.IStrategy;
import com.dalralix.api.impl.execution.Task;
import com.dalralix.api.impl.execution.TaskParameter;
import com.dalralix.converter.properties.IConnectorParam.FileChooserType;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.agent.strategy.params.Variable;
import com.dalralix.dds2.greed.gui.component.strategy.tab.parameter.StrategyParametersPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Asks the user for the parameters of a strategy: either the values of a run on the strategy
 * server, or new values for the configurable fields of a running strategy.
 */
public class ParametersDialog {

    private final Frame parent;
    private final List<StrategyRunParameter> runParameters;
    private final IStrategy strategy;
    private final File binaryFile;

    /** For the parameters of a run on the strategy server. */
    public ParametersDialog(Frame parent, List<StrategyRunParameter> runParameters, boolean running) {
        this.parent = parent;
        this.runParameters = runParameters;
        this.strategy = null;
        this.binaryFile = null;
    }

    /** For the configurable fields of the strategy (running, when changeParameters). */
    public ParametersDialog(Frame parent, IStrategy strategy, boolean changeParameters, File binaryFile) {
        this.parent = parent;
        this.runParameters = null;
        this.strategy = strategy;
        this.binaryFile = binaryFile;
    }

    private List<ParameterLocal> ask(String title, List<ParameterLocal> parameters) {
        StrategyParametersPanel panel = new StrategyParametersPanel(parameters);
        while (JOptionPane.showConfirmDialog(parent, new JScrollPane(panel), title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            try {
                return panel.getParameters();
            } catch (IllegalArgumentException e) {
                JOptionPane.showMessageDialog(parent, e.getMessage(), LocalizationManager.getText("error.title"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        return null;
    }

    /** The run parameters with the entered values; null when cancelled. */
    public List<StrategyRunParameter> showModal() {
        List<ParameterLocal> parameters = new ArrayList<>();
        for (StrategyRunParameter p : runParameters) {
            ParameterLocal parameter = new ParameterLocal(null, p.getId(), p.getName(), "", false, false, 1,
                    p.getType(), p.getValue(), false, FileChooserType.NONE);
            parameter.setOptions(p.getOptions());
            parameters.add(parameter);
        }
        List<ParameterLocal> entered = ask(LocalizationManager.getText("strategy.parameters.dialog.title"), parameters);
        if (entered == null) {
            return null;
        }
        List<StrategyRunParameter> result = new ArrayList<>();
        for (int i = 0; i < entered.size(); i++) {
            StrategyRunParameter p = runParameters.get(i);
            result.add(new StrategyRunParameter(p.getId(), p.getName(), p.getType(), entered.get(i).getValue(),
                    p.getOptions()));
        }
        return result;
    }

    /**
     * Shows the configurable fields of the strategy, with the remembered values where there are
     * any; the entered values are remembered and come back as a task that sets them on the
     * strategy. Null when cancelled.
     */
    public Task<?> showParam(HashMap<String, Variable> remembered) {
        List<ParameterLocal> parameters = new ArrayList<>();
        for (Field field : strategy.getClass().getFields()) {
            try {
                ParameterLocal parameter = ParameterLocal.create(field, null, strategy);
                if (parameter != null) {
                    Variable variable = remembered.get(parameter.getId());
                    parameters.add(variable != null ? ParameterLocal.copyOf(parameter, variable.getValue()) : parameter);
                }
            } catch (IllegalAccessException e) {
                // a field that cannot be read is not offered
            }
        }
        String title = binaryFile != null ? binaryFile.getName() : strategy.getClass().getSimpleName();
        List<ParameterLocal> entered = ask(title, parameters);
        if (entered == null) {
            return null;
        }
        Map<String, Object> values = new LinkedHashMap<>();
        for (ParameterLocal parameter : entered) {
            remembered.put(parameter.getId(), new Variable(parameter.getValue(), parameter.getType()));
            if (!strategyField(parameter.getId()).getAnnotation(Configurable.class).readOnly()) {
                values.put(parameter.getId(), parameter.getValue());
            }
        }
        return new TaskParameter(strategy, values);
    }

    private Field strategyField(String name) {
        try {
            return strategy.getClass().getField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
}
