// Stand-in for the UI library's table cell value: the value itself and the text its renderer last showed for it.
package com.dalralix.ui.components.table;

public class CommonTableBean<T> {

    private final T value;
    private String stringValue;

    public CommonTableBean(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public String getStringValue() {
        return stringValue != null ? stringValue : value == null ? null : value.toString();
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    @Override
    public String toString() {
        return getStringValue();
    }
}
