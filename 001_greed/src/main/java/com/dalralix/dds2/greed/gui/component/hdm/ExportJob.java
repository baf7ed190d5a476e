/*
 * Exports historical feed data on a Swing background thread. The constructor works out the time
 * range and each descriptor's target file before the worker starts, so bad input fails on the
 * caller's thread. doInBackground walks the descriptors in list order and fetches each one's whole
 * range from the default feed provider's history. It writes that range as a binary HST file, or as
 * CSV through a converter chosen by data type. The files list and the descriptor list share
 * indexes. done shows any failure in an error box unless the job was cancelled.
 */
package com.dalralix.dds2.greed.gui.component.hdm;

import com.dalralix.api.DataType;
import com.dalralix.api.IBar;
import com.dalralix.api.IHistory;
import com.dalralix.api.ITimedData;
import com.dalralix.api.JFException;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds2.greed.export.historicaldata.CSVWriter;
import com.dalralix.dds2.greed.export.historicaldata.ExportDataParameters;
import com.dalralix.dds2.greed.export.historicaldata.ExportFormat;
import com.dalralix.dds2.greed.gui.component.hdm.converters.CandleConverter;
import com.dalralix.dds2.greed.gui.component.hdm.converters.IExportDataConverter;
import com.dalralix.dds2.greed.gui.component.hdm.converters.KagiConverter;
import com.dalralix.dds2.greed.gui.component.hdm.converters.LineBreakConverter;
import com.dalralix.dds2.greed.gui.component.hdm.converters.PointAndFigureConverter;
import com.dalralix.dds2.greed.gui.component.hdm.converters.PriceAggregationBarConverter;
import com.dalralix.dds2.greed.gui.component.hdm.converters.TickConverter;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the data of each feed descriptor for the chosen range from the server's history and writes it to one file
 * per descriptor, named instrument_side_period_from_to in the output directory: for CSV the converter's header, then
 * one row per item; for HST (time bars only) a binary history file. Progress runs from 0 to 100 over all
 * descriptors; cancel stops after the row being written.
 */
public class ExportJob extends SwingWorker<Void, Void> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExportJob.class);

    private final ExportDataParameters parameters;
    /**
     * This zone cuts preset days, dates the file names and shifts every exported time from UTC for
     * display.
     */
    private final JFTimeZone clientZone;
    private final long from;
    private final long to;
    /**
     * Holds one file per descriptor, at the same index as in parameters.getFeedDescriptors();
     * doInBackground pairs them by index, so the descriptor list must keep its order and size
     * after construction.
     */
    private final List<File> files = new ArrayList<>();

    /**
     * Presets are the client-zone days of the interval; a custom range is taken as chosen.
     *
     * @throws JFException when the range is missing or reversed, or the folder is no folder
     */
    public ExportJob(ExportDataParameters parameters) throws JFException, ParseException {
        this.parameters = parameters;
        this.clientZone = parameters.getClientZone() == null ? JFTimeZone.UTC : parameters.getClientZone();
        if (IntervalDescriptorEnum.CUSTOM.equals(parameters.getIntervalDescriptor())) {
            if (parameters.getDateFrom() == null || parameters.getDateTo() == null) {
                throw new JFException("No custom time range chosen");
            }
            from = parameters.getDateFrom();
            to = parameters.getDateTo();
        } else {
            from = HDMDateParser.calculateFrom(parameters.getIntervalDescriptor(), clientZone, null, JFTimeZone.UTC);
            to = HDMDateParser.calculateTo(parameters.getIntervalDescriptor(), clientZone, null, JFTimeZone.UTC);
        }
        // Equal bounds pass, so a range of a single instant is accepted.
        if (from > to) {
            throw new JFException("The time range ends before it starts");
        }
        // Checked here so that a missing folder fails before the worker runs, not inside
        // doInBackground.
        if (!new File(parameters.getOutputDirectory()).isDirectory()) {
            throw new JFException("No folder " + parameters.getOutputDirectory());
        }
        // fileName reads from, to, clientZone and the export format, so those must all be set
        // before this loop builds the names.
        for (IFeedDescriptor descriptor : parameters.getFeedDescriptors()) {
            files.add(new File(parameters.getOutputDirectory(), fileName(descriptor)));
        }
    }

    @Override
    protected Void doInBackground() throws Exception {
        IHistory history = FeedDataProvider.getDefaultInstance().getHistory();
        List<IFeedDescriptor> descriptors = parameters.getFeedDescriptors();
        // Cancellation is checked between descriptors; descriptors after a cancel get no file.
        for (int i = 0; i < descriptors.size() && !isCancelled(); i++) {
            IFeedDescriptor descriptor = descriptors.get(i);
            // The descriptor's whole range is loaded into memory before anything is written.
            List<ITimedData> data = history.getFeedData(descriptor, from, to);
            // writeHst casts every item to IBar, so this branch expects bar data; continue skips
            // the converter and the CSV writer.
            if (parameters.getExportFormat() == ExportFormat.HST) {
                writeHst(descriptor, data, files.get(i));
                // Each descriptor is an equal share of 100; with 3 descriptors, finishing the
                // second gives 2*100/3 = 66.
                setProgress((i + 1) * 100 / descriptors.size());
                continue;
            }
            IExportDataConverter converter = createConverter(descriptor.getDataType());
            CSVWriter writer = new CSVWriter(files.get(i).getAbsolutePath());
            writer.writeHeader(converter.getHeader());
            try {
                for (int row = 0; row < data.size() && !isCancelled(); row++) {
                    writer.writeDataLine(converter.createRow(data.get(row)));
                    // Adds the fraction of rows done to the descriptor index; with 4 descriptors,
                    // i = 1 and row 49 of 100 gives (1 + 50/100.0)*100/4 = 37.5, truncated to 37.
                    // The double keeps the fraction from becoming 0 through integer division.
                    setProgress((int) ((i + (row + 1) / (double) data.size()) * 100 / descriptors.size()));
                }
            } finally {
                // Runs whether the loop ends normally, through a cancel, or through a failing row
                // conversion.
                writer.close();
            }
            // With an empty data list the inner loop sets nothing, so this is the only progress
            // step for that descriptor.
            setProgress((i + 1) * 100 / descriptors.size());
        }
        return null;
    }

    @Override
    protected void done() {
        // A cancelled worker has no result; get() would throw CancellationException, which the
        // catch below does not handle.
        if (isCancelled()) {
            return;
        }
        try {
            get();
        } catch (InterruptedException | ExecutionException e) {
            LOGGER.error(e.getLocalizedMessage(), e);
            // Unwraps the ExecutionException to show the exception thrown in doInBackground, and
            // falls back to e itself when there is no cause.
            Throwable cause = e.getCause() == null ? e : e.getCause();
            CommonOptionPane.showErrorMessage(null, LocalizationManager.getTextWithArguments("joption.pane.can.not.save.data",
                new Object[] {cause.getMessage()}));
        }
    }

    /**
     * A history file of format 401, little-endian: a 148-byte header (version, copyright, symbol, period in minutes,
     * digits, creation time) and one 60-byte record per bar (time in seconds of the client zone's wall clock, open,
     * high, low, close, tick volume, spread, real volume).
     */
    private void writeHst(IFeedDescriptor descriptor, List<ITimedData> bars, File file) throws IOException, ParseException {
        // Sizes the buffer to the 148-byte header plus 60 bytes per bar: 8 for time, 4 × 8 for
        // prices, 8 for volume, 4 for spread and 8 for real volume. For 1000 bars that is 60148
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(148 + 60 * bars.size()).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(401);
        buffer.position(4 + 64);
        byte[] symbol = descriptor.getInstrument().toString().replace("/", "").getBytes(StandardCharsets.US_ASCII);
        // At most 11 bytes are written into the 12-byte field, so a zero byte always ends it;
        // "EUR/USD" becomes "EURUSD".
        buffer.put(symbol, 0, Math.min(symbol.length, 11));
        buffer.position(4 + 64 + 12);
        // Converts the period from milliseconds to minutes, for example 3600000 / 60000 = 60 for
        // one hour.
        buffer.putInt((int) (descriptor.getPeriod().getInterval() / 60000));
        // Digits are the pip scale plus one; a pip scale of 4 gives 5.
        buffer.putInt(descriptor.getInstrument().getPipScale() + 1);
        buffer.putInt((int) (System.currentTimeMillis() / 1000));
        // Bytes 92 to 147 of the header stay zero.
        buffer.position(148);
        for (ITimedData data : bars) {
            IBar bar = (IBar) data;
            // The UTC bar time is shifted to the client zone's wall clock, then divided into
            // seconds.
            buffer.putLong(HDMDateParser.convertTimeToDifferentTimeZone(JFTimeZone.UTC, bar.getTime(), clientZone) / 1000);
            buffer.putDouble(bar.getOpen()).putDouble(bar.getHigh()).putDouble(bar.getLow()).putDouble(bar.getClose());
            // Volume is rounded to a whole number; spread and real volume are written as 0.
            buffer.putLong(Math.round(bar.getVolume())).putInt(0).putLong(0);
            if (isCancelled()) {
                break;
            }
        }
        // Only the bytes up to the buffer position are written, so a cancelled run leaves a
        // shorter file holding the records completed so far.
        Files.write(file.toPath(), Arrays.copyOf(buffer.array(), buffer.position()));
    }

    /**
     * Every converter gets the same date formats, delimiter and zone. Any data type not listed in
     * the cases falls to PriceAggregationBarConverter.
     */
    private IExportDataConverter createConverter(DataType dataType) {
        String dateFormat = parameters.getDateFormat();
        String dateFormatMillisec = parameters.getDateFormatMillisec();
        String delimiter = parameters.getDelimiter();
        switch (dataType) {
            case TICKS:
                return new TickConverter(dateFormat, dateFormatMillisec, delimiter, clientZone);
            case TIME_PERIOD_AGGREGATION:
                return new CandleConverter(dateFormat, dateFormatMillisec, delimiter, clientZone);
            case POINT_AND_FIGURE:
                return new PointAndFigureConverter(dateFormat, dateFormatMillisec, delimiter, clientZone);
            case LINE_BREAK:
                return new LineBreakConverter(dateFormat, dateFormatMillisec, delimiter, clientZone);
            case KAGI:
                return new KagiConverter(dateFormat, dateFormatMillisec, delimiter, clientZone);
            default:
                return new PriceAggregationBarConverter(dateFormat, dateFormatMillisec, delimiter, clientZone);
        }
    }

    /** For example EURUSD_Bid_ONE_MIN_20240304_20240304.csv, or EURUSD_Ticks_20240304_20240304.csv; .hst for HST. */
    private String fileName(IFeedDescriptor descriptor) {
        StringBuilder name = new StringBuilder(descriptor.getInstrument().toString().replace("/", ""));
        if (descriptor.getDataType() == DataType.TICKS) {
            name.append("_Ticks");
        } else {
            // A null offer side leaves an empty segment, giving for example "EURUSD__ONE_MIN"; BID
            // becomes "Bid".
            name.append('_').append(descriptor.getOfferSide() == null ? "" : capitalized(descriptor.getOfferSide().name()));
            name.append('_').append(descriptor.getDataType() == DataType.TIME_PERIOD_AGGREGATION
                ? descriptor.getPeriod().name() : descriptor.getDataType().name());
            // Only the parameters that are set are appended, in this order; runs of characters
            // other than letters, digits and dots are dropped, so the text "2.5 pips" would become
            // "2.5pips".
            for (Object parameter : new Object[] {descriptor.getPriceRange(), descriptor.getReversalAmount(),
                descriptor.getTickBarSize(), descriptor.getLineBreakLookback()}) {
                if (parameter != null) {
                    name.append('_').append(parameter.toString().replaceAll("[^A-Za-z0-9.]+", ""));
                }
            }
        }
        // The day is taken in the client zone, so the dates in the name match the days of a preset
        // range.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(clientZone.getTimeZone());
        return name.append('_').append(day.format(new Date(from))).append('_').append(day.format(new Date(to)))
            .append(parameters.getExportFormat() == ExportFormat.HST ? ".hst" : ".csv").toString();
    }

    private static String capitalized(String text) {
        return text.charAt(0) + text.substring(1).toLowerCase();
    }
}
