// Stand-in for the UI library's slide animator: moves a panel from one rectangle to another in steps, and back again to hide it, optionally after a pause.
package com.dalralix.ui.components.panel;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.Timer;

public class AnimatePanel {

    private static final int STEPS = 10;
    private static final int STEP_DELAY_MS = 20;
    private static final int CLOSE_DELAY_MS = 3000;

    protected JComponent panel;
    protected Rectangle from;
    protected Rectangle to;
    protected Timer showTimer;
    protected Timer hideTimer;
    protected Timer closeTimer;

    public AnimatePanel() {
    }

    public AnimatePanel(JComponent panel) {
        this.panel = panel;
    }

    public JComponent getPanel() {
        return panel;
    }

    public void setPanel(JComponent panel) {
        this.panel = panel;
    }

    public void setFrom(Rectangle from) {
        this.from = from;
    }

    public void setTo(Rectangle to) {
        this.to = to;
    }

    /** Slides the panel in; with hideAfter it slides out again after a pause. */
    public void show(final boolean hideAfter) {
        stop();
        panel.setBounds(from);
        panel.setVisible(true);
        showTimer = slide(from, to, new Runnable() {
            @Override
            public void run() {
                if (hideAfter) {
                    createCloseTimer();
                    closeTimer.start();
                }
            }
        });
        showTimer.start();
    }

    /** Slides the panel back out and hides it. */
    public void hide() {
        stop();
        hideTimer = slide(panel.getBounds(), from, new Runnable() {
            @Override
            public void run() {
                panel.setVisible(false);
            }
        });
        hideTimer.start();
    }

    /** A one-shot timer that hides the panel after the pause. */
    protected void createCloseTimer() {
        if (closeTimer != null) {
            closeTimer.stop();
        }
        closeTimer = new Timer(CLOSE_DELAY_MS, e -> hide());
        closeTimer.setRepeats(false);
    }

    public boolean isRunning() {
        return showTimer != null && showTimer.isRunning() || hideTimer != null && hideTimer.isRunning();
    }

    /** Stops every timer and leaves the panel where it is. */
    public void stop() {
        for (Timer timer : new Timer[] {showTimer, hideTimer, closeTimer}) {
            if (timer != null) {
                timer.stop();
            }
        }
    }

    private Timer slide(final Rectangle start, final Rectangle end, final Runnable done) {
        final int[] step = {0};
        final Timer timer = new Timer(STEP_DELAY_MS, null);
        timer.addActionListener(e -> {
            step[0]++;
            float part = Math.min(1f, step[0] / (float) STEPS);
            panel.setBounds(start.x + Math.round((end.x - start.x) * part), start.y + Math.round((end.y - start.y) * part),
                    start.width + Math.round((end.width - start.width) * part), start.height + Math.round((end.height - start.height) * part));
            if (step[0] >= STEPS) {
                timer.stop();
                done.run();
            }
        });
        return timer;
    }
}
