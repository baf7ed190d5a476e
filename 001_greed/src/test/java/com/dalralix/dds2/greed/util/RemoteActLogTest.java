/*
 * Sends one order group and one connection message through a RemoteActLog that posts to two
 * addresses on a stub server. It then splits the received JSON messages by whether MSG starts with
 * "Sending order". The order is expected at both addresses with its formatted text, login and
 * source. The connection message is expected only once.
 */
package com.dalralix.dds2.greed.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.remotelog.AlsMessageBean;
import com.dalralix.dds2.greed.remotelog.RemoteLog;
import com.dalralix.dds2.greed.remotelog.RemoteLogMessageType;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubs.RemoteLogServer;

public class RemoteActLogTest {

    /**
     * Flattens every received body, each a JSON array, into one list. It re-reads the server on
     * every call, so the count covers everything received so far.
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
    public void sentOrderReachesBothLogsAndANoClientLogMessageOnlyTheNewOne() throws Exception {
        // The log address is kept once per process: reuse its port when another test set it first.
        RemoteLogServer server = new RemoteLogServer(RemoteLog.isInitialized() ? URI.create(RemoteLog.getNewServiceUrl()).getPort() : 0);
        // The account name supplies the LOGIN field and is cleared in finally so it does not leak
        // into other tests.
        CommonContext.setConfig(CommonContext.ACCOUNT_NAME, "trader1");
        try {
            RemoteActLog log = new RemoteActLog(1, server.getUrl() + "/trade", server.getUrl() + "/");
            OrderMessageExt order = new OrderMessageExt();
            order.setOrderId("77");
            order.setInstrument("EUR/USD");
            order.setSide(OrderSide.BUY);
            order.setAmount(new BigDecimal("1000000"));
            order.setPriceClient(new BigDecimal("1.08515"));
            OrderGroupMessage group = new OrderGroupMessage();
            group.setOrderGroupId("501");
            group.getOrders().add(order);

            // The test passes itself as the source, so SOURCE is expected to be this test's class
            // name.
            log.add(this, group, OrderDirection.OPEN);
            // This message is expected once in total, not once per address.
            log.add("connection lost", null, RemoteLogMessageType.CONNECTION, new AlsMessageBean(false));

            long end = System.currentTimeMillis() + 15_000L;
            // The loop waits for three messages: two copies of the order plus the single
            // connection message.
            while (messages(server).size() < 3 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        } finally {
            CommonContext.setConfig(CommonContext.ACCOUNT_NAME, null);
            server.stop();
        }

        List<JSONObject> orders = new ArrayList<>();
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject message : messages(server)) {
            (message.getString("MSG").startsWith("Sending order") ? orders : others).add(message);
        }
        assertEquals(2, orders.size());
        for (JSONObject message : orders) {
            // The expected text has the direction, then the group id, then each order's fields in
            // brackets, followed by a trailing space.
            assertEquals("Sending order: OPEN orderGroupId=501, orders=[orderId=77, instrument=EUR/USD, side=BUY,"
                    + " amount=1000000, priceClient=1.08515] ", message.getString("MSG"));
            assertEquals("trader1", message.getString("LOGIN"));
            assertEquals(RemoteActLogTest.class.getName(), message.getString("SOURCE"));
            assertTrue(message.getString("MESSAGE_ID").endsWith("-1"));
        }
        assertEquals(1, others.size());
        assertEquals("connection lost", others.get(0).getString("MSG"));
        assertEquals("CONNECTION", others.get(0).getString("MESSAGE_TYPE"));
    }
}
