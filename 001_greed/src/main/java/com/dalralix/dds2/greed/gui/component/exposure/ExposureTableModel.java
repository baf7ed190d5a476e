package com.dalralix.dds2.greed.gui.component.exposure;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.ui.l10n.LocalizationManager;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The currency exposure of the open positions: a buy of 100,000 EUR/USD at 1.1 holds +100,000 EUR
 * and -110,000 USD. Each currency is also given in the account currency at the market's price.
 */
public class ExposureTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    private static final String[] COLUMN_KEYS = {"column.currency", "column.amount", "column.amount.base"};

    private final List<ExposureHolder> holders = new ArrayList<ExposureHolder>();

    /** One currency's exposure; a currency without a price to the account currency cannot be converted. */
    public static class ExposureHolder {
        private final String currency;
        private final BigDecimal amount;
        private final BigDecimal amountInBaseCurrency;

        public ExposureHolder(String currency, BigDecimal amount, BigDecimal amountInBaseCurrency) {
            this.currency = currency;
            this.amount = amount;
            this.amountInBaseCurrency = amountInBaseCurrency;
        }

        public String getCurrency() {
            return currency;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public BigDecimal getAmountInBaseCurrency() {
            return amountInBaseCurrency;
        }

        /** Nothing can be done with a currency that has no price in the account currency. */
        public boolean isDisabled() {
            return amountInBaseCurrency == null;
        }
    }

    /** The filled positions among the groups. */
    public static List<OrderGroupMessage> getPositions(Collection<OrderGroupMessage> groups) {
        List<OrderGroupMessage> positions = new ArrayList<OrderGroupMessage>();
        for (OrderGroupMessage group : groups) {
            OrderMessageExt opening = ProtocolUtils.getOpeningOrder(group);
            if (opening != null && opening.getState() == OrderState.FILLED && opening.getAmount() != null
                    && opening.getPriceClient() != null) {
                positions.add(group);
            }
        }
        return positions;
    }

    /** The signed amounts the position holds in the two currencies of its instrument. */
    public static Map<String, BigDecimal> getExposure(OrderGroupMessage position) {
        OrderMessageExt opening = ProtocolUtils.getOpeningOrder(position);
        String[] currencies = position.getInstrument().split("/");
        BigDecimal amount = opening.getAmount();
        BigDecimal counter = amount.multiply(opening.getPriceClient());
        boolean buy = opening.getSide() == OrderSide.BUY;
        Map<String, BigDecimal> exposure = new LinkedHashMap<String, BigDecimal>();
        exposure.put(currencies[0], buy ? amount : amount.negate());
        exposure.merge(currencies[1], buy ? counter.negate() : counter, BigDecimal::add);
        return exposure;
    }

    /**
     * The amount in the account currency: through the instrument of the two currencies, at its bid
     * (or one over its ask when quoted the other way round); null when neither is quoted.
     */
    public static BigDecimal toBaseCurrency(String currency, BigDecimal amount, String baseCurrency) {
        if (currency.equals(baseCurrency)) {
            return amount;
        }
        MarketView marketView = (MarketView) GreedContext.get(GreedContext.MARKET_VIEW);
        if (marketView == null) {
            return null;
        }
        CurrencyOffer direct = marketView.getBestOffer(currency + "/" + baseCurrency, OfferSide.BID);
        if (direct != null && direct.getPrice() != null) {
            return amount.multiply(direct.getPrice()).setScale(2, RoundingMode.HALF_EVEN);
        }
        CurrencyOffer inverse = marketView.getBestOffer(baseCurrency + "/" + currency, OfferSide.ASK);
        if (inverse != null && inverse.getPrice() != null && inverse.getPrice().signum() != 0) {
            return amount.divide(inverse.getPrice(), MathContext.DECIMAL64).setScale(2, RoundingMode.HALF_EVEN);
        }
        return null;
    }

    /** Sums the exposure of the positions per currency, in the order the currencies first come. */
    public void setOrderGroups(Collection<OrderGroupMessage> groups, String baseCurrency) {
        Map<String, BigDecimal> sums = new LinkedHashMap<String, BigDecimal>();
        for (OrderGroupMessage position : getPositions(groups)) {
            for (Map.Entry<String, BigDecimal> entry : getExposure(position).entrySet()) {
                sums.merge(entry.getKey(), entry.getValue(), BigDecimal::add);
            }
        }
        holders.clear();
        for (Map.Entry<String, BigDecimal> entry : sums.entrySet()) {
            holders.add(new ExposureHolder(entry.getKey(), entry.getValue(),
                    toBaseCurrency(entry.getKey(), entry.getValue(), baseCurrency)));
        }
        fireTableDataChanged();
    }

    public List<ExposureHolder> getHolders() {
        return new ArrayList<ExposureHolder>(holders);
    }

    @Override
    public int getRowCount() {
        return holders.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_KEYS.length;
    }

    @Override
    public String getColumnName(int column) {
        return LocalizationManager.getText(COLUMN_KEYS[column]);
    }

    @Override
    public Object getValueAt(int row, int column) {
        ExposureHolder holder = holders.get(row);
        switch (column) {
            case 0:
                return holder.getCurrency();
            case 1:
                return holder.getAmount();
            default:
                return holder.getAmountInBaseCurrency();
        }
    }
}
