/*
 * Shows each notice as an always-on-top window of 320×140 pixels in the bottom right corner of the
 * screen, and logs it even without a display. addNotificationMessage hands the work to the Swing
 * event thread, show builds the window and stacks it above those already open, and close disposes
 * it and moves the newer windows down. The list of open windows is touched only on the event
 * thread (invokeLater, mouse clicks and Swing timers all run there), so it needs no locking.
 */
package com.dalralix.dds2.greed.notification;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the user's notices as bubbles in the bottom right corner of the screen, the newest on
 * top of the others; a bubble closes on a click or when its time to live is over.
 */
public final class NotificationMessageController {

    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationMessageController.class);
    private static final int WIDTH = 320;
    private static final int HEIGHT = 140;

    /**
     * Open windows, oldest first; a window's place in this list decides its height on the screen.
     */
    private static final List<JWindow> SHOWN = new ArrayList<JWindow>();

    private NotificationMessageController() {
    }

    public static void addNotificationMessage(final NotificationMessageBean bean) {
        LOGGER.info("Notice: " + bean.getTitle() + ": " + bean.getText());
        // Without a display no window can be built, so only the log line remains.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                show(bean);
            }
        });
    }

    private static void show(NotificationMessageBean bean) {
        final JWindow window = new JWindow();
        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(6, 8, 6, 8)));
        panel.add(new JLabel(bean.getTitle()), BorderLayout.NORTH);
        JEditorPane text = new JEditorPane("text/html", bean.getText());
        text.setEditable(false);
        panel.add(text, BorderLayout.CENTER);
        window.getContentPane().add(panel);

        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(window.getGraphicsConfiguration());
        // Added before placing so that the size counts this window: with two open, the third goes
        // 3 × (140 + 10) = 450 pixels above the bottom edge, less the screen insets.
        SHOWN.add(window);
        window.setBounds(screen.x + screen.width - WIDTH - 10 - insets.right,
            screen.y + screen.height - (HEIGHT + 10) * SHOWN.size() - insets.bottom, WIDTH, HEIGHT);

        MouseAdapter close = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                close(window);
            }
        };
        panel.addMouseListener(close);
        text.addMouseListener(close);
        Long ttl = bean.getTtl();
        if (ttl != null && ttl > 0) {
            // Timer takes an int delay, so a longer time to live is cut to Integer.MAX_VALUE; it
            // fires once, and if a click already closed the window, close finds it gone and does
            // nothing.
            Timer timer = new Timer((int) Math.min(Integer.MAX_VALUE, ttl), e -> close(window));
            timer.setRepeats(false);
            timer.start();
        }
        window.setAlwaysOnTop(true);
        window.setVisible(true);
    }

    private static void close(JWindow window) {
        int index = SHOWN.indexOf(window);
        if (SHOWN.remove(window)) {
            window.dispose();
            // index is the closed window's old place; each window after it stood higher and drops
            // one slot of 150 pixels to fill the gap.
            for (int i = index; i < SHOWN.size(); i++) {
                JWindow above = SHOWN.get(i);
                above.setLocation(above.getX(), above.getY() + HEIGHT + 10);
            }
        }
    }
}
