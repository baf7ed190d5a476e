// Stand-in for the transport message library (outside code): base of every message; toString and toProtocolString write the class name and the fields that are set.
package com.dalralix.transport.common.msg;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ProtocolMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The message as text: its class name and every field that is set, the base classes' fields first. */
    public String toProtocolString() {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
            classes.add(c);
        }
        Collections.reverse(classes);
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
        String separator = "";
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(this);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (value != null) {
                    sb.append(separator).append(field.getName()).append('=').append(value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
                    separator = ", ";
                }
            }
        }
        return sb.append('}').toString();
    }

    @Override
    public String toString() {
        return toProtocolString();
    }
}
