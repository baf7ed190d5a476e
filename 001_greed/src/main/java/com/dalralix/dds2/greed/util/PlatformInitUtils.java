package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.login.controller.ILoginDialogController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's start and end steps: closing the application, logging out, disconnecting and
 * restarting, and the external id that every order group is sent with.
 */
public final class PlatformInitUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformInitUtils.class);

    private PlatformInitUtils() {
    }

    /**
     * Gives the group the external id of its first order that has one, or a new one, and gives
     * that id to its orders that have none, so the server answers can be matched to the group.
     */
    public static void setExtSysIdForOrderGroup(OrderGroupMessage orderGroup) {
        List<OrderMessageExt> orders = orderGroup.getOrders() == null ? new ArrayList<>() : orderGroup.getOrders();
        String extSysId = orderGroup.getExternalSysId();
        for (OrderMessageExt order : orders) {
            if (extSysId == null && order.getExternalSysId() != null) {
                extSysId = order.getExternalSysId();
            }
        }
        if (extSysId == null) {
            extSysId = UUID.randomUUID().toString().replace("-", "");
        }
        orderGroup.setExternalSysId(extSysId);
        for (OrderMessageExt order : orders) {
            if (order.getExternalSysId() == null) {
                order.setExternalSysId(extSysId);
            }
        }
    }

    /** Stores the workspace, closes the main window and ends the program. */
    public static void closeApplication() {
        saveWorkspaceState();
        ClientForm clientForm = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        if (clientForm != null) {
            runOnEventThread(clientForm::dispose);
        }
        System.exit(0);
    }

    /** Leaves the session: the workspace is stored, the transport closed and the sign-in shown again. */
    public static void logOut() {
        GreedTransportClient transportClient = (GreedTransportClient) GreedContext.get(GreedContext.TRANSPORT_CLIENT);
        if (transportClient != null && !transportClient.isTerminated()) {
            transportClient.terminate();
        }
        disconnect();
        ClientForm clientForm = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        if (clientForm != null) {
            runOnEventThread(() -> clientForm.setVisible(false));
        }
        ILoginDialogController loginDialogController = GreedContext.getLoginDialogController();
        if (loginDialogController != null) {
            loginDialogController.setVisible(true);
        }
    }

    /** Stores the workspace of the session that ends. */
    public static void disconnect() {
        saveWorkspaceState();
    }

    /**
     * Starts the program again after delaySeconds: a new process with the same command line is
     * launched and this one ends without storing its layout, so the next start builds the window
     * from the store as it is.
     */
    public static void restartPlatform(int delaySeconds) {
        ProcessHandle.Info info = ProcessHandle.current().info();
        List<String> command = new ArrayList<>();
        info.command().ifPresent(command::add);
        info.arguments().ifPresent(args -> command.addAll(java.util.Arrays.asList(args)));
        try {
            Thread.sleep(delaySeconds * 1000L);
            if (!command.isEmpty()) {
                new ProcessBuilder(command).inheritIO().start();
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        System.exit(0);
    }

    private static void saveWorkspaceState() {
        ClientForm clientForm = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        if (clientForm != null && clientForm.getLayoutManager() != null) {
            runOnEventThread(() -> clientForm.getLayoutManager().saveState());
        }
    }

    private static void runOnEventThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }
}
