/*
 * Holds one preset parameter: its display data, a changeable value and its options. create turns a
 * public Configurable field into a parameter, taking the field's current value from an owner
 * instance. copyOf gives the same parameter with another value, as when a preset is built from
 * values given in field order.
 */
package com.dalralix.dds2.greed.agent.strategy.params;

import com.dalralix.api.Configurable;
import com.dalralix.converter.properties.IConnectorParam.FileChooserType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * One parameter of a preset: the field id of a strategy, plugin or connector, the name the user
 * sees, its type and its value.
 */
public class ParameterLocal {

    private final String presetId;
    private final String id;
    private final String name;
    private final String description;
    private final boolean obligatory;
    private final boolean readOnly;
    private final double stepSize;
    private final Class<?> type;
    private Object value;
    private final boolean dateAsLong;
    private final FileChooserType fileChooserType;
    /**
     * Empty unless the annotation or setOptions supplies choices.
     */
    private String[] options = {};

    public ParameterLocal(String presetId, String id, String name, String description, boolean obligatory,
            boolean readOnly, double stepSize, Class<?> type, Object value, boolean dateAsLong,
            FileChooserType fileChooserType) {
        this.presetId = presetId;
        this.id = id;
        this.name = name;
        this.description = description;
        this.obligatory = obligatory;
        this.readOnly = readOnly;
        this.stepSize = stepSize;
        this.type = type;
        this.value = value;
        this.dateAsLong = dateAsLong;
        this.fileChooserType = fileChooserType;
    }

    /**
     * The parameter of a public field annotated {@link Configurable}, with the field's current
     * value in owner; null for any other field.
     */
    public static ParameterLocal create(Field field, String presetId, Object owner) throws IllegalAccessException {
        Configurable configurable = field.getAnnotation(Configurable.class);
        // Fields without the annotation, or that are not public, give null, and callers skip them.
        if (configurable == null || !Modifier.isPublic(field.getModifiers())) {
            return null;
        }
        // A static field is read without an instance, so owner matters only for instance fields.
        Object value = field.get(Modifier.isStatic(field.getModifiers()) ? null : owner);
        // An empty annotation value falls back to the field name, so a field named count with no
        // label is shown as count.
        String name = configurable.value().isEmpty() ? field.getName() : configurable.value();
        // The field name is the id used later to find the field again. The step is fixed at 1,
        // dates are not stored as longs, and only File fields get a file chooser.
        ParameterLocal parameter = new ParameterLocal(presetId, field.getName(), name, "", configurable.obligatory(),
                configurable.readOnly(), 1, field.getType(), value, false,
                field.getType() == java.io.File.class ? FileChooserType.FILE : FileChooserType.NONE);
        parameter.options = configurable.options();
        return parameter;
    }

    /** The same parameter with another value. */
    public static ParameterLocal copyOf(ParameterLocal p, Object value) {
        ParameterLocal copy = new ParameterLocal(p.presetId, p.id, p.name, p.description, p.obligatory, p.readOnly,
                p.stepSize, p.type, value, p.dateAsLong, p.fileChooserType);
        // The options array is shared with the source parameter, not copied.
        copy.options = p.options;
        return copy;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public double getStepSize() {
        return stepSize;
    }

    public Class<?> getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue() {
        // The cast is unchecked: a caller asking for the wrong type gets a ClassCastException
        // where the result is assigned, not here.
        return (T) value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isDateAsLong() {
        return dateAsLong;
    }

    public FileChooserType getFileChooserType() {
        return fileChooserType;
    }

    /** The choices the annotation offers for the value; empty when any value may be typed. */
    public String[] getOptions() {
        return options;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
