package com.dalralix.dds2.greed.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.model.Notification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts a notification to the main window's message panel in its GUI step, and to the platform
 * log at its priority (only there while no main window exists).
 */
public class PostMessageAction extends AppActionEvent {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(PostMessageAction.class);

    private final transient Notification notification;

    public PostMessageAction(Object source, Notification notification) {
        super(source, false, true);
        this.notification = notification;
    }

    @Override
    public void updateGuiAfter() {
        ClientForm clientForm = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        if (clientForm != null) {
            clientForm.getMessagePanel().postMessage(notification, true);
        }
        String priority = notification.getPriority();
        String text = "[" + priority + "] " + notification.getContent();
        if ("ERROR".equals(priority) || "FATAL".equals(priority)) {
            LOGGER.error(text);
        } else if ("WARNING".equals(priority)) {
            LOGGER.warn(text);
        } else {
            LOGGER.info(text);
        }
    }
}
