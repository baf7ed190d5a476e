/*
 * Opens a chat page in the browser from a menu item, on a new thread so the event thread is not
 * held while the URL is built and opened. actionPerformed starts that thread only when it can
 * switch the shared busy flag from false to true, and action clears the flag when it ends, so at
 * most one open runs at a time.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.util.ChatURLCreator;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Menu item action, that opens chat.
 */
public class ChatMenuAction extends AbstractAction {

    private static final long serialVersionUID = -5190332738572732742L;

    private static final Logger LOGGER = LoggerFactory.getLogger(ChatMenuAction.class);

    /**
     * Set by actionPerformed and cleared in action's finally block; while it is true, further
     * clicks are only logged.
     */
    private final AtomicBoolean busy = new AtomicBoolean(); 
    
    /** default constructor */
    public ChatMenuAction() {
        super("menu.item.chat.with.broker");
    }

    /** {@inheritDoc} */
    @Override
    public void actionPerformed(ActionEvent ae) {
    	// compareAndSet tests and sets in one step, so two quick clicks cannot both start a
    	// thread.
    	if (busy.compareAndSet(false, true)) {
            Runnable r = new Runnable() {
                public void run() {
                    action();
                }
            };
            new Thread(r).start();
    	} else {
    		LOGGER.info("Chat opening is in progress.");
    	}
    }
    
    private void action() {
        try {
            String chatURL = ChatURLCreator.getUrl();
            // A null or empty URL shows a localized error dialog over the client window instead of
            // opening anything.
            if (!ObjectUtils.isNullOrEmpty(chatURL)) {
                GuiUtilsAndConstants.openURL(chatURL);
            } else {
                CommonOptionPane.showErrorMessage(
                    (Component) GreedContext.get(GreedContext.CLIENT_GUI),
                    GuiUtilsAndConstants.LABEL_SHORT_NAME,
                    LocalizationManager.getText("joption.pane.chat.not.available"), 
                    null
                );
            }
        } catch(Throwable e) {
            LOGGER.info(e.getMessage(), e);
        } finally {
        	// Cleared even when the open failed and was logged, so the next click can try again.
        	busy.set(false);
        }
    }
}
