// Stand-in for the UI library's hidable panel: shows its content (state 2) or hides it (state 4); switching can shrink or grow its height in steps, calling the performer's hooks.
package com.dalralix.ui.components.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Timer;

public class HidablePanel extends TransparentPanel {

    private static final long serialVersionUID = 1L;

    public static final int STATE_SHOWN = 2;
    public static final int STATE_HIDDEN = 4;

    private static final int STEPS = 8;
    private static final int STEP_DELAY_MS = 20;

    private final Component content;
    private final HideAnimationPerformer performer;
    private int state = STATE_SHOWN;
    private Integer animatedHeight;
    private Timer timer;

    public HidablePanel(Component content, HideAnimationPerformer performer) {
        super(new BorderLayout());
        this.content = content;
        this.performer = performer;
        render();
    }

    public void render() {
        removeAll();
        add(content, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    public int getState() {
        return state;
    }

    /** Shows (2) or hides (4) the content at once. */
    public void setState(int newState) {
        if (newState != STATE_SHOWN && newState != STATE_HIDDEN) {
            throw new IllegalArgumentException("Illegal state: " + newState);
        }
        if (timer != null) {
            timer.stop();
        }
        state = newState;
        animatedHeight = null;
        content.setVisible(newState == STATE_SHOWN);
        revalidate();
    }

    public boolean inProgress() {
        return timer != null && timer.isRunning();
    }

    /** Turns to the other state, in steps when animated; the performer is told of each step and of the end. */
    public void switchState(boolean animate) {
        if (inProgress()) {
            return;
        }
        final int target = state == STATE_SHOWN ? STATE_HIDDEN : STATE_SHOWN;
        if (!animate) {
            setState(target);
            performer.done();
            return;
        }
        content.setVisible(true);
        final int fullHeight = content.getPreferredSize().height;
        final int[] step = {0};
        performer.beforeTimerCreation();
        timer = new Timer(STEP_DELAY_MS, null);
        timer.addActionListener(e -> {
            step[0]++;
            int shown = fullHeight * step[0] / STEPS;
            animatedHeight = target == STATE_HIDDEN ? fullHeight - shown : shown;
            revalidate();
            performer.onTimerTick();
            if (step[0] >= STEPS) {
                timer.stop();
                setState(target);
                performer.done();
            }
        });
        animatedHeight = target == STATE_HIDDEN ? fullHeight : 0;
        performer.onTimerStart();
        timer.start();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (animatedHeight != null) {
            size.height = animatedHeight;
        }
        return size;
    }
}
