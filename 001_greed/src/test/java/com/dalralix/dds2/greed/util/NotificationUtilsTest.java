/*
 * Checks that a plain error message posted through NotificationUtils does not reach the remote
 * activity log, while a fatal message does, in its English text and with its message type. A
 * RemoteActLog with two addresses on one stub server is installed through PlatformServiceProvider.
 * The test then collects every JSON object the server received, expecting the fatal message once
 * per address.
 */
package com.dalralix.dds2.greed.util;

import static org.junit.Assert.assertEquals;

import com.dalralix.dds2.greed.remotelog.IRemoteActLog;
import com.dalralix.dds2.greed.remotelog.IRemoteDevLog;
import com.dalralix.dds2.greed.remotelog.IRemoteLog;
import com.dalralix.dds2.greed.remotelog.RemoteLog;
import com.dalralix.dds2.greed.remotelog.RemoteLogMessageType;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubs.RemoteLogServer;

public class NotificationUtilsTest {

    @Test
    public void fatalOrderMessageReachesTheActivityLogInEnglishWithItsTypeAndLocalErrorsDoNot() throws Exception {
        // The log address is kept once per process: reuse its port when another test set it first.
        int port = RemoteLog.isInitialized() ? URI.create(RemoteLog.getNewServiceUrl()).getPort() : 0;
        RemoteLogServer server = new RemoteLogServer(port);
        List<JSONObject> messages = new ArrayList<>();
        try {
            // Both addresses point at the same stub, so posts to either one land in a single
            // received list.
            final RemoteActLog actLog = new RemoteActLog(1, server.getUrl() + "/trade", server.getUrl() + "/");
            PlatformServiceProvider.getInstance().setRemoteLog(new IRemoteLog() {
                public IRemoteDevLog getRemoteDevLog() {
                    // Only the activity log is exercised here, so no dev log is supplied.
                    return null;
                }

                public IRemoteActLog getRemoteActLog() {
                    return actLog;
                }
            });
            NotificationUtils.getInstance().postErrorMessage("Plugin class not accepted.");
            // The first argument is German text and the second English; only the English text is
            // expected in MSG.
            NotificationUtils.getInstance().postFatalMessage("Keine Antwort auf Order 501", "No response on order 501",
                RemoteLogMessageType.WARNING_NO_RESPONSE);

            long end = System.currentTimeMillis() + 15_000L;
            while (messages.size() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                // getReceived returns everything received so far, so the list is rebuilt on each
                // pass to avoid counting bodies twice.
                messages.clear();
                for (String body : server.getReceived()) {
                    JSONArray array = new JSONArray(body);
                    for (int i = 0; i < array.length(); i++) {
                        messages.add(array.getJSONObject(i));
                    }
                }
            }
        } finally {
            // The remote log is reset even on failure, so later code does not post to a stopped
            // server.
            PlatformServiceProvider.getInstance().setRemoteLog(null);
            server.stop();
        }
        // the old and the new log each receive the fatal message only
        assertEquals(2, messages.size());
        for (JSONObject message : messages) {
            assertEquals("No response on order 501", message.getString("MSG"));
            assertEquals("WARNING_NO_RESPONSE", message.getString("MESSAGE_TYPE"));
        }
    }
}
