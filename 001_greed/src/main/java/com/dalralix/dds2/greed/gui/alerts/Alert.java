package com.dalralix.dds2.greed.gui.alerts;

import com.dalralix.api.Instrument;
import com.dalralix.ui.l10n.LocalizationManager;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A price alert: it fires when the instrument's bid or ask passes its price. Its id, kept with it, is its hash code
 * and so its key in the settings storage. An alert made from a chart keeps the chart's id, else -1.
 */
public class Alert {

    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis());

    private final long id;
    private Instrument instrument;
    private Condition condition;
    private BigDecimal price;
    private BigDecimal currentPrice;
    private AlertStatus status = AlertStatus.ACTIVE;
    private String comment;
    private Date completedTime;
    private BigDecimal completedPrice;
    private int chartId = -1;
    private int firstIndicatorId = -1;
    private int secondIndicatorId = -1;
    private boolean changed;

    /** An alert on price; a null price is taken from the first price seen. */
    public Alert(Instrument instrument, Condition condition, BigDecimal price) {
        this(LAST_ID.incrementAndGet(), instrument, condition, price);
    }

    /** The alert of the given id, as it was stored. */
    public Alert(long id, Instrument instrument, Condition condition, BigDecimal price) {
        this.id = id;
        this.instrument = instrument;
        this.condition = condition;
        this.price = price;
        LAST_ID.accumulateAndGet(id, Math::max);
    }

    public long getId() {
        return id;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
        changed = true;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
        changed = true;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
        changed = true;
    }

    public boolean isPriceSet() {
        return price != null;
    }

    /** Takes the current price, once there is one, as the alert's price. */
    public void resetPrice() {
        if (currentPrice != null) {
            setPrice(currentPrice);
        }
    }

    public void setCurrentPrice(BigDecimal currentPrice) {
        this.currentPrice = currentPrice;
        if (price == null) {
            setPrice(currentPrice);
        }
    }

    public AlertStatus getStatus() {
        return status;
    }

    public void setStatus(AlertStatus status) {
        this.status = status;
        changed = true;
    }

    /** Marks the alert fired at the current price and time. */
    public void complete() {
        completedTime = new Date();
        completedPrice = currentPrice;
        setStatus(AlertStatus.COMPLETED);
    }

    /** When the alert fired; null while it has not. */
    public Date getCompletedTime() {
        return completedTime;
    }

    public BigDecimal getCompletedPrice() {
        return completedPrice;
    }

    /** Restores the completion of a stored alert. */
    public void setCompleted(Date completedTime, BigDecimal completedPrice) {
        this.completedTime = completedTime;
        this.completedPrice = completedPrice;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
        changed = true;
    }

    public int getChartId() {
        return chartId;
    }

    public int getFirstIndicatorId() {
        return firstIndicatorId;
    }

    public int getSecondIndicatorId() {
        return secondIndicatorId;
    }

    /** The price with the instrument's pip digits and one more. */
    public String getFormattedPrice() {
        if (price == null) {
            return "";
        }
        return price.setScale(instrument.getPipScale() + 1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** Whether the alert changed since it was last stored. */
    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Alert && ((Alert) obj).id == id;
    }

    @Override
    public String toString() {
        return instrument + " " + LocalizationManager.getTextWithArguments(condition.getLocalizationKey(),
                condition.getLocalizationParam()) + " " + getFormattedPrice();
    }
}
