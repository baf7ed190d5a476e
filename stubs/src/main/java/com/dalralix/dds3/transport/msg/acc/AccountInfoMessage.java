// Stand-in for the transport message library (outside code): the account's state, currency and the hash of its positions and orders.
package com.dalralix.dds3.transport.msg.acc;

import com.dalralix.dds3.transport.msg.types.AccountState;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.math.BigDecimal;

public class AccountInfoMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private AccountState state;
    private String currency;
    private Integer accountHash;
    private BigDecimal balance;

    public AccountState getState() {
        return state;
    }

    public void setState(AccountState state) {
        this.state = state;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Integer getAccountHash() {
        return accountHash;
    }

    public void setAccountHash(Integer accountHash) {
        this.accountHash = accountHash;
    }

    /** The account balance in its currency; null when not told. */
    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }
}
