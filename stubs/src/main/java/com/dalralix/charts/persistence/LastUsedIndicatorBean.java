// Stand-in for the charts library's last-used indicator settings (outside code): an indicator's name and inputs.
package com.dalralix.charts.persistence;

import java.util.HashMap;
import java.util.Map;

public class LastUsedIndicatorBean {
    private String name;
    private Map<String, Object> parameters = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
