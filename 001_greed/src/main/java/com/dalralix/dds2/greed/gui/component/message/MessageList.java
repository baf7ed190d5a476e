/*
 * Keeps a panel's notifications in a DefaultListModel and shows each row as "time priority
 * content", formatted by format(). New rows are appended and scrolled into view. trim() drops rows
 * from the front whenever a positive maximum is exceeded, after each add and each change of the
 * limit. The renderer colours rows by priority, and getMessagesText() turns the selected rows, or
 * all of them, into text for copying.
 */
package com.dalralix.dds2.greed.gui.component.message;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.model.Notification;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * The list of one message panel: one row per notification, oldest first, with its time and
 * priority; errors are shown in red and warnings in orange. With a maximum set, the oldest rows
 * are dropped when a new one would exceed it.
 */
public class MessageList extends JList<Notification> {
    private static final long serialVersionUID = 1L;

    private final DefaultListModel<Notification> model = new DefaultListModel<>();
    /**
     * Zero until setMaxMessages is called, so a new list keeps every message.
     */
    private int maxMessages;

    public MessageList() {
        setModel(model);
        // Several separate ranges can be selected, so a copy can take any set of rows.
        getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                Notification notification = (Notification) value;
                // The renderer gets the formatted text, not the notification, and the super call
                // resets the foreground for each row, so a colour set below never carries over to
                // the next row.
                super.getListCellRendererComponent(list, format(notification), index, isSelected, cellHasFocus);
                // Selected rows keep the selection colours, whatever their priority.
                if (!isSelected) {
                    String priority = notification.getPriority();
                    if ("ERROR".equals(priority) || "FATAL".equals(priority)) {
                        setForeground(Color.RED);
                    } else if ("WARNING".equals(priority)) {
                        setForeground(Color.ORANGE.darker());
                    }
                }
                return this;
            }
        });
    }

    public void addMessage(Notification notification) {
        model.addElement(notification);
        // Trimming comes before scrolling, so the index points at the last row that remains.
        trim();
        ensureIndexIsVisible(model.getSize() - 1);
    }

    public void clearMessages() {
        model.clear();
    }

    /** Zero or less keeps every message. */
    public void setMaxMessages(int maxMessages) {
        this.maxMessages = maxMessages;
        // A lowered limit takes effect at once, not only at the next message.
        trim();
    }

    public int getMessageCount() {
        return model.getSize();
    }

    /** The selected rows as text, one a line; all rows when none is selected. */
    public String getMessagesText() {
        List<Notification> rows = getSelectedValuesList();
        // With no selection every row is copied, in model order.
        if (rows.isEmpty()) {
            rows = new ArrayList<>();
            for (int i = 0; i < model.getSize(); i++) {
                rows.add(model.get(i));
            }
        }
        StringBuilder text = new StringBuilder();
        for (Notification notification : rows) {
            text.append(format(notification)).append(System.lineSeparator());
        }
        return text.toString();
    }

    private void trim() {
        if (maxMessages > 0 && model.getSize() > maxMessages) {
            // removeRange includes both ends: with a limit of 3 and 5 rows it removes rows 0 to 1,
            // leaving the newest 3.
            model.removeRange(0, model.getSize() - maxMessages - 1);
        }
    }

    static String format(Notification notification) {
        String time;
        // Formatting holds the lock of the shared platform date format, since that one formatter
        // object serves every caller.
        synchronized (GreedContext.PLATFORM_DATE_FORMAT) {
            time = GreedContext.PLATFORM_DATE_FORMAT.format(notification.getTimestamp());
        }
        return time + " " + notification.getPriority() + " " + notification.getContent();
    }
}
