package com.dalralix.dds2.greed.gui.component.dialog.notifications;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.ui.components.label.CommonLabel;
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
public class NotificationsTrayWindowManager implements INotificationTrayPanelCallback {

    private static final int CARD_TIMEOUT = 8 * 1000;

    private JWindow window;
    private NotificationsTrayPanel shownPanel;

    /** Tells which instruments were unsubscribed because they are no longer available (on the AWT thread). */
    public void showInstrumentsChangedNotification(Set<String> unsubscribedInstruments, Long timestamp) {
        String time = "";
        if (timestamp != null) {
            synchronized (GreedContext.PLATFORM_DATE_FORMAT) {
                time = GreedContext.PLATFORM_DATE_FORMAT.format(new Date(timestamp));
            }
        }
        String text = LocalizationManager.getText("notification.instruments.unsubscribed") + ": "
            + String.join(", ", new TreeSet<String>(unsubscribedInstruments));
        NotificationsTrayPanel panel = new NotificationsTrayPanel(NotificationTrayType.INSTRUMENTS_CHANGED, this) {
            private static final long serialVersionUID = 1L;
        };
        panel.setLayout(new BorderLayout(0, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));
        panel.add(new CommonLabel(time), BorderLayout.NORTH);
        panel.add(new CommonLabel("<html>" + text + "</html>"), BorderLayout.CENTER);
        panel.timer = new Timer(CARD_TIMEOUT, e -> panel.fireNotificationTimedOut());
        panel.timer.setRepeats(false);
        show(panel);
    }

    /** The card on screen, or null. */
    public NotificationsTrayPanel getShownPanel() {
        return shownPanel;
    }

    private void show(NotificationsTrayPanel panel) {
        close();
        Frame owner = (Frame) GreedContext.get(GreedContext.CLIENT_GUI);
        window = new JWindow(owner);
        window.getContentPane().add(panel);
        panel.decorateSizes();
        window.pack();
        Rectangle bounds = owner != null && owner.isShowing() ? owner.getBounds() : window.getGraphicsConfiguration().getBounds();
        window.setLocation(bounds.x + bounds.width - window.getWidth() - 10, bounds.y + bounds.height - window.getHeight() - 30);
        window.setVisible(true);
        shownPanel = panel;
        panel.start();
    }

    @Override
    public void notificationTimedOut(NotificationsTrayPanel panel) {
        if (panel == shownPanel) {
            close();
        }
    }

    private void close() {
        if (shownPanel != null) {
            shownPanel.dispose();
            shownPanel = null;
        }
        if (window != null) {
            window.dispose();
            window = null;
        }
    }
}
