/*
 * Checks the text StopPriceRenderer produces for an OrderMessage: each test fills some of the
 * order's fields and compares getText with an exact HTML string. setUp fixes the default locale
 * and the number format to English so decimal separators are points, and it gives the renderer a
 * white background. Several tests then switch to the system text highlight colour and render
 * again, expecting identical text. The expected strings show the rules: no price gives @MKT, the
 * last price digit sits in a smaller font, and a stop direction becomes an ASK or BID prefix with
 * ≥.
 */
package com.dalralix.dds2.greed.gui.component.table;

import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.StopDirection;
import com.dalralix.ui.l10n.format.JLocalizableNumberFormat;
import com.dalralix.ui.l10n.format.JLocalizableNumberFormatManager;

import java.awt.Color;
import java.awt.SystemColor;
import java.math.BigDecimal;
import java.util.Locale;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class StopPriceRendererTest {
    private StopPriceRenderer stopPriceRenderer;
    private OrderMessage order;

    @Before
    public void setUp() throws Exception {
        // Locale.setDefault is JVM-wide, so it stays in effect for later tests in the same run.
        Locale.setDefault(Locale.ENGLISH);
        JLocalizableNumberFormatManager.changeNumberFormat(JLocalizableNumberFormat.ENGLISH);

        stopPriceRenderer = new StopPriceRenderer();
        stopPriceRenderer.setBackground(Color.WHITE);
    }

    @Test
    public void runTestNullValue() {
        // A null value must give empty text rather than an exception.
        stopPriceRenderer.setValue(null);
        Assert.assertEquals("", stopPriceRenderer.getText());
    }

    @Test
    public void runTestMarketOrder() {
        order = new OrderMessage();
        // An order with no prices set renders as the market marker alone.
        stopPriceRenderer.setValue(order);
        Assert.assertEquals("<html>@MKT</html>", stopPriceRenderer.getText());
    }

    @Test
    public void runTestBidOfferOrder() {
        order = new OrderMessage();
        order.setPlaceOffer(true);
        // 0.94375 is split into 0.9437 plus a small-font 5, the fifth decimal.
        order.setPriceClient(BigDecimal.valueOf(0.94375));
        order.setInstrument("USD/CHF");
        stopPriceRenderer.setValue(order);
        Assert.assertEquals("<html>0.9437<font size=-2>5</font></html>", stopPriceRenderer.getText());
        stopPriceRenderer.setBackground(SystemColor.textHighlight);
        stopPriceRenderer.setValue(order);
        Assert.assertEquals("<html>0.9437<font size=-2>5</font></html>", stopPriceRenderer.getText());
    }

    @Test
    public void runTestMarketOrderWithSllipage() {
        order = new OrderMessage();
        // A trailing limit of 0.001 on a market order is shown as LIMIT 10.0 pps, that is ten
        // units of 0.0001.
        order.setPriceTrailingLimit(BigDecimal.valueOf(0.001));
        order.setInstrument("USD/CHF");
        stopPriceRenderer.setValue(order);
        Assert.assertEquals("<html>@MKT ( LIMIT 10.0 pps )</html>", stopPriceRenderer.getText());
    }

    @Test
    public void runTestStopOrder() {
        order = new OrderMessage();
        // GREATER_ASK becomes the prefix ASK ≥ in front of the stop price 0.94481.
        order.setStopDirection(StopDirection.GREATER_ASK);
        order.setPriceStop(BigDecimal.valueOf(0.94481));
        order.setInstrument("USD/CHF");
        stopPriceRenderer.setValue(order);
        Assert.assertEquals("<html>ASK ≥ 0.9448<font size=-2>1</font></html>", stopPriceRenderer.getText());
        stopPriceRenderer.setBackground(SystemColor.textHighlight);
        stopPriceRenderer.setValue(order);
        Assert.assertEquals("<html>ASK ≥ 0.9448<font size=-2>1</font></html>", stopPriceRenderer.getText());
    }

    @Test
    public void runTestStopOrderWithSllipage() {
        order = new OrderMessage();
        order.setSide(OrderSide.BUY);
        order.setStopDirection(StopDirection.GREATER_BID);
        order.setPriceStop(BigDecimal.valueOf(0.94469));
        order.setInstrument("USD/CHF");
        // With side BUY the bracket shows stop plus limit: 0.94469 + 0.001 = 0.94569, again with
        // the fifth decimal split off.
        order.setPriceTrailingLimit(BigDecimal.valueOf(0.001));
        stopPriceRenderer.setValue(order);
        Assert.assertEquals("<html>BID ≥ 0.9446<font size=-2>9</font> (0.9456<font size=-2>9</font> )</html>",
                stopPriceRenderer.getText());
        stopPriceRenderer.setBackground(SystemColor.textHighlight);
        stopPriceRenderer.setValue(order);
        Assert.assertEquals("<html>BID ≥ 0.9446<font size=-2>9</font> (0.9456<font size=-2>9</font> )</html>",
                stopPriceRenderer.getText());
    }

    @Test
    public void runTestStopOrderWithNullSllipage() {
        order = new OrderMessage();
        order.setSide(OrderSide.BUY);
        order.setStopDirection(StopDirection.LESS_ASK);
        order.setPriceStop(BigDecimal.valueOf(0.94288));
        order.setInstrument("USD/CHF");
        // A zero trailing limit drops the bracket and, in these cases, the direction prefix as
        // well; switching to SELL with GREATER_BID below gives the same text.
        order.setPriceTrailingLimit(BigDecimal.valueOf(0L));
        stopPriceRenderer.setValue(order);
        Assert.assertEquals("<html>0.9428<font size=-2>8</font></html>", stopPriceRenderer.getText());
        order.setSide(OrderSide.SELL);
        order.setStopDirection(StopDirection.GREATER_BID);
        stopPriceRenderer.setValue(order);
        Assert.assertEquals("<html>0.9428<font size=-2>8</font></html>", stopPriceRenderer.getText());
        stopPriceRenderer.setBackground(SystemColor.textHighlight);
        stopPriceRenderer.setValue(order);
        Assert.assertEquals("<html>0.9428<font size=-2>8</font></html>", stopPriceRenderer.getText());
    }

    @Test
    public void runTestOpenIfStopOrder() {
        order = new OrderMessage();
        order.setSide(OrderSide.BUY);
        order.setStopDirection(StopDirection.GREATER_BID);
        order.setPriceStop(BigDecimal.valueOf(0.94469));
        order.setInstrument("USD/CHF");
        // A price limit next to a stop price is shown as a step with four decimals, so 0.00122
        // appears as 0.0012.
        order.setPriceLimit(BigDecimal.valueOf(0.00122));
        stopPriceRenderer.setValue(order);
        Assert.assertEquals("<html>BID ≥ 0.9446<font size=-2>9</font> ( step 0.0012 )</html>", stopPriceRenderer.getText());
        stopPriceRenderer.setBackground(SystemColor.textHighlight);
        stopPriceRenderer.setValue(order);
        Assert.assertEquals("<html>BID ≥ 0.9446<font size=-2>9</font> ( step 0.0012 )</html>", stopPriceRenderer.getText());
    }

    @Test
    public void runTestOpenIfOrderWithSllipage() {
        order = new OrderMessage();
        order.setSide(OrderSide.BUY);
        order.setInstrument("USD/CHF");
        // Without a stop price the step follows @MKT, and 0.00111 appears as 0.0011.
        order.setPriceLimit(BigDecimal.valueOf(0.00111));
        stopPriceRenderer.setValue(order);
        Assert.assertEquals("<html>@MKT ( step 0.0011 )</html>", stopPriceRenderer.getText());
    }
}
