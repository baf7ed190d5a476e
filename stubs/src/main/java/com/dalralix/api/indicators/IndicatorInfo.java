// Stand-in for the trading API of the platform (outside code): the description of an indicator.
package com.dalralix.api.indicators;

public class IndicatorInfo {
    private final String name;
    private final String title;
    private final String groupName;
    private boolean unstablePeriod;

    public IndicatorInfo(String name, String title, String groupName) {
        this.name = name;
        this.title = title;
        this.groupName = groupName;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isUnstablePeriod() {
        return unstablePeriod;
    }
}
