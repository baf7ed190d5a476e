/*
 * While running, paints a half-transparent wash over the layer and a turning spinner of twelve
 * spokes. A Swing timer fires about 24 times a second; each firing advances the angle and fires a
 * "tick" property change, which applyPropertyChange turns into a repaint of the layer. The start
 * and stop methods switch the running flag and the timer together. Stop fires one more tick, so
 * the overlay is cleared.
 */
package com.dalralix.dds2.greed.service.wiki;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.Timer;
import javax.swing.plaf.LayerUI;

/**
 * Dims the wrapped content and turns a spinner over it while the documents load.
 */
public class WaitLayerUI extends LayerUI<Container> implements ActionListener {

    private static final long serialVersionUID = 1L;

    private static final int FRAME_DELAY = 1000 / 24;
    private static final int SPOKES = 12;

    private final Timer timer = new Timer(FRAME_DELAY, this);
    private volatile boolean running;
    private int angle;

    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        if (!running) {
            return;
        }
        int w = c.getWidth();
        int h = c.getHeight();
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        g2.setPaint(c.getBackground() == null ? Color.WHITE : c.getBackground());
        g2.fillRect(0, 0, w, h);
        // The spinner radius is a fifth of the smaller side, for example 50 for a 250 by 400
        // layer; each spoke runs from half the radius to the full radius.
        int s = Math.min(w, h) / 5;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(Math.max(1, s / 4), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.setPaint(Color.GRAY);
        g2.translate(w / 2, h / 2);
        g2.rotate(Math.toRadians(angle));
        for (int i = 0; i < SPOKES; i++) {
            // Opacity grows from 1/12 for the first spoke to full for the last, which gives the
            // fading trail.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (i + 1) / (float) SPOKES));
            g2.drawLine(2 * s / 4, 0, s, 0);
            g2.rotate(-2 * Math.PI / SPOKES);
        }
        g2.dispose();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each frame turns the spinner by one spoke, 360 / 12 = 30 degrees, and wraps at 360.
        angle = (angle + 360 / SPOKES) % 360;
        firePropertyChange("tick", 0, 1);
    }

    @Override
    public void applyPropertyChange(PropertyChangeEvent evt, JLayer<? extends Container> layer) {
        if ("tick".equals(evt.getPropertyName())) {
            layer.repaint();
        }
    }

    public void start() {
        running = true;
        timer.start();
    }

    public void stop() {
        running = false;
        timer.stop();
        firePropertyChange("tick", 0, 1);
    }
}
