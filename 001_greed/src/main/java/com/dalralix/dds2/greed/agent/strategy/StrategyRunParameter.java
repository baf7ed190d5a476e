package com.dalralix.dds2.greed.agent.strategy;

/**
 * One parameter of a strategy run on the strategy server: its field id, the name shown, its type,
 * the value to run with and the choices its annotation offers.
 */
public class StrategyRunParameter {

    private final String id;
    private final String name;
    private final Class<?> type;
    private Object value;
    private final String[] options;

    public StrategyRunParameter(String id, String name, Class<?> type, Object value, String[] options) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.value = value;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String[] getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
