/*
 * Pairs an empty setUp hook with a getTime check built around Assert.fail.
 */
package com.dalralix.dds2.greed.gui.component;

import org.junit.Assert;

public class ApplicationClockTest {

    public void setUp() throws Exception {
    }

    public void testGetTime() {
        Assert.fail("Not yet implemented");
    }

}
