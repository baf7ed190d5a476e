/*
 * Checks the order hash in an account-info message and publishes a ReloadAction for that account
 * when OrderHashUtils reports it out of sync. The check result is kept in outOfSync, so doAction
 * depends on updateGuiBefore having run first. Until then the field stays false and no reload is
 * published.
 */
package com.dalralix.dds2.greed.actions;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.connection.OrderHashUtils;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;

public class AccountHashCheckAction extends AppActionEvent {

    private static final long serialVersionUID = 5438813309596491936L;

    private boolean outOfSync;

    public AccountHashCheckAction(AccountInfoMessage accountInfo) {
        super(accountInfo, true, false);
    }

    @Override
    public void updateGuiBefore() {
        super.updateGuiBefore();

        AccountInfoMessage accountInfo = AccountInfoMessage.class.cast(getSource());
        outOfSync = OrderHashUtils.checkAccountHash(accountInfo);
    }

    @Override
    public void doAction() {
        super.doAction();

        if (outOfSync) {
            AccountInfoMessage accountInfo = AccountInfoMessage.class.cast(getSource());
            ReloadAction reloadAction = new ReloadAction(accountInfo, true);
            GreedContext.publishEvent(reloadAction);
        }
    }

}
