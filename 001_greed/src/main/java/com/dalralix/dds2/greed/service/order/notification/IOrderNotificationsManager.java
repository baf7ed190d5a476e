/*
 * Contract for showing order notifications to the user and for reading and persisting the on/off
 * setting that gates them.
 */
package com.dalralix.dds2.greed.service.order.notification;

import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds3.transport.msg.ord.NotificationMessage;

public interface IOrderNotificationsManager {

  void notificationReceived(NotificationMessage notificationMessage, Notification notification);

  void saveOrderNotificationsEnabledSetting(boolean showOrderNotifications);

  boolean isShowOrderNotifications();
}
