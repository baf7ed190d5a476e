/*
 * Collects written bytes line by line and posts each non-blank line as a Notification to a message
 * panel looked up by key and title, falling back to NotificationUtils when no panel is obtained.
 * write triggers flush on each newline byte. flush builds the notification on the calling thread
 * and hands delivery to the Swing event thread with invokeLater, so the panel lookup and repaint
 * happen there.
 */
package com.dalralix.dds2.greed.console;

import com.dalralix.dds2.greed.gui.component.message.MessagePanel;
import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds2.greed.util.NotificationUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StrategyOutputStream extends OutputStream {

    // logger
    private final static Logger LOGGER = LoggerFactory.getLogger(StrategyOutputStream.class);

    private String priority = "INFO";
    private String key = null;
    private String title = null;

    /**
     * 
     * @param key the key of the target message panel
     * @param title the title of the target message panel
     * @param priority the priority of the posted notifications
     */
    public StrategyOutputStream(String key, String title, String priority) {
        this.key = key;
        this.title = title;
        this.priority = priority;
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    @Override
    public void write(int b) throws IOException {
        baos.write(b);
        if (b == '\n') {
            flush();
        }
    }

    @Override
    public void flush() throws IOException {

        final String msg = new String(baos.toByteArray());
        if (msg.trim().length() > 0) {
            final Notification notification = new Notification(msg);
            notification.setPriority(priority);

            // The message text is copied into a new String before the buffer is reset below, so
            // the reset does not change the queued delivery.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {

                    MessagePanel pnl = null;
                    try {
                        pnl = MessagePanelManager.getInstance().getPanel(key, title);
                    } catch (Exception e) {
                        LOGGER.error(e.getLocalizedMessage(), e);
                    }

                    // A failed lookup is logged and treated like a missing panel, so the line
                    // still reaches the console.
                    if (pnl != null) {
                        pnl.postMessage(notification, true);
                        pnl.repaint();
                    } else {
                        // puts to console
                        ((NotificationUtils) NotificationUtils.getInstance()).postMessage(notification);
                    }
                }

            });

        }
        baos.reset();

    }

}
