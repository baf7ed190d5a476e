package com.dalralix.dds2.greed.gui.component.message;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.ClearMessageLogAction;
import com.dalralix.dds2.greed.gui.component.taskbar.AppBadgeHandlerFactory;
import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.docking.framework.header.DefaultDockableHeader;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * The platform's message log: the main panel of the main window (no key) or the console panel of
 * one strategy or plugin (its key and title). Messages that arrive while the panel's tab is not
 * selected are counted as unread, and the count is shown after the tab title.
 */
public class MessagePanel extends CommonPanel {
    private static final long serialVersionUID = 1L;
    /** Console panels of strategies keep this many messages unless the strategy sets another limit. */
    private static final int CUSTOM_PANEL_MAX_MESSAGES = 1000;

    private final boolean customPanel;
    private final String key;
    private final String title;
    private final MessageList messageList = new MessageList();
    private final Action actionCopyMessages;
    private final Action actionClearLog;
    private DefaultDockableHeader dockableHeader;
    private String headerTitle;
    private boolean headerSelected;
    private int unreadMessages;

    public MessagePanel(boolean customPanel, String key, String title) {
        super(new BorderLayout());
        this.customPanel = customPanel;
        this.key = key;
        this.title = title;
        actionCopyMessages = new AbstractAction(LocalizationManager.getText("button.messages.copy")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(messageList.getMessagesText()), null);
            }
        };
        actionClearLog = new AbstractAction(LocalizationManager.getText("button.messages.clear")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                GreedContext.publishEvent(new ClearMessageLogAction(messageList));
                clearUnreadMessages();
            }
        };
    }

    public void build() {
        if (customPanel) {
            messageList.setMaxMessages(CUSTOM_PANEL_MAX_MESSAGES);
        }
        add(new CommonScrollPane(messageList), BorderLayout.CENTER);
    }

    /** Adds the message; with countUnread it counts as unread while the panel's tab is not selected. */
    public void postMessage(Notification notification, boolean countUnread) {
        messageList.addMessage(notification);
        if (countUnread && !headerSelected) {
            unreadMessages++;
            AppBadgeHandlerFactory.getHandler().increase();
            updateHeader();
        }
    }

    public void setMaxMessages(int maxMessages) {
        messageList.setMaxMessages(maxMessages);
    }

    public void clearUnreadMessages() {
        // the badge on the application icon loses the messages of this panel that are read now
        if (unreadMessages > 0) {
            AppBadgeHandlerFactory.getHandler().reset(unreadMessages);
        }
        unreadMessages = 0;
        updateHeader();
    }

    public void setHeaderSelected(boolean selected) {
        headerSelected = selected;
        if (selected) {
            clearUnreadMessages();
        }
    }

    /** Called when the panel's tab becomes the selected one: everything is read, the last row shown. */
    public void updateSelection() {
        clearUnreadMessages();
        if (messageList.getMessageCount() > 0) {
            messageList.ensureIndexIsVisible(messageList.getMessageCount() - 1);
        }
    }

    public void setDockableHeader(DefaultDockableHeader dockableHeader) {
        this.dockableHeader = dockableHeader;
        headerTitle = dockableHeader == null ? null : dockableHeader.getTitle();
        updateHeader();
    }

    private void updateHeader() {
        if (dockableHeader == null) {
            return;
        }
        if (unreadMessages == 0) {
            if (headerTitle != null) {
                dockableHeader.setTitle(headerTitle);
            }
            headerTitle = null;
        } else {
            if (headerTitle == null) {
                headerTitle = dockableHeader.getTitle();
            }
            dockableHeader.setTitle(headerTitle + " (" + unreadMessages + ")");
        }
    }

    public MessageList getMessageList() {
        return messageList;
    }

    public Action getActionCopyMessages() {
        return actionCopyMessages;
    }

    public Action getActionClearLog() {
        return actionClearLog;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}
