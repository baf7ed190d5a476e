// Stand-in for the trading API of the platform (outside code): time units of periods.
package com.dalralix.api;

public enum Unit {
    Millisecond("MilliSec"), Second("Sec"), Minute("Min"), Hour("Hour"), Day("Day"), Week("Week"), Month("Month"),
    Year("Year");

    private final String compactDescription;

    Unit(String compactDescription) {
        this.compactDescription = compactDescription;
    }

    /** The short name of the unit, as "Min". */
    public String getCompactDescription() {
        return compactDescription;
    }
}
