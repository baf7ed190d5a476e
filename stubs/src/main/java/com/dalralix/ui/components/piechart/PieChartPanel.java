// Stand-in for the UI library's pie chart panel: one slice per datum sized by its value, with its share in percent; with no slices it shows the localised "no data" text.
package com.dalralix.ui.components.piechart;

import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JPanel;

public class PieChartPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    private String noDataKey;
    private final List<IPieChartData> data = new ArrayList<>();
    private boolean showPercentage;
    private Consumer<IPieChartData> sliceListener;

    public PieChartPanel() {
        setOpaque(false);
        setToolTipText("");
        addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                IPieChartData slice = sliceAt(e.getX(), e.getY());
                if (slice != null && sliceListener != null) {
                    sliceListener.accept(slice);
                }
            }
        });
    }

    public void setNoDataKey(String noDataKey) {
        this.noDataKey = noDataKey;
        repaint();
    }

    /** Shows the slices; each gets its share of the total value in percent. */
    public void setData(List<? extends IPieChartData> slices) {
        data.clear();
        data.addAll(slices);
        BigDecimal total = BigDecimal.ZERO;
        for (IPieChartData slice : data) {
            total = total.add(slice.getValue());
        }
        for (IPieChartData slice : data) {
            slice.setPercentage(total.signum() == 0 ? BigDecimal.ZERO
                    : slice.getValue().multiply(HUNDRED).divide(total, 2, RoundingMode.HALF_EVEN));
        }
        repaint();
    }

    public List<IPieChartData> getData() {
        return new ArrayList<>(data);
    }

    /** Whether the slice labels give the share in percent rather than the value shown. */
    public void setShowPercentage(boolean showPercentage) {
        this.showPercentage = showPercentage;
        repaint();
    }

    public boolean isShowPercentage() {
        return showPercentage;
    }

    /** Told of the slice clicked. */
    public void setSliceListener(Consumer<IPieChartData> sliceListener) {
        this.sliceListener = sliceListener;
    }

    /** The label of a slice: its name and its share or its value. */
    public String getLabel(IPieChartData slice) {
        BigDecimal number = showPercentage ? slice.getPercentage() : slice.getValueToShow();
        return slice.getName() + " " + (number == null ? "" : number.stripTrailingZeros().toPlainString() + (showPercentage ? "%" : ""));
    }

    private IPieChartData sliceAt(int x, int y) {
        int size = Math.min(getWidth(), getHeight()) - 20;
        double dx = x - getWidth() / 2.0;
        double dy = getHeight() / 2.0 - y;
        if (size <= 0 || Math.hypot(dx, dy) > size / 2.0) {
            return null;
        }
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        double start = 90;
        for (IPieChartData slice : data) {
            double extent = slice.getPercentage() == null ? 0 : slice.getPercentage().doubleValue() * 3.6;
            double from = (start - extent + 720) % 360;
            double offset = (angle - from + 360) % 360;
            if (offset <= extent) {
                return slice;
            }
            start -= extent;
        }
        return null;
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        IPieChartData slice = sliceAt(event.getX(), event.getY());
        return slice == null ? null : slice.toString();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        FontMetrics metrics = g.getFontMetrics();
        if (data.isEmpty()) {
            if (noDataKey != null) {
                String text = LocalizationManager.getText(noDataKey);
                g.setColor(getForeground());
                g.drawString(text, (getWidth() - metrics.stringWidth(text)) / 2, (getHeight() + metrics.getAscent()) / 2);
            }
            return;
        }
        int size = Math.min(getWidth(), getHeight()) - 20;
        int x = (getWidth() - size) / 2;
        int y = (getHeight() - size) / 2;
        double start = 90;
        int index = 0;
        for (IPieChartData slice : data) {
            double extent = slice.getPercentage() == null ? 0 : slice.getPercentage().doubleValue() * 3.6;
            g.setColor(Color.getHSBColor((index++ * 0.13f) % 1f, 0.5f, 0.9f));
            g.fillArc(x, y, size, size, (int) Math.round(start), -(int) Math.round(extent));
            double middle = Math.toRadians(start - extent / 2);
            String label = getLabel(slice);
            g.setColor(getForeground());
            g.drawString(label, (int) (getWidth() / 2.0 + Math.cos(middle) * size / 3 - metrics.stringWidth(label) / 2.0),
                    (int) (getHeight() / 2.0 - Math.sin(middle) * size / 3));
            start -= extent;
        }
    }
}
