package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds3.transport.msg.authorization.PersonalNotificationMessage;
import com.dalralix.dds3.transport.msg.ord.NotificationMessage;
import com.dalralix.dds3.transport.msg.types.NotificationMessageCode;

import java.util.EnumSet;
import java.util.Set;

/**
 * Turns the server's notices into notifications of the message panel.
 */
public final class NotificationMessageUtils {

    /** Notices of an order or merge that did not go through. */
    private static final Set<NotificationMessageCode> FAILURES = EnumSet.of(NotificationMessageCode.REJECTED_COUNTERPARTY,
        NotificationMessageCode.REJECT_AND_RESUBMIT, NotificationMessageCode.REJECT_INVALID_ORDER,
        NotificationMessageCode.REJECT_NO_MARGIN, NotificationMessageCode.REJECTED_MIN_OPEN_AMOUNT,
        NotificationMessageCode.UNSUFFICIENT_MARGIN, NotificationMessageCode.POSITION_LIMIT,
        NotificationMessageCode.MAX_INSTR_EXPOSURE, NotificationMessageCode.POSITION_MERGE_FAILED,
        NotificationMessageCode.SYSTEM_UNAVAILABLE);

    private NotificationMessageUtils() {
    }

    /** An order notice: ERROR when the order or merge failed, else INFO. */
    public static Notification convert(NotificationMessage notificationMessage) {
        Notification notification = new Notification(notificationMessage.getText());
        notification.setPriority(FAILURES.contains(notificationMessage.getCode()) ? "ERROR" : "INFO");
        return notification;
    }

    /** A personal notice of the user, at INFO. */
    public static Notification convert(PersonalNotificationMessage personalNotificationMessage) {
        return new Notification(personalNotificationMessage.getText());
    }
}
