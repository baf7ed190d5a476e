package com.dalralix.dds2.greed.gui;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds3.transport.msg.types.StopDirection;
import com.dalralix.util.ImageFactory;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constants and small helpers shared by the platform's screens.
 */
public final class GuiUtilsAndConstants {

    private static final Logger LOGGER = LoggerFactory.getLogger(GuiUtilsAndConstants.class);

    public static final BigDecimal ONE = BigDecimal.ONE;
    public static final BigDecimal ONE_MILLION = BigDecimal.valueOf(1_000_000L);

    public static final String LABEL_SHORT_NAME = "Dalralix";
    public static final String LABEL_LONG_NAME = "Dalralix Trading Platform";
    /** The phone number of phone trading, named when trading is blocked on a live account. */
    public static final String LABEL_PHONE = System.getProperty("jnlp.wlabel.phone", "");

    /** The platform logo shown in disclaimer headers (a blank placeholder while the image is missing). */
    public static final Icon PLATFPORM_LOGO = ImageFactory.getIcon("platform_logo.png");

    /** The splash screen image (a blank placeholder while the image is missing). */
    public static final Icon PLATFPORM_SPLASH = ImageFactory.getIcon("platform_splash.png");

    /** Longest platform name sent in addresses. */
    private static final int MAX_URL_NAME_LENGTH = 15;

    private GuiUtilsAndConstants() {
    }

    /**
     * The name of the platform: the white-label name from the platform properties, else
     * LABEL_LONG_NAME. For an address it is cut to 15 characters without splitting a word, and
     * URL-encoded.
     */
    public static String getPlatformName(boolean forUrl) {
        String name = GreedContext.getStringProperty(GreedContext.WLABEL_PLATFORM_NAME_KEY);
        if (name == null || name.trim().isEmpty()) {
            name = LABEL_LONG_NAME;
        }
        name = name.trim();
        if (!forUrl) {
            return name;
        }
        if (name.length() > MAX_URL_NAME_LENGTH) {
            boolean cutsWord = !Character.isWhitespace(name.charAt(MAX_URL_NAME_LENGTH));
            name = name.substring(0, MAX_URL_NAME_LENGTH);
            int lastSpace = name.lastIndexOf(' ');
            if (cutsWord && lastSpace > 0) {
                name = name.substring(0, lastSpace);
            }
        }
        try {
            return URLEncoder.encode(name.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the address to the desktop's browser; failures are logged. */
    public static void openURL(String url) {
        try {
            openURL(new URI(url.trim()));
        } catch (URISyntaxException | NullPointerException e) {
            LOGGER.error("Cannot open the address " + url, e);
        }
    }

    public static void openURL(URL url) {
        openURL(url == null ? null : url.toString());
    }

    public static void openURL(URI uri) {
        try {
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                LOGGER.warn("No browser to open " + uri);
                return;
            }
            Desktop.getDesktop().browse(uri);
        } catch (Exception e) {
            LOGGER.error("Cannot open the address " + uri, e);
        }
    }

    /** The address of the visual strategy web platform: the platform property "menu.item.visual.jforex", else empty. */
    public static String getVisualJForexURL() {
        String url = GreedContext.getStringProperty("menu.item.visual.jforex");
        return url == null ? "" : url.trim();
    }

    /** Opens the address kept in the platform property of that name, when it is set. */
    public static void openUrlByPropertyName(String propertyName) {
        String url = GreedContext.getStringProperty(propertyName);
        if (url == null || url.trim().isEmpty()) {
            LOGGER.warn("No address in the property " + propertyName);
            return;
        }
        openURL(url);
    }

    /** Fails when called off the Event Dispatch Thread. */
    public static void ensureEventDispatchThread() {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Must be called on the Event Dispatch Thread, not on " + Thread.currentThread().getName());
        }
    }

    /** The usable size of the main screen. */
    public static Dimension getDisplayDimension() {
        if (GraphicsEnvironment.isHeadless()) {
            return new Dimension(1024, 768);
        }
        Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        return new Dimension(bounds.width, bounds.height);
    }

    /** Half the width and half the height of the screen. */
    public static Dimension getOneQuarterOfDisplayDimension() {
        Dimension display = getDisplayDimension();
        return new Dimension(display.width / 2, display.height / 2);
    }

    /**
     * The text put before a stop price: the side of the market that triggers the stop and the
     * comparison, e.g. "ASK \u2265 " for GREATER_ASK; empty for no direction.
     */
    public static String getStopDirectionString(StopDirection direction) {
        if (direction == null) {
            return "";
        }
        switch (direction) {
            case GREATER_BID:
                return "BID \u2265 ";
            case GREATER_ASK:
                return "ASK \u2265 ";
            case LESS_BID:
                return "BID \u2264 ";
            case LESS_ASK:
                return "ASK \u2264 ";
            default:
                return "";
        }
    }

    /**
     * Splits a price, rounded to one digit past the pip scale, into four parts for rendering:
     * [0] the leading digits, [1] the two pip digits, [2] the decimal separator when it falls
     * between the pips and the fractional pip (pip scale 0), else empty, [3] the fractional pip
     * digit. For 0.94375 at pip scale 4: "0.94", "37", "", "5".
     */
    public static String[] splitPriceForRendering(BigDecimal price, int pipScale) {
        String text = price.setScale(pipScale + 1, RoundingMode.HALF_EVEN).toPlainString();
        String fractionalPip = text.substring(text.length() - 1);
        String body = text.substring(0, text.length() - 1);
        String separator = "";
        if (body.endsWith(".")) {
            separator = ".";
            body = body.substring(0, body.length() - 1);
        }
        int pipsStart = Math.max(0, body.length() - 2);
        return new String[] {body.substring(0, pipsStart), body.substring(pipsStart), separator, fractionalPip};
    }

    /**
     * Turns BBCode markup into HTML: [b], [i], [u], [s], [url], [url=address], [img],
     * [color=c], [size=n] and [br]; line breaks become &lt;br&gt;.
     */
    public static String bbcode(String text) {
        String html = text;
        html = html.replaceAll("(?is)\\[(b|i|u|s)\\](.*?)\\[/\\1\\]", "<$1>$2</$1>");
        html = html.replaceAll("(?is)\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>");
        html = html.replaceAll("(?is)\\[url=\"?([^\\]\"]*)\"?\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>");
        html = html.replaceAll("(?is)\\[img\\](.*?)\\[/img\\]", "<img src=\"$1\">");
        html = html.replaceAll("(?is)\\[color=\"?([^\\]\"]*)\"?\\](.*?)\\[/color\\]", "<font color=\"$1\">$2</font>");
        html = html.replaceAll("(?is)\\[size=\"?([^\\]\"]*)\"?\\](.*?)\\[/size\\]", "<font size=\"$1\">$2</font>");
        html = html.replaceAll("(?i)\\[br\\]", "<br>");
        return html.replaceAll("\r?\n", "<br>");
    }
}
