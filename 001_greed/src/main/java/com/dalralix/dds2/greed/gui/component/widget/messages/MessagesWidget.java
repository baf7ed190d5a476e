/*
 * Shows a message panel in a dock widget at the bottom. The panel is either the client form's main
 * message panel or a separate panel for one customer. The content comes from the panel
 * constructor, or from load() when the widget is restored from properties. save() records "-1" for
 * the main panel, and a key and title for a customer panel. The main-panel flag controls closing,
 * restoring, title localization, and whether dispose notifies MessagePanelManager.
 */
package com.dalralix.dds2.greed.gui.component.widget.messages;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.console.MessagePanelManager;
import com.dalralix.dds2.greed.console.MessagePanelWrapper;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.message.MessagePanel;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.ui.components.button.AbstractCommonButton;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.Dimension;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;

public class MessagesWidget extends AbstractWidget {

    private static final long serialVersionUID = 1L;
    /**
     * Property key holding the customer panel's key; the value "-1" marks the main message panel.
     */
    public static final String MESSAGES_CUSTOMER_ID = "messagesCustomerId";
    private static final String MESSAGES_CUSTOMER_TITLE = "messagesCustomerTitle";

    private MessagePanel messagePanel;
    /**
     * True when the shown panel is the client form's default panel. It decides what save() writes
     * and the answers of isCloseAllowed, isRestorable and localizeTitle.
     */
    private boolean isMainMessageWidget;

    /**
     * Leaves messagePanel null and the toolbar unbuilt; load() supplies both.
     */
    public MessagesWidget(Integer panelId) {
        super(panelId, "tab.messages");
        containerType = ContainerType.BOTTOM;
        isMainMessageWidget = false;
    }

    public MessagesWidget(Integer panelId, MessagePanel messagePanel) {
        super(panelId, "tab.messages");
        this.messagePanel = messagePanel;
        containerType = ContainerType.BOTTOM;
        // The main flag is set when the given panel equals the client form's panel.
        isMainMessageWidget = messagePanel.equals(getDefaultMessagePanel());

        setContentPanel(messagePanel);
        buildToolbar();
    }

    private boolean toolbarInitialized = false;
    private void buildToolbar() {
    	// A second call throws, so on each instance only one of the panel constructor or load()
    	// may build the toolbar.
    	if(toolbarInitialized)
    		throw new IllegalStateException("MessagesWidget have been initialized already");
    	else
    		toolbarInitialized = true;
    	
        int BUTTON_WIDTH = 120;
        AbstractCommonButton btnCopyMessage = new CommonButton((String) null, CommonButton.ButtonType.BLUE);
        btnCopyMessage.setAction(messagePanel.getActionCopyMessages());
        AbstractCommonButton btnClear = new CommonButton((String) null, CommonButton.ButtonType.BLUE);
        btnClear.setAction(messagePanel.getActionClearLog());

        // The ButtonGroup lets at most one of the two buttons be selected at a time.
        ButtonGroup g = new ButtonGroup();
        g.add(btnCopyMessage);
        g.add(btnClear);

        btnCopyMessage.setAllSizes(new Dimension(BUTTON_WIDTH, 25));
        btnClear.setAllSizes(new Dimension(BUTTON_WIDTH, 25));

        JComponent pnlButtonsInner = new TransparentPanel();
        pnlButtonsInner.setLayout(new BoxLayout(pnlButtonsInner, BoxLayout.LINE_AXIS));
        pnlButtonsInner.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        pnlButtonsInner.add(btnCopyMessage);
        pnlButtonsInner.add(btnClear);
        pnlButtonsInner.add(Box.createHorizontalGlue());

        setButtonsPanel(pnlButtonsInner);
        // Passes whether the panel has a key; isCloseAllowed below is overridden to answer from
        // the main flag.
        setCloseAllowed(messagePanel.getKey() != null);
    }

    public MessagePanel getMessagePanel() {
        return messagePanel;
    }

    @Override
    public void load(Properties properties) {
        super.load(properties);
            
        String customerIdS = properties.getProperty(MESSAGES_CUSTOMER_ID);
        if (customerIdS != null) {
            // Integer.valueOf throws NumberFormatException if the stored id is not an integer.
            Integer customerId = Integer.valueOf(customerIdS);
            if (customerId == -1) {
                messagePanel = getDefaultMessagePanel();
                isMainMessageWidget = true;
            } else {
                // For example, id "42" creates a built customer panel keyed "42" and registers its
                // wrapper with MessagePanelManager under "42", along with this widget's panel id.
                String customerTitle = properties.getProperty(MESSAGES_CUSTOMER_TITLE);
                setTitle(customerTitle);
                messagePanel = new MessagePanel(true, customerIdS, customerTitle);
                messagePanel.build();
                isMainMessageWidget = false;
                MessagePanelWrapper wrapper = new MessagePanelWrapper(messagePanel, this.getPanelId(), customerTitle);
                MessagePanelManager.getInstance().putPanel(customerIdS, wrapper);
            }
        } else {
            // A missing id falls back to the main panel, like "-1".
            messagePanel = getDefaultMessagePanel();
            isMainMessageWidget = true;
        }

        setContentPanel(messagePanel);
        buildToolbar();
    }

    @Override
    public void save(Properties properties) {
        super.save(properties);

        if (isMainMessageWidget) {
            // This sentinel is the value load() compares to -1 to restore the main panel.
            properties.put(MESSAGES_CUSTOMER_ID, "-1");
        } else {
            properties.put(MESSAGES_CUSTOMER_ID, messagePanel.getKey());
            properties.put(MESSAGES_CUSTOMER_TITLE, messagePanel.getTitle());
        }
    }

    public void localizeTitle() {
        if (isMainMessageWidget) {
            super.localizeTitle();
        }
    }

    @Override
    public boolean isRestorable() {
        return isMainMessageWidget;
    }

    private static MessagePanel getDefaultMessagePanel() {
        // Looks up the client form stored under "clientGui" and casts it to ClientForm.
        ClientForm clientForm = (ClientForm) GreedContext.get("clientGui");
        return clientForm.getMessagePanel();
    }

    @Override
    public boolean isCloseAllowed() {
        return !isMainMessageWidget;
    }

    @Override
    public boolean isUndockAllowed() {
        return CommonContext.isStrategyAllowed();
    }

    public void dispose() {
        super.dispose();

        // Only customer panels are marked disposed in MessagePanelManager, by their key. Unread
        // messages are cleared for every panel, the main one included.
        if(!isMainMessageWidget) {
            MessagePanelManager.getInstance().setPanelDisposed(messagePanel.getKey());
        }
        getMessagePanel().clearUnreadMessages();
    }

    @Override
    public void setActive(boolean isActive) {
        super.setActive(isActive);
        // The panel's header selection follows the widget's active state.
        messagePanel.setHeaderSelected(isActive);
    }
}
