// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl.execution;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/** Sets new values on the public fields of a strategy, by field name; answers the strategy. */
public class TaskParameter implements Task<Object> {
    private final Object target;
    private final Map<String, Object> values;
    private boolean printChangeMessage;

    public TaskParameter(Object target, Map<String, Object> values) {
        this.target = target;
        this.values = new LinkedHashMap<>(values);
    }

    public void setPrintChangeMessage(boolean printChangeMessage) {
        this.printChangeMessage = printChangeMessage;
    }

    @Override
    public Object call() throws Exception {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Field field = target.getClass().getField(entry.getKey());
            field.set(target, entry.getValue());
            if (printChangeMessage) {
                System.out.println(target.getClass().getSimpleName() + ": parameter " + entry.getKey()
                        + " changed to " + entry.getValue());
            }
        }
        return target;
    }
}
