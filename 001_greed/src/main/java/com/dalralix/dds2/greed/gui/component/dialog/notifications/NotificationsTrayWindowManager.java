/*
 * Each call replaces whatever card is still on screen: show first closes the old window and its
 * timer, then opens a new borderless window owned by the client frame. A one-shot timer later
 * calls close, which clears both fields so the next call starts fresh.
 */
package com.dalralix.dds2.greed.gui.component.dialog.notifications;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.l10n.LocalizationManager;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import javax.swing.BorderFactory;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * Shows tray cards in a small window at the bottom right of the main window; a card closes when
 * its timer runs out.
 */
public class NotificationsTrayWindowManager {

    /**
     * Milliseconds a card stays on screen before its one-shot timer closes it.
     */
    private static final int CARD_TIMEOUT = 8 * 1000;

    private JWindow window;
    private Timer timer;

    /** Tells which instruments were unsubscribed because they are no longer available (on the AWT thread). */
    public void showInstrumentsChangedNotification(Set<String> unsubscribedInstruments, Long timestamp) {
        String time = "";
        if (timestamp != null) {
            // The date format is shared through the context, so formatting is done while holding
            // its lock.
            synchronized (GreedContext.PLATFORM_DATE_FORMAT) {
                time = GreedContext.PLATFORM_DATE_FORMAT.format(new Date(timestamp));
            }
        }
        // The TreeSet sorts the names, so {"B", "A"} ends the text with "A, B".
        String text = LocalizationManager.getText("notification.instruments.unsubscribed") + ": "
            + String.join(", ", new TreeSet<String>(unsubscribedInstruments));
        CommonPanel card = new CommonPanel();
        card.setLayout(new BorderLayout(0, 4));
        card.setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));
        card.add(new CommonLabel(time), BorderLayout.NORTH);
        card.add(new CommonLabel("<html>" + text + "</html>"), BorderLayout.CENTER);
        show(card);
    }

    private void show(CommonPanel card) {
        close();
        Frame owner = (Frame) GreedContext.get(GreedContext.CLIENT_GUI);
        window = new JWindow(owner);
        window.getContentPane().add(card);
        window.pack();
        // Without a showing owner the screen bounds are used; e.g. a 1920x1080 frame at 0,0 and a
        // 300x100 window give location 1610, 950.
        Rectangle bounds = owner != null && owner.isShowing() ? owner.getBounds() : window.getGraphicsConfiguration().getBounds();
        window.setLocation(bounds.x + bounds.width - window.getWidth() - 10, bounds.y + bounds.height - window.getHeight() - 30);
        window.setVisible(true);
        timer = new Timer(CARD_TIMEOUT, e -> close());
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Null fields are skipped, so this runs both before a card is shown and when the timer fires.
     */
    private void close() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        if (window != null) {
            window.dispose();
            window = null;
        }
    }
}
