// Stand-in for the trading API of the platform (outside code): trade amount limits, in base units.
package com.dalralix.api.instrument;

import java.math.BigDecimal;

public final class Instrumentarium {

    public static final BigDecimal MAX_FOREX_TRADE_AMOUNT = BigDecimal.valueOf(100_000_000L);
    public static final BigDecimal MAX_CONTEST_TRADE_AMOUNT = BigDecimal.valueOf(5_000_000L);

    private Instrumentarium() {
    }
}
