package com.dalralix.dds2.greed.gui.component.ticker;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.ui.l10n.LocalizationManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * The rows of the instruments table: per subscribed instrument its bid, ask and daily change. The
 * daily high, low and previous close come from the feed's daily listeners.
 */
public class TickerTableModel extends DefaultTableModel {
    private static final long serialVersionUID = 1L;

    public static final int COLUMN_INSTRUMENT = 0;
    public static final int COLUMN_BID = 1;
    public static final int COLUMN_ASK = 2;
    public static final int COLUMN_CHANGE = 3;

    private static final String[] COLUMN_KEYS = {"column.instrument", "column.bid", "column.ask", "instrument.table.daily.change"};

    private final List<InstrumentHolder> holders = new ArrayList<InstrumentHolder>();

    /** Keeps the rows of the instruments given, in their order; new rows get a daily listener, dropped rows lose theirs. */
    public void setInstruments(List<Instrument> instruments) {
        List<InstrumentHolder> kept = new ArrayList<InstrumentHolder>();
        List<InstrumentHolder> dropped = new ArrayList<InstrumentHolder>(holders);
        for (Instrument instrument : instruments) {
            InstrumentHolder holder = getInstrumentHolder(instrument);
            if (holder == null) {
                holder = new InstrumentHolder(instrument, instrument.toString(), 0);
                if (GreedContext.get(GreedContext.FEED_DATA_PROVIDER) != null) {
                    DailyChangeUtils.addDailyListener(holder);
                }
            }
            dropped.remove(holder);
            kept.add(holder);
        }
        if (GreedContext.get(GreedContext.FEED_DATA_PROVIDER) != null) {
            DailyChangeUtils.removeDailyListener(dropped);
        }
        holders.clear();
        holders.addAll(kept);
        // the table's sorter maps the new rows first; the prices then update them
        fireTableDataChanged();
        updatePrices();
    }

    /** Takes the last bids of the market view into the rows. */
    public void updatePrices() {
        MarketView marketView = (MarketView) GreedContext.get(GreedContext.MARKET_VIEW);
        for (InstrumentHolder holder : holders) {
            CurrencyOffer bid = marketView == null ? null : marketView.getBestOffer(holder.name, OfferSide.BID);
            if (bid != null) {
                holder.priceBid = bid.getPrice();
            }
        }
        if (!holders.isEmpty()) {
            fireTableRowsUpdated(0, holders.size() - 1);
        }
    }

    /** The names of the rows' instruments, in model order. */
    public List<String> getInstrumentList() {
        List<String> instruments = new ArrayList<String>();
        for (InstrumentHolder holder : holders) {
            instruments.add(holder.name);
        }
        return instruments;
    }

    public InstrumentHolder getInstrumentHolder(int row) {
        return holders.get(row);
    }

    /** The row of the instrument; null when it has none. */
    public InstrumentHolder getInstrumentHolder(Instrument instrument) {
        for (InstrumentHolder holder : holders) {
            if (holder.instrument.equals(instrument)) {
                return holder;
            }
        }
        return null;
    }

    public String getInstrumentName(int row) {
        return holders.get(row).name;
    }

    /** The row of the instrument named so; -1 when it has none. */
    public int getInstrumentIndexByShortName(String name) {
        for (int row = 0; row < holders.size(); row++) {
            if (holders.get(row).name.equals(name)) {
                return row;
            }
        }
        return -1;
    }

    @Override
    public int getRowCount() {
        // the constructor of DefaultTableModel counts the rows before the list is made
        return holders == null ? 0 : holders.size();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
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
        InstrumentHolder holder = holders.get(row);
        switch (column) {
            case COLUMN_INSTRUMENT:
                return holder.name;
            case COLUMN_BID:
                return holder.priceBid;
            case COLUMN_ASK:
                MarketView marketView = (MarketView) GreedContext.get(GreedContext.MARKET_VIEW);
                CurrencyOffer ask = marketView == null ? null : marketView.getBestOffer(holder.name, OfferSide.ASK);
                return ask == null ? null : ask.getPrice();
            default:
                return DailyChangeUtils.calculateTableChange(holder);
        }
    }
}
