/*
 * Checks how messages reach message panels. A platform warning lands in the main form's panel and
 * adds an unread count to the dockable header title and to the application badge. Both are cleared
 * when the panel's selection is updated. Strategy output written through a PrintStream goes to a
 * separate panel per strategy id, as one message per non-empty line.
 */
package com.dalralix.dds2.greed.gui.component.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.console.MessagePanelManager;
import com.dalralix.dds2.greed.console.StrategyOutputStream;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.taskbar.AppBadgeHandlerFactory;
import com.dalralix.dds2.greed.util.NotificationUtils;
import com.dalralix.docking.framework.header.DefaultDockableHeader;

import java.awt.EventQueue;
import java.io.PrintStream;

import org.junit.Test;

public class MessagePanelTest {

    /**
     * Polls up to 250 times, sleeping 20 ms and then running an empty event-thread task, so queued
     * GUI work is done, about five seconds in all. The final check needs the exact count, so extra
     * messages also fail.
     */
    private static void waitFor(MessagePanel panel, int count) throws Exception {
        for (int i = 0; i < 250 && panel.getMessageList().getMessageCount() < count; i++) {
            Thread.sleep(20);
            EventQueue.invokeAndWait(() -> { });
        }
        assertEquals(count, panel.getMessageList().getMessageCount());
    }

    @Test
    public void platformMessageReachesTheMainPanelAndIsUnreadUntilItsTabIsSelected() throws Exception {
        // An array holder, so the lambda run on the event thread can hand the form back.
        ClientForm[] form = new ClientForm[1];
        DefaultDockableHeader header = new DefaultDockableHeader();
        EventQueue.invokeAndWait(() -> {
            form[0] = new ClientForm("test");
            header.setTitle("Messages");
            form[0].getMessagePanel().setDockableHeader(header);
        });
        // The form is registered as the client GUI before any message is posted.
        GreedContext.put(GreedContext.CLIENT_GUI, form[0]);
        MessagePanel panel = form[0].getMessagePanel();

        // The badge handler is shared and may already hold a count, so the check is made relative
        // to the value read here.
        int badge = AppBadgeHandlerFactory.getHandler().getCount();
        NotificationUtils.getInstance().postWarningMessage("Order 17 rejected");
        waitFor(panel, 1);
        assertTrue(panel.getMessageList().getMessagesText().contains("WARNING Order 17 rejected"));
        assertEquals("Messages (1)", header.getTitle());
        assertEquals(badge + 1, AppBadgeHandlerFactory.getHandler().getCount());

        // Updating the selection marks the message read: the title loses "(1)" and the badge drops
        // back.
        EventQueue.invokeAndWait(panel::updateSelection);
        assertEquals("Messages", header.getTitle());
        assertEquals(badge, AppBadgeHandlerFactory.getHandler().getCount());
    }

    @Test
    public void strategyOutputGoesToItsOwnPanelOneMessageALine() throws Exception {
        // Auto-flush is on, and "ERROR" appears as the prefix of each line in the panel text.
        PrintStream out = new PrintStream(new StrategyOutputStream("strategy-7", "Strategy 7", "ERROR"), true, "UTF-8");
        // The empty line between the two yields no message, so exactly two are expected.
        out.print("first line\n\nsecond line\n");
        MessagePanel panel = MessagePanelManager.getInstance().getPanel("strategy-7", "Strategy 7");
        waitFor(panel, 2);
        String text = panel.getMessageList().getMessagesText();
        assertTrue(text.contains("ERROR first line"));
        assertTrue(text.contains("ERROR second line"));
    }
}
