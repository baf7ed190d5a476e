package com.dalralix.dds2.greed.gui.component.strategy.optimizer.montecarlo;

import java.awt.Color;

/**
 * A cell of the heat map: its place (row x, column y), the profitability of the runs there and
 * the colour that shows it.
 */
public class StrategyModel {

    private final int coordinateX;
    private final int coordinateY;
    private double profitability;
    private Color color;

    public StrategyModel(int coordinateX, int coordinateY) {
        this.coordinateX = coordinateX;
        this.coordinateY = coordinateY;
    }

    public int getCoordinateX() {
        return coordinateX;
    }

    public int getCoordinateY() {
        return coordinateY;
    }

    public double getProfitability() {
        return profitability;
    }

    public void setProfitability(double profitability) {
        this.profitability = profitability;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
