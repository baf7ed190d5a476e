package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.remotelog.AlsMessageBean;
import com.dalralix.dds2.greed.remotelog.RemoteLogMessageType;

/**
 * Posts messages to the platform's message panel and, where they say so, to the remote activity
 * log. A message with a text in English is logged remotely in English unless it is local only.
 */
public interface INotificationUtils {

    /** Sends the message to the remote activity log only, unless it is marked "do not send". */
    void postMessage(AlsMessageBean alsMessageBean);

    void postInfoMessage(String message);

    void postWarningMessage(String message);

    void postWarningMessage(String message, String messageInEnglish, boolean localOnly);

    void postErrorMessage(String message);

    void postErrorMessage(String message, boolean localOnly);

    /** Shown in the panel and always logged remotely, in English, under the given kind. */
    void postFatalMessage(String message, String messageInEnglish, RemoteLogMessageType messageType);
}
