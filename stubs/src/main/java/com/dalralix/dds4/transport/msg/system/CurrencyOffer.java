// Stand-in for the transport message library (outside code): one price level of an instrument's market depth.
package com.dalralix.dds4.transport.msg.system;

import java.io.Serializable;
import java.math.BigDecimal;

public class CurrencyOffer implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal price;
    private BigDecimal amount;

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
