// Stand-in for the charts library's chart view (outside code): a Swing panel naming the chart and drawing its prices.
package com.dalralix.charts.view.swing;

import com.dalralix.api.IChartObject;
import com.dalralix.charts.drawings.OrderLineChartObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleConsumer;
import javax.swing.JPanel;

/**
 * Shows a title line (instrument, period, side) and a line through the closing prices of the chart's bars, scaled
 * between their lowest and highest values, with those two values and the last price written at the right.
 */
public abstract class AbstractChartPanelView extends JPanel {
    private static final int MAX_POINTS = 2000;

    private final List<Double> closes = new ArrayList<>();
    private String title = "";
    private Color background = Color.WHITE;
    private Color foreground = Color.DARK_GRAY;
    private Color line = new Color(0, 120, 0);
    private List<? extends IChartObject> drawings = new ArrayList<>();
    private DoubleConsumer pricePickListener;
    /** The price scale of the last painting: lowest price, its span, and the top and bottom pixel rows. */
    private double scaleMin;
    private double scaleSpan;
    private int scaleTop;
    private int scaleBottom;

    /** Where a drop lands on a chart panel. */
    public enum DropLocation {
        NONE, CHART, SUB_CHART
    }

    protected AbstractChartPanelView() {
        setOpaque(true);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                DoubleConsumer listener = pricePickListener;
                if (listener != null && scaleBottom > scaleTop) {
                    pricePickListener = null;
                    listener.accept(scaleMin + (double) (scaleBottom - e.getY()) / (scaleBottom - scaleTop) * scaleSpan);
                }
            }
        });
    }

    /** The chart's drawings; order lines among them are drawn across the chart at their price. */
    public void setDrawings(List<? extends IChartObject> drawings) {
        this.drawings = drawings;
        repaint();
    }

    /** Told the price of the next click on the chart, once; null stops picking. */
    public void setPricePickListener(DoubleConsumer listener) {
        this.pricePickListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        repaint();
    }

    public void setColors(Color background, Color foreground, Color line) {
        this.background = background;
        this.foreground = foreground;
        this.line = line;
        repaint();
    }

    /** Starts a new bar at this price. */
    public synchronized void addBar(double close) {
        closes.add(close);
        if (closes.size() > MAX_POINTS) {
            closes.remove(0);
        }
        repaint();
    }

    /** Moves the close of the running bar to this price. */
    public synchronized void updateBar(double close) {
        if (closes.isEmpty()) {
            closes.add(close);
        } else {
            closes.set(closes.size() - 1, close);
        }
        repaint();
    }

    public synchronized void clearBars() {
        closes.clear();
        repaint();
    }

    public synchronized List<Double> getCloses() {
        return new ArrayList<>(closes);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(background);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(foreground);
            g.setFont(getFont().deriveFont(Font.BOLD));
            FontMetrics fm = g.getFontMetrics();
            g.drawString(title, 6, fm.getAscent() + 4);
            List<Double> values = getCloses();
            if (values.isEmpty()) {
                return;
            }
            double min = values.stream().mapToDouble(Double::doubleValue).min().orElse(0);
            double max = values.stream().mapToDouble(Double::doubleValue).max().orElse(0);
            List<OrderLineChartObject> lines = new ArrayList<>();
            for (IChartObject drawing : drawings) {
                if (drawing instanceof OrderLineChartObject) {
                    lines.add((OrderLineChartObject) drawing);
                    min = Math.min(min, ((OrderLineChartObject) drawing).getPrice());
                    max = Math.max(max, ((OrderLineChartObject) drawing).getPrice());
                }
            }
            int top = fm.getHeight() + 10;
            int bottom = getHeight() - 10;
            int right = getWidth() - 10 - fm.stringWidth(String.valueOf(max)) - 6;
            if (bottom <= top || right <= 10) {
                return;
            }
            double span = max - min == 0 ? 1 : max - min;
            int count = values.size();
            int[] xs = new int[count];
            int[] ys = new int[count];
            for (int i = 0; i < count; i++) {
                xs[i] = count == 1 ? right : 10 + (int) ((long) (right - 10) * i / (count - 1));
                ys[i] = bottom - (int) Math.round((values.get(i) - min) / span * (bottom - top));
            }
            scaleMin = min;
            scaleSpan = span;
            scaleTop = top;
            scaleBottom = bottom;
            g.setColor(line);
            g.setStroke(new BasicStroke(1.5f));
            g.drawPolyline(xs, ys, count);
            g.setStroke(new BasicStroke(1f));
            for (OrderLineChartObject orderLine : lines) {
                int y = bottom - (int) Math.round((orderLine.getPrice() - min) / span * (bottom - top));
                g.setColor(orderLine.getColor());
                g.drawLine(10, y, right, y);
                g.drawString(orderLine.getLabel(), 14, y - 2);
            }
            g.setColor(foreground);
            g.setFont(getFont());
            g.drawString(String.valueOf(max), right + 6, top + fm.getAscent() / 2);
            g.drawString(String.valueOf(min), right + 6, bottom);
            g.drawString(String.valueOf(values.get(count - 1)), right + 6, ys[count - 1] + fm.getAscent() / 2);
        } finally {
            g.dispose();
        }
    }
}
