/*
 * Checks that the log4j file appender writes into the folder named by the jnlp.log.directory
 * system property, under a timestamped LOG_ name rather than the file name it is given. It also
 * checks that older LOG_ files are pruned down to the newest five, that other files are left
 * alone, and that each event is also queued locally. The test creates seven aged old logs,
 * activates the appender, appends one ERROR event and closes the appender before inspecting the
 * folder and the queue.
 */
package com.dalralix.dds2.greed.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.login.controller.LocalLogMessageBean;
import com.dalralix.login.controller.LocalLogMessageQueue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlatformFileAppenderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesItsLogInTheChosenFolderAndKeepsOnlyTheNewestFiveOldOnes() throws Exception {
        File dir = folder.newFolder("logs");
        long now = System.currentTimeMillis();
        for (int i = 0; i < 7; i++) {
            File old = new File(dir, "LOG_old" + i + ".log");
            Files.write(old.toPath(), new byte[0]);
            // Ages run from 7 minutes old for i=0 down to 1 minute old for i=6, so LOG_old0 and
            // LOG_old1 are the two oldest files and the ones expected to be pruned.
            assertTrue(old.setLastModified(now - (7 - i) * 60_000L));
            Thread.sleep(20);
        }
        File other = new File(dir, "notes.txt");
        Files.write(other.toPath(), new byte[0]);

        // The property is set before the appender is built and activated. It is cleared in finally
        // so that later tests do not inherit this folder.
        System.setProperty("jnlp.log.directory", dir.getAbsolutePath());
        PlatformFileAppender appender = new PlatformFileAppender();
        try {
            appender.setLayout(new PatternLayout("%p %m%n"));
            // The expected file name asserted below follows the LOG_ timestamp pattern, so this
            // name is expected to have no effect.
            appender.setFile("ignored.log");
            appender.activateOptions();
            Logger logger = Logger.getLogger("platform.test");
            appender.doAppend(new LoggingEvent(Logger.class.getName(), logger, Level.ERROR, "order rejected", null));
        } finally {
            appender.close();
            System.clearProperty("jnlp.log.directory");
        }

        // The current file name is read statically, so it is still available after close.
        File current = new File(PlatformFileAppender.getCurrentlogFile());
        assertEquals(dir.getCanonicalFile(), current.getParentFile());
        assertTrue(current.getName().matches("LOG_\\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d\\.log"));
        assertEquals("ERROR order rejected", new String(Files.readAllBytes(current.toPath()), StandardCharsets.UTF_8).trim());

        Set<String> names = new HashSet<>(Arrays.asList(dir.list()));
        assertFalse(names.contains("LOG_old0.log"));
        assertFalse(names.contains("LOG_old1.log"));
        for (int i = 2; i < 7; i++) {
            assertTrue(names.contains("LOG_old" + i + ".log"));
        }
        assertTrue(names.contains("notes.txt"));
        // Seven entries are expected: the five newest old logs, notes.txt and the new log.
        assertEquals(7, names.size());

        // the event also goes to the local log queue that feeds the remote log
        LocalLogMessageBean queued = LocalLogMessageQueue.getInstance().poll();
        assertEquals("order rejected", queued.getRenderedMessage());
        assertEquals(Level.ERROR, queued.getLevel());
    }
}
