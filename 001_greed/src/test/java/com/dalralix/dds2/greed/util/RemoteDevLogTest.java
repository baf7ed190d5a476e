/*
 * Connects a PlatformFileAppender to a logger and points RemoteDevLog at a stub server. It logs
 * one INFO, the same ERROR with its exception twice, and one FATAL. Exactly two remote messages
 * are expected: the error once, as a stack trace with its exception group and the trimmed login,
 * and the fatal message as plain text. The setup order is initialize, then set the address, then
 * start the sending thread before logging; flushAndTerminate runs in finally before the server
 * stops.
 */
package com.dalralix.dds2.greed.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.log.PlatformFileAppender;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.RemoteLogServer;

public class RemoteDevLogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Flattens every received JSON array body into one list, re-reading all bodies on each call.
     */
    private static List<JSONObject> messages(RemoteLogServer server) {
        List<JSONObject> messages = new ArrayList<>();
        for (String body : server.getReceived()) {
            JSONArray array = new JSONArray(body);
            for (int i = 0; i < array.length(); i++) {
                messages.add(array.getJSONObject(i));
            }
        }
        return messages;
    }

    @Test
    public void loggedErrorsReachTheRemoteLogServerOnceEach() throws Exception {
        RemoteLogServer server = new RemoteLogServer(0);
        // The log folder lives in the temporary folder, so the appender does not write to the
        // default location.
        System.setProperty("jnlp.log.directory", folder.getRoot().getAbsolutePath());
        PlatformFileAppender appender = new PlatformFileAppender();
        Logger logger = Logger.getLogger("platform.remote");
        // The spaces are deliberate: LOGIN is asserted below as "trader1", trimmed.
        CommonContext.setConfig(CommonContext.ACCOUNT_NAME, " trader1 ");
        RemoteDevLog.initialize();
        try {
            appender.setLayout(new PatternLayout("%p %m%n"));
            appender.activateOptions();
            logger.addAppender(appender);
            RemoteDevLog remoteDevLog = RemoteDevLog.getInstance();
            remoteDevLog.setServiceUrl(server.getUrl() + "/");
            // The sending thread starts only after the address is set.
            remoteDevLog.startSendingThread();

            logger.info("only a note");
            for (int i = 0; i < 2; i++) {
                // The same message and exception are logged twice, but only one remote copy is
                // expected.
                logger.error("cannot read the quotes", new java.io.FileNotFoundException("quotes.csv"));
            }
            logger.fatal("out of memory");

            long end = System.currentTimeMillis() + 10_000L;
            while (messages(server).size() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                // Each pass flushes, so queued messages go out without waiting for the sending
                // thread's own timing.
                RemoteDevLog.getInstance().flush();
            }
        } finally {
            // Terminating with a flush before the server stops lets the last messages be
            // delivered; isTerminated is checked afterwards.
            RemoteDevLog.getInstance().flushAndTerminate();
            logger.removeAppender(appender);
            appender.close();
            System.clearProperty("jnlp.log.directory");
            CommonContext.setConfig(CommonContext.ACCOUNT_NAME, null);
            server.stop();
        }
        assertTrue(RemoteDevLog.isTerminated());

        List<JSONObject> messages = messages(server);
        assertEquals(2, messages.size());
        JSONObject error = messages.get(0);
        assertEquals("ERROR", error.getString("LEVEL"));
        assertEquals("STACK_TRACE", error.getString("MESSAGE_TYPE"));
        // FileNotFoundException is a subclass of IOException, and the group is expected to name
        // that parent class.
        assertEquals("IOException", error.getString("EXCEPTION_GROUP"));
        assertEquals("true", error.getString("DEOBFUSCATE"));
        assertEquals("trader1", error.getString("LOGIN"));
        // MSG is expected to start with the logger name, then carry the text and the exception
        // line.
        assertTrue(error.getString("MSG").startsWith("platform.remote"));
        assertTrue(error.getString("MSG").contains("cannot read the quotes"));
        assertTrue(error.getString("MSG").contains("java.io.FileNotFoundException: quotes.csv"));
        assertTrue(error.getString("MESSAGE_ID").endsWith("-1"));
        JSONObject fatal = messages.get(1);
        assertEquals("FATAL", fatal.getString("LEVEL"));
        assertEquals("PLAIN", fatal.getString("MESSAGE_TYPE"));
        assertTrue(fatal.getString("MSG").endsWith("out of memory"));
    }
}
