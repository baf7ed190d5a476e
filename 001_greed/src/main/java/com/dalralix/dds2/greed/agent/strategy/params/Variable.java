package com.dalralix.dds2.greed.agent.strategy.params;

/**
 * A value of a strategy parameter together with its type, as the optimizer and the parameter
 * dialog pass it.
 */
public class Variable {

    private final Object value;
    private final Class<?> type;

    public Variable(Object value, Class<?> type) {
        this.value = value;
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public Class<?> getType() {
        return type;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
