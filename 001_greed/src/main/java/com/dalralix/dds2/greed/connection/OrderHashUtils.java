/*
 * Detects whether the client's displayed positions and pending orders disagree with the server's
 * account state by hashing their ids and comparing the result to the hash carried in an account
 * info message. checkAccountHash is throttled to roughly one comparison per five seconds. It also
 * skips the comparison within two seconds after setLastPositionOrderUpdateTime is called. Both
 * timestamps are static and are written under a shared lock. The local hash is built from sorted
 * ids read from the GUI's positions and orders table models.
 */
package com.dalralix.dds2.greed.connection;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.orders.OrderCommonTableModel;
import com.dalralix.dds2.greed.gui.component.orders.OrdersPanel;
import com.dalralix.dds2.greed.gui.component.positions.PositionsPanel;
import com.dalralix.dds2.greed.gui.component.positions.PositionsTableModel;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.transport.common.model.type.Position;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utils for order id calculation and comparison (between remote server and
 * client side)
 */
public class OrderHashUtils {


    /**
     * The logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(OrderHashUtils.class);

    /**
     * Minimum gap between two hash comparisons in checkAccountHash.
     */
    private static final long ACCOUNT_HASH_RECALC_INTERVAL = 5 * 1000L;
    /**
     * Quiet period after a local position or order update during which no mismatch is reported.
     */
    private static final long POSITION_ORDER_UPDATE_INTERVAL = 2 * 1000L;
    private static volatile long lastAccountHashCheckTime = 0L;
    private static volatile long lastPositionOrderUpdateTime = 0L;
    
    private static Object lock = new Object();
    
    /**
     * Calculating hash of opened position ids and pending order ids and
     * comparing it to account hash from remote server
     *
     * @param accountInfo account info received from the remote server
     * @return true if hashes are different
     */
    public static boolean checkAccountHash(AccountInfoMessage accountInfo) {
        boolean out_of_sync = false;
        // This check runs outside the lock, so two threads can both pass it. The first call always
        // passes because the saved time starts at 0.
        long hashCheckInterval = System.currentTimeMillis() - lastAccountHashCheckTime;
        if (hashCheckInterval > ACCOUNT_HASH_RECALC_INTERVAL) {
            synchronized (lock) {
                // Stamped before the update-interval and null checks, so a skipped comparison
                // still uses up the five-second window.
                lastAccountHashCheckTime = System.currentTimeMillis();//save lastCheckingTime
                long positionOrderUpdateInterval = System.currentTimeMillis() - lastPositionOrderUpdateTime;
                // A null message or a missing account hash leaves the result false.
                if(positionOrderUpdateInterval > POSITION_ORDER_UPDATE_INTERVAL && accountInfo != null && accountInfo.getAccountHash() != null) {
                    int remote_hash = accountInfo.getAccountHash();
                    // Returns 0 when the GUI or its panels are unavailable, so any non-zero remote
                    // hash then counts as out of sync.
                    int platform_hash = getOrdersHashCode();
                    if (platform_hash != remote_hash) {
                        LOGGER.debug("PLATFORM is not sync. PLATFORM HASH: " + platform_hash + " / REMOTE: " + remote_hash);
                        out_of_sync  = true;
                    }

                }
            }
        }
        return out_of_sync;
    }

    /**
     * Starts the two-second quiet period checked in checkAccountHash.
     */
    public static void setLastPositionOrderUpdateTime() {
        synchronized (lock) {
            lastPositionOrderUpdateTime = System.currentTimeMillis();
        }
    }

    private static int getOrdersHashCode() {
        int platformHash = 0;
        ClientForm gui = (ClientForm) GreedContext.get("clientGui");
        if (gui != null && !gui.isDisposed()) {
            PositionsPanel positionPanel = gui.getPositionsPanel();
            OrdersPanel ordersPanel = gui.getOrdersPanel();

            if (positionPanel != null && ordersPanel != null) {
                PositionsTableModel positionTableModel = positionPanel.getTable().getModel();
                OrderCommonTableModel orderTableModel = ordersPanel.getModel();

                // Copies taken into HashSets, so the loops below never iterate the live table
                // collections.
                Collection<Position> positions = new HashSet<Position>(positionTableModel.getPositions());
                Collection<OrderMessageExt> pendingOrders = new HashSet<OrderMessageExt>(orderTableModel.getPendingOrders());

                // The TreeSets sort the ids, so the hash does not depend on table row order.
                // Duplicate ids are dropped.
                Set<String> sortedGroupIds = new TreeSet<String>(ID_COMPARATOR);
                Set<String> sortedOrderIds = new TreeSet<String>(ID_COMPARATOR);

                for (Position position : positions) {
                    sortedGroupIds.add(position.getPositionId());
                }
                for (OrderMessageExt order : pendingOrders) {
                    // Pending orders' group ids share one set with position ids, so an id seen in
                    // both counts once.
                    sortedGroupIds.add(order.getOrderGroupId());
                    sortedOrderIds.add(order.getOrderId());
                }
                // All group ids come first, then all order ids. For example, groups "A" and "B"
                // with order "X" give "ABX".
                final StringBuilder hashBuilder = new StringBuilder();
                for (String groupId : sortedGroupIds) {
                    hashBuilder.append(groupId);
                }
                for (String orderId : sortedOrderIds) {
                    hashBuilder.append(orderId);
                }
                platformHash = hashBuilder.toString().hashCode();
            }
        }

        return platformHash;
    }

    private static final Comparator<String> ID_COMPARATOR = new IdComparator();

    private static class IdComparator implements Comparator<String> {

        @Override
        public int compare(String o1, String o2) {
            // This comparison sets both the sort order and which ids the TreeSets treat as
            // duplicates.
            return ObjectUtils.compare(o1, o2);
        }
    }
}
