/*
 * A notification console whose five output levels each write into a new StrategyOutputStream built
 * from the console's key and title plus a level name. The parent class is given the shared
 * notification utilities. The same key and title also select the Swing MessagePanel whose message
 * limit setMaxMessages changes.
 */
package com.dalralix.dds2.greed.console;

import com.dalralix.api.impl.NotificationConsoleImpl;
import com.dalralix.dds2.greed.gui.component.message.MessagePanel;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;

import java.io.PrintStream;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JFRunnableConsoleImpl extends NotificationConsoleImpl {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(JFRunnableConsoleImpl.class);

    /**
     * Together with title, this is passed unchanged to every stream and to
     * MessagePanelManager.getPanel, so all levels and the limit setter refer to the same panel.
     */
    private final String key;
    private final String title;
    
    public JFRunnableConsoleImpl(final String key, final String title) {
        super(NotificationUtilsProvider.getNotificationUtils());
        this.key = key;
        this.title = title;
    }

    @Override
    protected PrintStream createOutputStream() {
        return new PrintStream(new StrategyOutputStream(key, title, "INFO"));
    }

    @Override
    protected PrintStream createErrorStream() {
        return new PrintStream(new StrategyOutputStream(key, title, "ERROR"));
    }

    @Override
    protected PrintStream createWarnStream() {
        return new PrintStream(new StrategyOutputStream(key, title, "WARNING"));
    }
    
    @Override
    protected PrintStream createInfoclientStream() {
        return new PrintStream(new StrategyOutputStream(key, title, "INFOCLIENT"));
    }

    @Override
    protected PrintStream createNotifclientStream() {
        return new PrintStream(new StrategyOutputStream(key, title, "NOTIFCLIENT"));
    }
    
    @Override
    public void setMaxMessages(final int maxNumber) {
        // The panel is fetched and changed on the Swing event thread, so this call returns before
        // the limit is applied. Any exception raised there is only logged and never reaches the
        // caller.
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run() {
                try {
                    MessagePanel pnl = MessagePanelManager.getInstance().getPanel(key, title);
                    pnl.setMaxMessages(maxNumber);
                    pnl.repaint();
                } catch (Exception e) {
                    LOGGER.error(e.getLocalizedMessage(), e);
                }
            }
        });
    }
}
