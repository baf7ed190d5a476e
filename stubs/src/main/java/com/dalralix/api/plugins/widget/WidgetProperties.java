// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.plugins.widget;

public final class WidgetProperties {
    /** The container a plugin widget opens in: the main (chart) area, the bottom or the left one. */
    public enum Position { MAIN, BOTTOM, LEFT }

    private Position position = Position.BOTTOM;

    private WidgetProperties() {
    }

    public static WidgetProperties newInstance() {
        return new WidgetProperties();
    }

    public WidgetProperties position(Position position) {
        this.position = position;
        return this;
    }

    public Position getPosition() {
        return position;
    }
}
