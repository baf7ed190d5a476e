/*
 * Callback for init account messages; AccountStatement holds these only weakly and calls them on
 * the delivering thread, so callers must keep their own reference.
 */
package com.dalralix.dds2.greed.model;

import com.dalralix.dds3.transport.msg.acc.AccountInfoMessageInit;

public interface IAccountInfoInitListener {
    public void onAccountInitInfo(AccountInfoMessageInit accountInfo);
}
