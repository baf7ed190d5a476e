// Stand-in for the UI library's pie chart panel: with no slices it shows the localised "no data" text in its centre.
package com.dalralix.ui.components.piechart;

import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

public class PieChartPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private String noDataKey;

    public PieChartPanel() {
        setOpaque(false);
    }

    public void setNoDataKey(String noDataKey) {
        this.noDataKey = noDataKey;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (noDataKey != null) {
            String text = LocalizationManager.getText(noDataKey);
            FontMetrics metrics = g.getFontMetrics();
            g.setColor(getForeground());
            g.drawString(text, (getWidth() - metrics.stringWidth(text)) / 2, (getHeight() + metrics.getAscent()) / 2);
        }
    }
}
