/*
 * Clears the message log. When a client GUI form is registered in GreedContext, the source
 * MessageList is emptied. The login dialog controller's messages are cleared in every case.
 */
package com.dalralix.dds2.greed.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.component.message.MessageList;
import com.dalralix.login.controller.ILoginDialogController;

public class ClearMessageLogAction extends AppActionEvent {

    public ClearMessageLogAction(MessageList source) {
        super(source, false, true);
    }

    @Override
    public void updateGuiAfter() {
        ClientForm form = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
        // With no form the source list is left as is, but the controller's messages below are
        // still cleared.
        if (form != null) {
            // The constructor accepts only a MessageList as source, which keeps this cast valid.
            MessageList msgList = (MessageList) this.getSource();
            msgList.clearMessages();
        }
        ILoginDialogController controller = GreedContext.getLoginDialogController();
        controller.clearMessages();
    }

}
