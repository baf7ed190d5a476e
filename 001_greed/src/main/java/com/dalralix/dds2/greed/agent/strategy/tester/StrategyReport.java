/*
 * Writes a historical test's report to a file as one HTML page: a title, a summary table of
 * period, deposits, profit and order count, one table row per order and, when asked, the
 * strategy's messages. createReport does all the writing through one UTF-8 PrintWriter, which
 * try-with-resources closes even when a getter throws; row and escape only format cells.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.ICurrency;
import com.dalralix.api.IOrder;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes the report of a historical test as an HTML page.
 */
public final class StrategyReport {

    private StrategyReport() {
    }

    public static void createReport(File file, ITesterReport report, ICurrency accountCurrency, boolean addEventLog)
            throws IOException {
        // A new formatter on each call, because a SimpleDateFormat must not be shared across
        // threads. GMT makes the times independent of the machine's zone, so 0 prints 1970-01-01
        // 00:00:00.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // With no currency the amounts end in a bare space, for example "10000.00 ".
        String currency = accountCurrency != null ? accountCurrency.toString() : "";
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
            out.println("<html><head><meta charset=\"UTF-8\"><title>" + escape(report.getStrategyName()) + "</title></head><body>");
            out.println("<h2>" + escape(report.getStrategyName()) + " - " + report.getInstrument() + "</h2>");
            out.println("<table border=\"1\">");
            row(out, "From", format.format(new Date(report.getFrom())));
            row(out, "To", format.format(new Date(report.getTo())));
            row(out, "Initial deposit", String.format("%.2f %s", report.getInitialDeposit(), currency));
            row(out, "Finish deposit", String.format("%.2f %s", report.getFinishDeposit(), currency));
            // Finish minus initial: 10000 and 10250.5 give 250.50, and a loss prints as a negative
            // number.
            row(out, "Profit/Loss", String.format("%.2f %s", report.getFinishDeposit() - report.getInitialDeposit(), currency));
            row(out, "Orders", String.valueOf(report.getAllOrders().size()));
            out.println("</table><h3>Orders</h3><table border=\"1\"><tr><th>Label</th><th>Command</th><th>Amount</th>"
                    + "<th>Open</th><th>Close</th><th>State</th></tr>");
            for (IOrder order : report.getAllOrders()) {
                out.println("<tr><td>" + escape(order.getLabel()) + "</td><td>" + order.getOrderCommand() + "</td><td>"
                        + order.getAmount() + "</td><td>" + order.getOpenPrice() + "</td><td>" + order.getClosePrice()
                        + "</td><td>" + order.getState() + "</td></tr>");
            }
            out.println("</table>");
            if (addEventLog) {
                out.println("<h3>Messages</h3><pre>");
                for (String line : report.getEventLog()) {
                    out.println(escape(line));
                }
                out.println("</pre>");
            }
            out.println("</body></html>");
        }
    }

    /**
     * Only the value is escaped; the name is written as given.
     */
    private static void row(PrintWriter out, String name, String value) {
        out.println("<tr><td>" + name + "</td><td>" + escape(value) + "</td></tr>");
    }

    private static String escape(String text) {
        // Null becomes empty. The & is replaced first so that the entities added afterwards keep
        // their own &: "a<b&c" gives "a&lt;b&amp;c".
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
