/*
 * Shows the error message sent by the strategy server, in a modal error dialog over the client
 * window, when it could not change a process's parameters.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.jss.nofication.bean.RemoteStrategyUpdateBean;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The strategy server could not change the parameters of a process: the user is told why.
 */
public class StrategyUpdateParamsErrorResponseAppAction extends AppActionEvent {

    private static final long serialVersionUID = 1L;

    private final RemoteStrategyUpdateBean bean;

    public StrategyUpdateParamsErrorResponseAppAction(Object source, RemoteStrategyUpdateBean bean) {
        super(source, false, true);
        this.bean = bean;
    }

    @Override
    public void updateGuiAfter() {
        // The text comes straight from the server's bean; the client window from GreedContext is
        // used as the dialog's parent.
        JOptionPane.showMessageDialog((Component) GreedContext.get(GreedContext.CLIENT_GUI), bean.getErrorMessage(),
                LocalizationManager.getText("error.title"), JOptionPane.ERROR_MESSAGE);
    }
}
