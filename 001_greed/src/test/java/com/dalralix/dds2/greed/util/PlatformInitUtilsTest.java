/*
 * Checks how setExtSysIdForOrderGroup fills the external system id of a group and its orders. An
 * id already carried by one order becomes the group's id and is copied to orders that lack one. A
 * group where no order has an id gets a newly made id, which is shared with its order.
 */
package com.dalralix.dds2.greed.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;

import java.util.Arrays;

import org.junit.Test;

public class PlatformInitUtilsTest {

    @Test
    public void orderGroupTakesTheIdOfItsOrderAndHandsItToTheOthers() {
        OrderMessageExt opening = new OrderMessageExt();
        OrderMessageExt stopLoss = new OrderMessageExt();
        // Only the second order carries an id, which shows that the id need not sit on the first
        // order.
        stopLoss.setExternalSysId("label1");
        OrderGroupMessage group = new OrderGroupMessage();
        group.setOrders(Arrays.asList(opening, stopLoss));

        PlatformInitUtils.setExtSysIdForOrderGroup(group);

        assertEquals("label1", group.getExternalSysId());
        assertEquals("label1", opening.getExternalSysId());
    }

    @Test
    public void orderGroupWithoutAnyIdGetsANewOne() {
        OrderMessageExt opening = new OrderMessageExt();
        OrderGroupMessage group = new OrderGroupMessage();
        group.setOrders(Arrays.asList(opening));

        PlatformInitUtils.setExtSysIdForOrderGroup(group);

        // Only presence and equality are checked, not the form of the new id.
        assertNotNull(group.getExternalSysId());
        assertEquals(group.getExternalSysId(), opening.getExternalSysId());
    }
}
