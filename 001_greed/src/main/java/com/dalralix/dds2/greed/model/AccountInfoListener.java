/*
 * Callback for account messages; AccountStatement implements it and forwards non-init messages to
 * registered listeners on the event dispatch thread.
 */
package com.dalralix.dds2.greed.model;

import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;

public interface AccountInfoListener {

    void onAccountInfo(AccountInfoMessage accountInfo);

}
