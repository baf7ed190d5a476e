/*
 * Decides whether an incoming order notification message should pop up a dialog and, if so,
 * schedules that dialog on the Swing event thread. A message passes only when the user setting is
 * on and its code is in a fixed set of fill, reject, cancel, merge and limit codes, or is an
 * acceptance whose text names a pending order kind. The setting lives in the shared settings
 * storage, fetched from GreedContext on every call, so nothing is cached here.
 */
package com.dalralix.dds2.greed.service.order.notification;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.dialog.layer.LayerDialogManager;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds3.transport.msg.ord.NotificationMessage;
import com.dalralix.dds3.transport.msg.types.NotificationMessageCode;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderNotificationsManager implements IOrderNotificationsManager {

  private static final Logger LOGGER = LoggerFactory.getLogger(OrderNotificationsManager.class);

  @Override
  public void notificationReceived(final NotificationMessage notificationMessage, final Notification notification) {

    if (isNotificationSupported(notificationMessage) && isShowOrderNotifications()) {
      // invokeLater defers building the dialog to the Swing event dispatch thread, whatever thread
      // calls this method; the final parameters are captured by the Runnable.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          LayerDialogManager.showOrderDialog(((ClientForm) GreedContext.get("clientGui")), notificationMessage.getCode(), notification);
        }
      });
    }
  }

  @Override
  public void saveOrderNotificationsEnabledSetting(boolean showOrderNotifications) {
    boolean previousShowOrderNotifications = getStorage().restoreOrderNotificationOn();

    // Writes only when the value differs, so saving the current value leaves the storage
    // untouched.
    if (previousShowOrderNotifications != showOrderNotifications) {
      getStorage().saveOrderNotificationOn(showOrderNotifications);
    }
  }

  @Override
  public boolean isShowOrderNotifications() {
    return getStorage().restoreOrderNotificationOn();
  }

  private boolean isNotificationSupported(NotificationMessage notificationMessage) {
    NotificationMessageCode code = notificationMessage.getCode();
    boolean result = false;

    // A null code is never supported; result stays false.
    if (code != null) {
      switch (code) {
        case ORDER_FILLED:
        case ORDER_FILLED_PARTIALLY:
        case REJECTED_COUNTERPARTY:
        case REJECT_AND_RESUBMIT:
        case REJECT_INVALID_ORDER:
        case REJECT_NO_MARGIN:
        case REJECTED_MIN_OPEN_AMOUNT:
        case ORDER_CANCELED:
        case POSITION_MERGED_TO:
        case POSITION_MERGED_CLOSED:
        case POSITION_MERGE_FAILED:
        case UNSUFFICIENT_MARGIN:
        case POSITION_LIMIT:
        case MAX_INSTR_EXPOSURE:
          result = true;
          break;
        // Acceptances are shown only when the text contains one of the listed substrings; for
        // example "BUY LIMIT" matches through "LIMIT", while null or empty text gives false.
        case ORDER_ACCEPTED: {
          String text = notificationMessage.getText();
          if (!ObjectUtils.isNullOrEmpty(text) &&
              (text.contains("STOP") || text.contains("LIMIT")
                  || text.contains("MIT") || text.contains("PLACE")
                  || text.contains("TAKE PROFIT"))) {
            result = true;
          } else {
            result = false;
          }
          break;
        }
        default:
          result = false;
          break;
      }
    }
    return result;
  }

  private ClientSettingsStorage getStorage() {
    return (ClientSettingsStorage) GreedContext.get("settingsStorage");
  }
}
