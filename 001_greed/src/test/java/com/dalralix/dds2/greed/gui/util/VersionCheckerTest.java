/*
 * Checks VersionChecker against a running version of 1.2.0 with the published version served by a
 * local stub server whose descriptor URL is put in the jnlp.url property. A published 1.10.0 is
 * offered, which shows a per-part numeric comparison, since as text "1.10.0" sorts before "1.2.0".
 * An equal 1.2.0 gives null.
 */
package com.dalralix.dds2.greed.gui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;

import java.util.Properties;

import org.junit.Test;

import stubs.WikiServer;

/** Check for updates: the version of the published platform descriptor against the running one. */
public class VersionCheckerTest {

    static {
        // Set in a static block, so the running version is in place before any test method runs.
        System.setProperty("platform.version", "1.2.0");
    }

    @Test
    public void onlyANewerPublishedVersionIsOffered() throws Exception {
        WikiServer server = new WikiServer(0, "1.10.0");
        try {
            Properties properties = new Properties();
            properties.setProperty("jnlp.url", server.getDescriptorUrl());
            GreedContext.put(CommonContext.PROPERTIES, properties);
            assertEquals("1.10.0", VersionChecker.getNewerVersion());
            server.setPublishedVersion("1.2.0");
            assertNull(VersionChecker.getNewerVersion());
        } finally {
            // Stopped in finally, so the server does not outlive a failing assertion.
            server.stop();
        }
    }
}
