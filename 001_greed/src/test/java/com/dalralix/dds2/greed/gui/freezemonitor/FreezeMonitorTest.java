/*
 * Exercises freeze detection in two modes. In local mode, system properties configure a
 * UIFreezeDetectorBean whose SimpleFreezeDetectorEventQueue, pushed onto the system queue, prints
 * freezes to System.err. In platform mode, platform properties configure UIFreezeDetectorMonitor,
 * which sends thread dumps to the remote developer log. blockEventThread produces freezes of a
 * known length, and both tests use a 150 ms threshold that a 20 ms block must stay under.
 */
package com.dalralix.dds2.greed.gui.freezemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.remotelog.IRemoteActLog;
import com.dalralix.dds2.greed.remotelog.IRemoteDevLog;
import com.dalralix.dds2.greed.remotelog.IRemoteLog;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class FreezeMonitorTest {

    /**
     * Sleeps on the event thread, then queues an empty task, so another event is dispatched after
     * the blocked one before the method returns.
     */
    private static void blockEventThread(long millis) throws Exception {
        EventQueue.invokeAndWait(() -> {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        EventQueue.invokeAndWait(() -> { });
    }

    @Test
    public void localModeReportsABlockedEventThreadWithItsDuration() throws Exception {
        // The properties are set before the bean is built; the assertion after construction checks
        // that it came out active and in local mode.
        System.setProperty("jnlp.AWTFreeze.trace", "true");
        System.setProperty("jnlp.AWTFreeze.freezeValue", "150");
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        try {
            UIFreezeDetectorBean bean = new UIFreezeDetectorBean();
            assertTrue(bean.isActivate() && bean.isUseLocal());
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(new SimpleFreezeDetectorEventQueue(bean));
            // System.err is redirected only after the queue is pushed, so the captured text holds
            // only what is printed during the blocks.
            System.setErr(new PrintStream(captured, true));
            blockEventThread(20);
            // A 20 ms block is below the 150 ms threshold, so nothing may be printed.
            assertEquals("", captured.toString());
            blockEventThread(400);
        } finally {
            System.setErr(err);
            System.clearProperty("jnlp.AWTFreeze.trace");
            System.clearProperty("jnlp.AWTFreeze.freezeValue");
        }
        // Extracts the reported duration, which must be at least the 400 ms the thread was
        // blocked.
        Matcher m = Pattern.compile("EDT freeze : (\\d+) ms").matcher(captured.toString());
        assertTrue(captured.toString(), m.find());
        assertTrue(Long.parseLong(m.group(1)) >= 400);
    }

    @Test
    public void platformModeSendsOneThreadDumpToTheRemoteLog() throws Exception {
        final List<String> dumps = new ArrayList<>();
        // A fake remote log whose developer log checks the message type and level, then keeps the
        // text. The list is guarded because messages may arrive off the test thread.
        PlatformServiceProvider.getInstance().setRemoteLog(new IRemoteLog() {
            @Override
            public IRemoteDevLog getRemoteDevLog() {
                return new IRemoteDevLog() {
                    @Override
                    public void addMessage(RemoteLogMessageType type, RemoteLogMessageLevel level, String message) {
                        assertEquals(RemoteLogMessageType.UI_FREEZES, type);
                        assertEquals(RemoteLogMessageLevel.ERROR_MESSAGE, level);
                        synchronized (dumps) {
                            dumps.add(message);
                        }
                    }

                    @Override
                    public void setServiceUrl(String serviceUrl) {
                    }

                    @Override
                    public void startSendingThread() {
                    }
                };
            }

            @Override
            public IRemoteActLog getRemoteActLog() {
                return null;
            }
        });
        // Turns on sending thread dumps, with a 150 ms delay.
        Properties properties = new Properties();
        properties.put("sendThreadDumpsToALS", "true");
        properties.put("sendThreadDumpsToALS_AWTdelayInMiliseconds", "150");
        PlatformServiceProvider.getInstance().setPlatformProperties(properties);
        try {
            UIFreezeDetectorMonitor monitor = UIFreezeDetectorMonitor.getInstance();
            monitor.init(null);
            monitor.start();
            assertTrue(monitor.isStarted());
            blockEventThread(20);
            // Two 600 ms freezes follow, yet exactly one dump is expected below.
            blockEventThread(600);
            blockEventThread(600);
            // Leaves time for a pending dump to arrive before the count is taken.
            Thread.sleep(200);
        } finally {
            PlatformServiceProvider.getInstance().setRemoteLog(null);
        }
        // The dump must be marked as an EDT freeze and must include the event thread's name.
        synchronized (dumps) {
            assertEquals(1, dumps.size());
            assertTrue(dumps.get(0).startsWith("EDT-Freeze: "));
            assertTrue(dumps.get(0).contains("thread-name=AWT-EventQueue"));
        }
    }
}
