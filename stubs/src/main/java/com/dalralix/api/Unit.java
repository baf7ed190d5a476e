// Stand-in for the trading API of the platform (outside code): time units of periods.
package com.dalralix.api;

public enum Unit {
    Millisecond, Second, Minute, Hour, Day, Week, Month, Year
}
