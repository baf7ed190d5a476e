/*
 * Renders an order's stop price as HTML text in a Swing table cell and writes a plain-text copy
 * back into the row's CommonTableBean. setValue takes the OrderMessage, either wrapped in a bean
 * or passed directly, and picks one of three layouts: the client price for a place-offer order
 * with no stop, the stop direction and stop price with an optional slippage bound, or "@MKT" with
 * a limit in pips. Except for the place-offer case, it then appends the trailing step. Prices are
 * split by GuiUtilsAndConstants.splitPriceForRendering, and the fourth part is shown in a smaller
 * font. The two formatters are static and shared by every instance, and localizeFormat replaces
 * them.
 */
package com.dalralix.dds2.greed.gui.component.table;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.StopDirection;
import com.dalralix.ui.components.table.CommonTableBean;
import com.dalralix.ui.l10n.format.INumberFormatLocalizable;
import com.dalralix.ui.l10n.format.JLocalizableNumberFormatManager;

import java.awt.Component;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopPriceRenderer extends AbstractPriceRenderer implements INumberFormatLocalizable {
    private static final Logger LOGGER = LoggerFactory.getLogger(StopPriceRenderer.class);

    /**
     * localizeFormat reapplies these patterns, so the digit layout stays fixed while the symbols
     * follow the locale; for example, "#,##0.0" shows 1234.56 as "1,234.6".
     */
    protected static final String SLIPPAGE_FORMATTER_PATTERN = "#,##0.0";
    protected static final String TRAILING_STEP_FORMATTER_PATTERN = "0.0000";
    /**
     * These are static, so every renderer instance formats with the same objects, and one call to
     * localizeFormat replaces them for all.
     */
    protected static DecimalFormat SLIPPAGE_FORMATTER = new DecimalFormat(StopPriceRenderer.SLIPPAGE_FORMATTER_PATTERN);
    protected static DecimalFormat TRAILING_STEP_FORMATTER = new DecimalFormat(StopPriceRenderer.TRAILING_STEP_FORMATTER_PATTERN);

    private static final String OPEN_HTML_TAG = "<html>";
    private static final String CLOSE_HTML_TAG = "</html>";
    private static final String OPEN_SCOPE = " (";
    private static final String CLOSE_SCOPE = " )";
    private static final String STEP = " step ";
    private static final String AT_MARKET = "@MKT";
    private static final String LIMIT = " LIMIT ";
    private static final String PPS = " pps";
    /**
     * The template puts {0} and {1} in the normal size and {2} in a smaller font.
     */
    private static final String TEMPLATE_WHITE = "{0}{1}<font size=-2>{2}</font>";

    public StopPriceRenderer() {
        // The constructor registers with the format manager; localizeFormat is the
        // INumberFormatLocalizable callback that swaps the static formatters.
        JLocalizableNumberFormatManager.add(this);
    }

    @Override
    public void setValue(Object value) {

        // A Swing renderer component is reused for every cell, so text and icon left over from the
        // previous cell are cleared first.
        clearCell();
        setHorizontalAlignment(SwingConstants.RIGHT);
        if (null == value) {
            return;
        }
        OrderMessage order = null;
        // An order may arrive wrapped in a bean or on its own; any other value type leaves the
        // cell cleared.
        if (value instanceof CommonTableBean) {
            order = ((CommonTableBean<OrderMessage>) value).getValue();
        }else if(value instanceof OrderMessage) {
            order = (OrderMessage)value;
        }

        if (order != null) {

            BigDecimal stopPrice = order.getPriceStop();

            //html
            StringBuilder result = new StringBuilder();
            //string
            StringBuilder stringResult = new StringBuilder();

            // With no stop price, a place-offer order shows its client price instead.
            if (stopPrice == null && order.isPlaceOffer()) {
                StringBuffer wrappedPrice = getWrappedPrice(order.getPriceClient(), order.getInstrument());
                // A null result means the price split failed and the cell has already been
                // cleared.
                if (wrappedPrice == null) {
                    // getWrappedPrice has already cleared the cell.
                    return;
                }
                result.append(wrappedPrice);
                stringResult.append(order.getPriceClient().toString());
            }else{

                if (null != order.getStopDirection() && null != stopPrice) {
                    String stopDir = getStopDirection(order);
                    result.append(stopDir);
                    result.append(getWrappedPrice(stopPrice, order.getInstrument()));

                    stringResult.append(stopDir);
                    // The plain text is rounded to one digit past the pip scale; with pip scale 4,
                    // 1.234567 becomes 1.23457.
                    stringResult.append(stopPrice.setScale(Instrument.fromString(order.getInstrument()).getPipScale() + 1, RoundingMode.HALF_EVEN).toString());

                    // The slippage bound is added only when the direction text is not empty and a
                    // trailing limit is set.
                    if (!"".equalsIgnoreCase(stopDir) && null != order.getPriceTrailingLimit()) {

                        BigDecimal slippage = order.getPriceTrailingLimit();

                        // A sell order's bound lies below the stop: stop 1.2000 with trailing
                        // limit 0.0010 gives 1.1990 for a sell and 1.2010 for a buy.
                        if (OrderSide.SELL == order.getSide()) {
                            slippage = slippage.negate();
                        }

                        BigDecimal priceSlippSUM = order.getPriceStop().add(slippage);

                        result.append(OPEN_SCOPE).append(getWrappedPrice(priceSlippSUM, order.getInstrument())).append(CLOSE_SCOPE);
                        stringResult.append(OPEN_SCOPE).append(priceSlippSUM.toString()).append(CLOSE_SCOPE);
                    }
                }else{
                    // Without both a direction and a stop price, the order is shown as a market
                    // order, with its trailing limit expressed in pips.
                    result.append(AT_MARKET);
                    stringResult.append(AT_MARKET);
                    if (null != order.getPriceTrailingLimit()) {
                        result.append(OPEN_SCOPE).append(LIMIT).append(SLIPPAGE_FORMATTER.format(getSllipage(order))).append(PPS).append(CLOSE_SCOPE);

                        stringResult.append(OPEN_SCOPE).append(LIMIT).append(SLIPPAGE_FORMATTER.format(getSllipage(order))).append(PPS).append(CLOSE_SCOPE);
                    }
                }

                // The trailing step is appended after both the stop and the market layouts.
                if (null != order.getPriceLimit()) {

                    result.append(OPEN_SCOPE).append(STEP).append(TRAILING_STEP_FORMATTER.format(order.getPriceLimit())).append(CLOSE_SCOPE);
                    stringResult.append(OPEN_SCOPE).append(STEP).append(TRAILING_STEP_FORMATTER.format(order.getPriceLimit())).append(CLOSE_SCOPE);
                }
            }

            // The html wrapper makes the JLabel interpret the font tag from the template.
            wrapHtml(result);
            setText(result.toString());
			
			// Only a bean can receive the plain-text copy; a bare OrderMessage just gets its label
			// text.
			if (value instanceof CommonTableBean) {
                ((CommonTableBean<OrderMessage>) value).setStringValue(stringResult.toString());
            }
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass sets up the label, and the foreground is then forced to the table's own
        // colours, selected or not.
        final JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (isSelected) {
            label.setForeground(table.getSelectionForeground());
        } else {
            label.setForeground(table.getForeground());
        }

        return label;
    }

    /**
     * The price distance is divided by the pip value, and the result keeps the trailing limit's
     * scale: 0.0015 divided by 0.0001 gives 15.0000, shown as "15.0".
     */
    private BigDecimal getSllipage(OrderMessage order){
        return order.getPriceTrailingLimit().divide(BigDecimal.valueOf(Instrument.fromString(order.getInstrument()).getPipValue()), RoundingMode.HALF_EVEN);
    }

    // A zero trailing limit on a buy/LESS_ASK or sell/GREATER_BID order is shown with the default direction text
    private String getStopDirection(OrderMessage order){
        if(
                        (null != order.getPriceTrailingLimit() &&
                        order.getPriceTrailingLimit().compareTo(BigDecimal.ZERO) == 0 ) &&
                        (
                                (StopDirection.LESS_ASK.equals(order.getStopDirection()) &&
                                        OrderSide.BUY.equals(order.getSide())) ||
                                (StopDirection.GREATER_BID.equals(order.getStopDirection()) &&
                                        OrderSide.SELL.equals(order.getSide())))){
            return GuiUtilsAndConstants.getStopDirectionString(null);
        }
        return GuiUtilsAndConstants.getStopDirectionString(order.getStopDirection());
    }

    /**
     * The price is split using the instrument's pip scale. Any exception clears the cell, is
     * logged, and makes this method return null.
     */
    private StringBuffer getWrappedPrice(BigDecimal priceValue, String instrument){
        try {
            String[] parts = GuiUtilsAndConstants.splitPriceForRendering(priceValue, Instrument.fromString(instrument).getPipScale());
            return new StringBuffer(MessageFormat.format(TEMPLATE_WHITE,parts[0],parts[1],parts[3]));
        } catch (Exception e) {
            clearCell();
            LOGGER.error(e.getMessage(),e);
        }
        return null;
    }

    @Override
    public void setText(String val) {
        super.setText(val);
    }

    private void clearCell() {
        // Calling the superclass setValue avoids re-entering this class's order parsing.
        super.setValue(null);
        setIcon(null);
    }

    private static void wrapHtml(StringBuilder script) {
        // The whole built text is enclosed so the label renders it as HTML.
        if (null != script) {
            script.insert(0, OPEN_HTML_TAG).append(CLOSE_HTML_TAG);
        }
    }

    @Override
    public void localizeFormat() {
        // Each formatter is replaced by a fresh instance from the manager, and its pattern is
        // reapplied so only the locale symbols change.
        StopPriceRenderer.SLIPPAGE_FORMATTER = JLocalizableNumberFormatManager.getNumberFormat().getDecimalFormatInstance();
        StopPriceRenderer.SLIPPAGE_FORMATTER.applyPattern(StopPriceRenderer.SLIPPAGE_FORMATTER_PATTERN);

        StopPriceRenderer.TRAILING_STEP_FORMATTER = JLocalizableNumberFormatManager.getNumberFormat().getDecimalFormatInstance();
        StopPriceRenderer.TRAILING_STEP_FORMATTER.applyPattern(StopPriceRenderer.TRAILING_STEP_FORMATTER_PATTERN);
    }
}
