/*
 * Computes and formats an instrument's daily figures for tooltips, ticker tables and a
 * currency-pair info line: the net change in pips, the change as a fraction of the previous day's
 * bid close, and the high/low prices. It also keeps per-instrument daily high/low listeners that
 * fill the InstrumentHolder those figures are read from. All listeners register with the feed
 * provider's high-low manager for one shared one-day period, built from the day-start time zone
 * setting, and resetDailyListeners moves them to a new period when that setting changes. The six
 * static formats are assigned only inside localizeFormat, so it must have run before any
 * formatting method is called. Every change string comes from calculateNetChange or
 * calculatePercentChange, which return null when the bid or previous close is missing, NaN or not
 * positive; the string wrappers then return an empty string.
 */
package com.dalralix.dds2.greed.gui.component.ticker;

import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.Period;
import com.dalralix.api.Unit;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.hl.HighLowInfo;
import com.dalralix.charts.data.datacache.hl.ICommonHighLowListener;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.docking.left.LeftContainerController;
import com.dalralix.dds2.greed.gui.settings.ChartSettings;
import com.dalralix.dds2.greed.util.FormattedPriceUtil;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.format.INumberFormatLocalizable;
import com.dalralix.ui.l10n.format.JLocalizableNumberFormatManager;
import com.dalralix.util.ImageFactory;
import com.dalralix.util.Pair;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DailyChangeUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(DailyChangeUtils.class);

  /**
   * The format fields stay null until localizeFormat assigns them, and they are reassigned each
   * time it runs.
   */
  private static DecimalFormat TOOLTIP_CHANGE_FORMAT;
  private static DecimalFormat TOOLTIP_PERCENT_CHANGE_FORMAT;
  private static DecimalFormat TABLE_CHANGE_FORMAT;
  private static DecimalFormat TABLE_PERCENT_CHANGE_FORMAT;
  private static DecimalFormat CURRENCY_PAIR_CHANGE_FORMAT;
  private static DecimalFormat CURRENCY_PAIR_PERCENT_CHANGE_FORMAT;

  private static final String COMBO_BOX_DAILY_CHANGE_INFO_FORMAT = "%s (%s)";

  /**
   * Shared by every listener, because the high-low manager is looked up by this period on both add
   * and remove. It is null before the first addDailyListener and is briefly null again inside
   * resetDailyListeners.
   */
  private static Period period;

  /**
   * Holds every registered listener. Because it is a synchronized wrapper, code that iterates it
   * must hold its lock, as getDailyListener does; resetDailyListeners copies it instead.
   */
  private static final Set<TickerTableHighLowListener> LISTENERS = Collections.synchronizedSet(new HashSet<>());

  /**
   * Immutable result of getDailyChangeInfo; a null text, icon and colour together mean there is no
   * change to show.
   */
  public static class DailyChangeInfo {

    private final String text;
    private final Icon   icon;
    private final Color  color;

    public DailyChangeInfo() {
      this(null, null, null);
    }

    public DailyChangeInfo(String text, Icon icon, Color color) {
      this.text = text;
      this.icon = icon;
      this.color = color;
    }

    public String getText() {
      return text;
    }

    public Icon getIcon() {
      return icon;
    }

    public Color getColor() {
      return color;
    }
  }

  private static INumberFormatLocalizable FORMATTER;

  static {
    // Registers a localizable callback that rebuilds all six formats from the current localized
    // number format instances, so the output follows the active locale.
    JLocalizableNumberFormatManager.add(FORMATTER = new INumberFormatLocalizable() {

      {
        JLocalizableNumberFormatManager.add(this);
      }

      @Override
      public void localizeFormat() {

        TOOLTIP_CHANGE_FORMAT = JLocalizableNumberFormatManager.getNumberFormat().getDecimalFormatInstance();
        // The tooltip net change always shows one decimal and an explicit plus sign, for example
        // 15 pips gives "+15.0"; grouping is off, so 1234.5 stays unseparated.
        TOOLTIP_CHANGE_FORMAT.setMaximumFractionDigits(1);
        TOOLTIP_CHANGE_FORMAT.setMinimumFractionDigits(1);
        TOOLTIP_CHANGE_FORMAT.setPositivePrefix("+");
        TOOLTIP_CHANGE_FORMAT.setGroupingUsed(false);

        TABLE_CHANGE_FORMAT = JLocalizableNumberFormatManager.getNumberFormat().getDecimalFormatInstance();
        TABLE_CHANGE_FORMAT.setMaximumFractionDigits(1);
        TABLE_CHANGE_FORMAT.setMinimumFractionDigits(1);
        TABLE_CHANGE_FORMAT.setGroupingUsed(false);

        CURRENCY_PAIR_CHANGE_FORMAT = JLocalizableNumberFormatManager.getNumberFormat().getDecimalFormatInstance();
        CURRENCY_PAIR_CHANGE_FORMAT.setMaximumFractionDigits(1);
        CURRENCY_PAIR_CHANGE_FORMAT.setMinimumFractionDigits(1);
        CURRENCY_PAIR_CHANGE_FORMAT.setGroupingUsed(false);

        // The percent-style formats receive the raw ratio from calculatePercentChange, such as
        // 0.01, not a value already multiplied by a hundred.
        TOOLTIP_PERCENT_CHANGE_FORMAT = JLocalizableNumberFormatManager.getNumberFormat().getPercentDecimalFormatInstance();
        TOOLTIP_PERCENT_CHANGE_FORMAT.setMaximumFractionDigits(2);
        TOOLTIP_PERCENT_CHANGE_FORMAT.setMinimumFractionDigits(2);
        TOOLTIP_PERCENT_CHANGE_FORMAT.setGroupingUsed(false);
        TOOLTIP_PERCENT_CHANGE_FORMAT.setPositivePrefix("+");
        TOOLTIP_PERCENT_CHANGE_FORMAT.setPositiveSuffix("%");
        TOOLTIP_PERCENT_CHANGE_FORMAT.setNegativeSuffix("%");

        TABLE_PERCENT_CHANGE_FORMAT = JLocalizableNumberFormatManager.getNumberFormat().getPercentDecimalFormatInstance();
        TABLE_PERCENT_CHANGE_FORMAT.setMaximumFractionDigits(2);
        TABLE_PERCENT_CHANGE_FORMAT.setMinimumFractionDigits(2);
        TABLE_PERCENT_CHANGE_FORMAT.setGroupingUsed(false);
        // In the table, a positive value gets a leading space where a negative value gets its
        // minus sign, and neither gets a percent sign.
        TABLE_PERCENT_CHANGE_FORMAT.setPositivePrefix(" ");
        TABLE_PERCENT_CHANGE_FORMAT.setPositiveSuffix("");
        TABLE_PERCENT_CHANGE_FORMAT.setNegativeSuffix("");

        CURRENCY_PAIR_PERCENT_CHANGE_FORMAT = JLocalizableNumberFormatManager.getNumberFormat().getPercentDecimalFormatInstance();
        CURRENCY_PAIR_PERCENT_CHANGE_FORMAT.setMaximumFractionDigits(2);
        CURRENCY_PAIR_PERCENT_CHANGE_FORMAT.setMinimumFractionDigits(2);
        CURRENCY_PAIR_PERCENT_CHANGE_FORMAT.setGroupingUsed(false);
        // The positive prefix is left at its default here, so only negative values carry a sign in
        // the currency-pair text.
        CURRENCY_PAIR_PERCENT_CHANGE_FORMAT.setPositiveSuffix("%");
        CURRENCY_PAIR_PERCENT_CHANGE_FORMAT.setNegativeSuffix("%");
      }
    });
  }

  /**
   * Builds five label/value rows in a fixed order: high ask, low bid, net change, percent change
   * and time zone. Prices that are NaN or not positive, and change values that cannot be computed,
   * appear as empty strings.
   */
  public static List<Pair<String, String>> generateTooltip(InstrumentHolder holder) {
    JFTimeZone timeZone = (JFTimeZone) ChartSettings.get(ChartSettings.Option.DAYSTART_SHIFT);
    Instrument instrument = holder.instrument;

    String tzName = timeZone.getTzJavaName();
    String high = getFormattedPrice(instrument, holder.highAsk);
    String low = getFormattedPrice(instrument, holder.lowBid);
    // left-to-right embedding mark keeps the sign in place for right-to-left locales
    String netChange = "\u202a" + DailyChangeUtils.calculateTooltipNetChange(holder);
    String dailyChange = "\u202a" + DailyChangeUtils.calculateTooltipPercentChange(holder);

    List<Pair<String, String>> tooltipData = new ArrayList<>(5);
    tooltipData.add(new Pair<>(LocalizationManager.getText("instrument.table.high.ask"), high));
    tooltipData.add(new Pair<>(LocalizationManager.getText("instrument.table.low.bid"), low));
    tooltipData.add(new Pair<>(LocalizationManager.getText("instrument.table.net.change"), netChange));
    tooltipData.add(new Pair<>(LocalizationManager.getText("instrument.table.daily.change"), dailyChange));
    tooltipData.add(new Pair<>(LocalizationManager.getText("instrument.table.timezone"), tzName));
    return tooltipData;
  }

  /**
   * Each call creates a new listener, so calling it twice for the same holder registers two
   * listeners.
   */
  public static void addDailyListener(InstrumentHolder instrumentHolder) {
    TickerTableHighLowListener listener = createDaylyListener(instrumentHolder);

    addDailyListener(listener);
  }

  /**
   * Null or empty input does nothing. For each holder, only the first listener getDailyListener
   * finds is unregistered, using the current period, and holders without a listener are skipped.
   */
  public static void removeDailyListener(List<InstrumentHolder> holders) {
    if (ObjectUtils.isNullOrEmpty(holders)) {
      return;
    }

    IFeedDataProvider feedDataProvider = (IFeedDataProvider) GreedContext.get("feedDataProvider");
    for (InstrumentHolder holder : holders) {
      TickerTableHighLowListener listener = getDailyListener(holder);
      if (listener != null) {
        feedDataProvider.getHighLowManager(period).removeHighLowListener(listener);
        LISTENERS.remove(listener);

        LOGGER.debug("Removed daily high low listener for instrument {}", holder.name);
      }
    }
  }

  /**
   * Does nothing if nothing has been registered yet (period is null) or if the day-start time zone
   * still matches the period's zone.
   */
  public static void resetDailyListeners() {
    JFTimeZone timeZone = (JFTimeZone) ChartSettings.get(ChartSettings.Option.DAYSTART_SHIFT);

    if ((period == null) || ObjectUtils.isEqual(timeZone, period.getJFTimeZone())) {
      return;
    }

    // The snapshot lets removeDailyListener shrink LISTENERS without disturbing this loop, and it
    // keeps the same listener objects so they can be re-added.
    Set<TickerTableHighLowListener> listeners = new HashSet<>(LISTENERS);

    if (!ObjectUtils.isNullOrEmpty(listeners)) {
      List<InstrumentHolder> holders = new ArrayList<>();
      for (TickerTableHighLowListener listener : listeners) {
        holders.add(listener.instrumentHolder);
      }
      // Removal has to happen before period is cleared, because it looks up the high-low manager
      // by the old period.
      removeDailyListener(holders);

      // Clearing period makes the next addDailyListener build a new one-day period from the new
      // time zone.
      period = null;
      for (TickerTableHighLowListener listener : listeners) {
        addDailyListener(listener);
      }
    }
  }

  /**
   * Formats the percent change with the table format and gives the same result as
   * calculateTablePercentChange.
   */
  public static String calculateTableChange(InstrumentHolder holder) {
    String result = "";
    BigDecimal percentChange = calculatePercentChange(holder);
    if (percentChange != null) {
      result = TABLE_PERCENT_CHANGE_FORMAT.format(percentChange);
    }

    return result;
  }

  // [FIX ME] With this implementation of getting DailyChangeInfo we have no control over LEFT CONTAINER
  public static DailyChangeInfo getDailyChangeInfo(Instrument instrument) {
    String text = null;
    Icon icon = null;
    Color color = null;

    // Finds the holder by walking from the layout manager through the left container, the
    // instruments widget panel and its widget. If any link along the way is null, or the change is
    // null or exactly zero, the result has all fields null.
    ClientFormLayoutManager layoutManager = (ClientFormLayoutManager) GreedContext.get("layoutManager");
    if (layoutManager != null) {
      LeftContainerController leftContainerController = layoutManager.getLeftContainerController();
      if (leftContainerController != null) {
        if ((leftContainerController.getInstrumentsWidgetPanel() != null) && (leftContainerController.getInstrumentsWidgetPanel().getWidget() != null)) {

          InstrumentHolder holder = leftContainerController.getInstrumentsWidgetPanel().getWidget().getMainPanel().getInstrumentHolder(instrument);
          if (holder != null) {
            BigDecimal percentChange = calculatePercentChange(holder);
            if (percentChange != null && percentChange.compareTo(BigDecimal.ZERO) != 0) {

              // A positive change gets the up icon with the green table foreground; a negative
              // change gets the down icon with the red one.
              if (percentChange.compareTo(BigDecimal.ZERO) > 0) {
                icon = ImageFactory.getResizedIcon("up_32x32.png", ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, null);
                color = UIManager.getColor("CommonTable.greenForeground");
              } else {
                icon = ImageFactory.getResizedIcon("down_32x32.png", ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, null);
                color = UIManager.getColor("CommonTable.redForeground");
              }

              String netChange = DailyChangeUtils.calculateCurrencyPairNetChange(holder);
              String dailyChange = DailyChangeUtils.calculateCurrencyPairPercentChange(holder);
              // Produces the net change followed by the percent change in parentheses, both using
              // the currency-pair formats.
              text = String.format(COMBO_BOX_DAILY_CHANGE_INFO_FORMAT, netChange, dailyChange);
            }
          }
        }
      }
    }

    DailyChangeInfo dailyChangeInfo = new DailyChangeInfo(text, icon, color);
    return dailyChangeInfo;
  }

  /**
   * Matches by holder identity, not equals, and returns the first match or null. The lock is
   * required because the synchronized set does not guard iteration.
   */
  private static TickerTableHighLowListener getDailyListener(InstrumentHolder holder) {
    synchronized (LISTENERS) {
      for (TickerTableHighLowListener listener : LISTENERS) {
        if (listener.instrumentHolder == holder) {
          return listener;
        }
      }
    }

    return null;
  }

  private static void addDailyListener(TickerTableHighLowListener listener) {
    Instrument instrument = listener.instrumentHolder.instrument;
    IFeedDataProvider feedDataProvider = (IFeedDataProvider) GreedContext.get("feedDataProvider");
    // The period is created lazily from the day-start time zone at the moment the first listener
    // is added.
    if (period == null) {
      JFTimeZone timeZone = (JFTimeZone) ChartSettings.get(ChartSettings.Option.DAYSTART_SHIFT);
      period = Period.createCustomPeriod(Unit.Day, 1, timeZone);
    }
    feedDataProvider.getHighLowManager(period).addHighLowListener(instrument, listener);
    LISTENERS.add(listener);

    LOGGER.debug("Added daily high low listener for instrument {}", instrument);
  }

  /**
   * Returns an empty string for NaN, zero or negative prices. Digits are pip scale plus one, so a
   * pip scale of 4 shows five decimals, such as 1.20153; a formatting exception is printed and
   * also yields an empty string.
   */
  private static String getFormattedPrice(Instrument instrument, double price) {
    String result = "";
    if (!Double.isNaN(price) && (price > 0)) {
      int tickScale = instrument.getPipScale() + 1;
      try {
        result = FormattedPriceUtil.getPriceFormat(tickScale).format(price);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    return result;
  }

  private static String calculateTooltipNetChange(InstrumentHolder holder) {
    String result = "";
    BigDecimal netChange = calculateNetChange(holder);
    if (netChange != null) {
      result = TOOLTIP_CHANGE_FORMAT.format(netChange);
    }

    return result;
  }

  public static String calculateTableNetChange(InstrumentHolder holder) {
    String result = "";
    BigDecimal netChange = calculateNetChange(holder);
    if (netChange != null) {
      result = TABLE_CHANGE_FORMAT.format(netChange);
    }

    return result;
  }

  private static String calculateCurrencyPairNetChange(InstrumentHolder holder) {
    String result = "";
    BigDecimal netChange = calculateNetChange(holder);
    if (netChange != null) {
      result = CURRENCY_PAIR_CHANGE_FORMAT.format(netChange);
    }

    return result;
  }

  /**
   * Net change in pips is the bid minus the previous bid close, divided by the instrument's pip
   * value. For example, a previous close of 1.2000, a bid of 1.2015 and a pip of 0.0001 give about
   * 15, which the one-decimal formats show as 15.0.
   */
  public static BigDecimal calculateNetChange(InstrumentHolder holder) {
    BigDecimal result = null;
    double previousBidClose = holder.previousBidClose;
    if (holder.priceBid != null) {
      double bidValue = holder.priceBid.doubleValue();

      if (!Double.isNaN(previousBidClose) && !Double.isNaN(bidValue)) {
        if ((previousBidClose > 0) && (bidValue > 0)) {
          double changeVal = bidValue - previousBidClose;
          Instrument instrument = holder.instrument;
          double pip = instrument.getPipValue();
          double doubleResult = changeVal / pip;
          // A BigDecimal built from a double keeps the double's full binary expansion, such as
          // 14.99999..., so the rounding happens in the formats.
          result = new BigDecimal(doubleResult);
        }
      }
    }

    return result;
  }

  public static String calculateTooltipPercentChange(InstrumentHolder holder) {
    String result = "";
    BigDecimal percentChange = calculatePercentChange(holder);
    if (percentChange != null) {
      result = TOOLTIP_PERCENT_CHANGE_FORMAT.format(percentChange);
    }

    return result;
  }

  public static String calculateTablePercentChange(InstrumentHolder holder) {
    String result = "";
    BigDecimal percentChange = calculatePercentChange(holder);
    if (percentChange != null) {
      result = TABLE_PERCENT_CHANGE_FORMAT.format(percentChange);
    }

    return result;
  }

  public static String calculateCurrencyPairPercentChange(InstrumentHolder holder) {
    String result = "";
    BigDecimal percentChange = calculatePercentChange(holder);
    if (percentChange != null) {
      result = CURRENCY_PAIR_PERCENT_CHANGE_FORMAT.format(percentChange);
    }

    return result;
  }

  /**
   * Unlike calculateNetChange, this method also accepts a null holder and returns null for it.
   */
  public static BigDecimal calculatePercentChange(InstrumentHolder holder) {
    if (holder == null) {
      return null;
    }
    
    BigDecimal result = null;
    double previousBidClose = holder.previousBidClose;
    if (holder.priceBid != null) {
      double bidValue = holder.priceBid.doubleValue();

      if (!Double.isNaN(previousBidClose) && !Double.isNaN(bidValue)) {
        if ((previousBidClose > 0) && (bidValue > 0)) {
          double changeVal = bidValue - previousBidClose;
          // The result is a fraction of the previous close: a previous close of 1.2000 and a bid
          // of 1.2120 give 0.012 / 1.2 = 0.01.
          double doubleResult = changeVal / previousBidClose;
          result = new BigDecimal(doubleResult);
        }
      }
    }

    return result;
  }

  private static TickerTableHighLowListener createDaylyListener(InstrumentHolder instrumentHolder) {
    return new TickerTableHighLowListener(instrumentHolder);
  }

  /**
   * Pushes each daily high/low update into the one holder it was created for; getDailyListener
   * finds it through that holder.
   */
  private static class TickerTableHighLowListener implements ICommonHighLowListener {

    private final InstrumentHolder instrumentHolder;

    public TickerTableHighLowListener(InstrumentHolder instrumentHolder) {
      this.instrumentHolder = instrumentHolder;
    }

    @Override
    public void highLowInfoUpdated(HighLowInfo highLowInfo) {
      // Updates for any other instrument are ignored.
      if (ObjectUtils.isEqual(instrumentHolder.instrument, highLowInfo.getInstrument())) {
        // Passes the current day's ask and bid highs, then the ask and bid lows, then the previous
        // day's ask and bid closes. The previous bid close is what the change calculations divide
        // by.
        instrumentHolder.setData(highLowInfo.getCurrentAskCandle().high,
                highLowInfo.getCurrentBidCandle().high,
                highLowInfo.getCurrentAskCandle().low,
                highLowInfo.getCurrentBidCandle().low,
                highLowInfo.getPreviousAskCandle().close,
                highLowInfo.getPreviousBidCandle().close);
      }
    }
  }

}
