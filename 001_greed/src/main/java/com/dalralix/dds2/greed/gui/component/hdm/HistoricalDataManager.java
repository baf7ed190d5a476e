/*
 * Provides a window for exporting historical market data: the user picks an instrument group (and
 * a country for CFD stocks), narrows the instrument table with a text filter, chooses a time range
 * and a period, and marks ask and/or bid per instrument. All combos and buttons report to this
 * frame's actionPerformed as command strings, and the table model is handed the frame so it can
 * take part in the same dispatch. Start turns the current selections, the chart settings and the
 * stored export options into ExportDataParameters with one feed descriptor per instrument and
 * side. It then runs an ExportJob on its own thread, and the job's property-change events drive
 * the progress bar and the button states. Window size, location and export options are restored
 * from and saved to the client settings storage, and the frame can switch to an undecorated
 * full-screen mode on its current monitor.
 */
package com.dalralix.dds2.greed.gui.component.hdm;

import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.feed.util.PointAndFigureFeedDescriptor;
import com.dalralix.api.feed.util.RangeBarFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.api.feed.util.TicksFeedDescriptor;
import com.dalralix.api.feed.util.TimePeriodAggregationFeedDescriptor;
import com.dalralix.api.instrument.AvailableInstrumentProvider;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.api.instrument.IInstrumentGroup;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.wrapper.TimeInterval;
import com.dalralix.charts.utils.ChartsLocalizator;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.export.historicaldata.ExportDataParameters;
import com.dalralix.dds2.greed.export.historicaldata.ExportFormat;
import com.dalralix.dds2.greed.gui.component.InstrumentGroupItem;
import com.dalralix.dds2.greed.gui.component.menu.FullScreenAction;
import com.dalralix.dds2.greed.gui.component.menu.FullScreenActionProvider;
import com.dalralix.dds2.greed.gui.component.settings.SettingsTabbedFrame;
import com.dalralix.dds2.greed.gui.settings.ChartSettings;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.dds2.greed.gui.settings.ISettingsChangedListener;
import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.ui.components.CommonUIConstants;
import com.dalralix.ui.components.IBorderCreator;
import com.dalralix.ui.components.IFullScreenable;
import com.dalralix.ui.components.border.IconBorder;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.button.CommonToolbarButton;
import com.dalralix.ui.components.combobox.CommonComboBox;
import com.dalralix.ui.components.combobox.CommonComboboxCellRenderer;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.components.panel.AnimatePanel;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.CommonRoundPanel;
import com.dalralix.ui.components.progressbar.SimpleProgressBar;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;
import com.dalralix.ui.components.textfield.CleanableTextField;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableFrame;
import com.dalralix.ui.l10n.components.JLocalizableLabel;
import com.dalralix.ui.swing.UIContext;
import com.dalralix.util.GuiUtils;
import com.dalralix.util.ImageFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Frame hosting the export controls; it is its own ActionListener for every combo and button and
 * its own ComponentListener for tracking width, height and on-screen position.
 */
public class HistoricalDataManager extends JLocalizableFrame implements ComponentListener, ActionListener, IFullScreenable {

    private static final long serialVersionUID = -5538504311445134237L;

    /**
     * Source of the restored location, size, visibility and export options, and target of
     * saveBeforeClosing; passed on to the export settings dialog.
     */
    private ClientSettingsStorageImpl settingsStorage;

    /**
     * Command strings are matched by value in actionPerformed's switch, so each must be distinct;
     * the ones without private are reachable from other classes in this package.
     */
    private static final String ACTION_INSTRUMENT_GROUP_CHANGED = "instrument_group_changed";
    private static final String ACTION_TIME_INTERVAL_CHANGED = "time_interval_changed";
    private static final String ACTION_PERIOD_SETTINGS_INVOKED = "period_settings_invoked";
    private static final String ACTION_BUTTON_START = "action_button_start";
    private static final String ACTION_BUTTON_STOP = "action_button_stop";
    private static final String ACTION_BUTTON_EXPORT_SETTINGS = "action_custom_settings";
    private static final String ACTION_PERIOD_CHANGED = "action_period_changed";
    static final String ACTION_ENABLE_START_BUTTON = "action_enable_start_button";
    static final String ACTION_DISABLE_START_BUTTON = "action_disable_start_button";
    static final String ACTION_EXPORT_STARTED = "export_started";
    static final String ACTION_EXPORT_FINISHED = "export_finixhed";

    /**
     * Prefix of the localization key for a country; the renderer lowercases the full key before
     * lookup, so country "GB" becomes "instrument.country.GB" and is looked up as
     * "instrument.country.gb".
     */
    private static final String INSTRUMENT_COUNTRY_KEY_PREFIX = "instrument.country.";

    /**
     * Fixed height used by setComponentSize for the preferred, minimum and maximum size of the
     * combos and the filter field, so they stay 22 px high under any layout.
     */
    private final int PREFERRED_HEIGHT = 22;

    /**
     * Last known frame size: set from stored settings in setInitSize, updated on every resize,
     * applied again by display and written out by saveBeforeClosing.
     */
    private int width;
    private int height;

    /**
     * Null until a location is restored or the frame is moved while visible; while null, display
     * centres the frame on the main client window and saveBeforeClosing stores no location.
     */
    private Integer locationX;
    private Integer locationY;

    private JLocalizableLabel lblInstrumentType;
    private JLocalizableLabel lblTimeRange;
    private JLocalizableLabel lblPeriod;

    private CommonButton btnStart;
    private CommonButton btnStop;
    private CommonButton btnExportSettings;

    private CommonComboBox<InstrumentGroupItem> cmbInstrumentType;
    private CommonComboBox<TimeIntervalCmbValue> cmbTimeRange;
    private CommonComboBox<JForexPeriod> cmbPeriod;
    private CommonLabel lblPercent;
    private CommonToolbarButton btnPeriodSettings;
    private CleanableTextField quickSearchFilterField;
    private SimpleProgressBar progressBar;
    private CommonPanel contentPane;
    private CommonComboBox<CountryItem> cmbCountries;
    /**
     * Last accepted time-range entry, either a non-custom one or a custom one whose bounds were
     * confirmed; used to put the combo back when the custom dialog is cancelled with no earlier
     * custom bounds.
     */
    private AtomicReference<TimeIntervalCmbValue> lastSelectedTimeRangeValue;

    private InstrumentTable table;
    private InstrumentTableModel model;

    /**
     * Holds the running export job and is null otherwise: it is set in start before the thread
     * launches and cleared when the job reports DONE, and rowsSelected reads it to keep Start
     * disabled during an export.
     */
    private AtomicReference<ExportJob> currentExportJobRef;

    /**
     * Last real period picked in the combo; restored when the user picks the null "add more
     * periods" entry so that entry never stays selected.
     */
    private JForexPeriod lastSelectedPeriod;

    /**
     * Bounds to return to when leaving full screen; being non-null is also the full-screen flag
     * returned by isFullscreened.
     */
    private Rectangle nonFullScreenBounds = null;

    private CommonPanel fullScreenText;

    /**
     * Animates fullScreenText into view after entering full screen; toggleFullScreen skips
     * starting a new animation while one is running.
     */
    private AnimatePanel animatePanel;

    /**
     * Normal size and location are recorded only while the frame is not maximized;
     * toggleFullScreen uses them instead of nonFullScreenBounds when it leaves full screen in a
     * maximized state.
     */
    private Dimension normalSize = GuiUtils.getMaximumDimension();

    private Point normalLocation = new Point(0, 0);

    /**
     * Shared holder of export options: filled from storage in the constructor, handed to the
     * export settings dialog, and read by createExportParametersFromSelection, where each null
     * field falls back to a default.
     */
    private ExportSettingsResult exportSettingsResult = new ExportSettingsResult();

    /**
     * Subscribed once when getCmbPeriod first builds the combo and unsubscribed in dispose; on any
     * chart period change it refills the combo, keeping the current choice when an equal period,
     * ignoring time zone, is still stored.
     */
    private ISettingsChangedListener periodChangeListener = new ISettingsChangedListener() {

        @Override
        public void settingsChanged(Object settings) {
            fillWithJForexPeriods(getCmbPeriod());
            cmbPeriod.revalidate();
            cmbPeriod.repaint();
        }
    };

    /**
     * The construction order matters: setInitSize restores bounds, buildGui creates the lazy
     * components and the table, createFullScreenComponents creates the panels toggleFullScreen
     * needs, decorate starts tracking normal bounds, and stored export options are loaded last.
     */
    public HistoricalDataManager(ClientSettingsStorageImpl settingsStorage, int width, int height) {
        super();
        setTitle("tab.historical.data.manager");
        this.width = width;
        this.height = height;
        this.settingsStorage = settingsStorage;
        // Both references must exist before buildGui, because getCmbTimeRange writes the initial
        // selection into lastSelectedTimeRangeValue while the GUI is built.
        currentExportJobRef = new AtomicReference<ExportJob>();
        lastSelectedTimeRangeValue = new AtomicReference<TimeIntervalCmbValue>();
        // Closing the window persists its current size and, when known, its location.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                saveBeforeClosing();
            }
        });
        // Keeps width, height and locationX/Y current through componentResized and componentMoved.
        addComponentListener(this);
        setInitSize();
        buildGui();
        createFullScreenComponents();
        decorate();
        FullScreenActionProvider.provideFullScreenAction().registerForFullScreenEvents(this);
        if (!UIContext.getOperatingSystemType().equals(UIContext.OsType.WINDOWS)) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            screenSize.setSize(screenSize.getWidth(), screenSize.getHeight() - 20);
        }
        final FullScreenAction fullScreenAction = FullScreenActionProvider.provideFullScreenAction();
        // WHEN_IN_FOCUSED_WINDOW makes the full-screen key stroke work wherever focus is inside
        // this frame, not only on the content pane.
        contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(fullScreenAction.getFullScreenKyeStroke()), "fullscreen");
        contentPane.getActionMap().put("fullscreen", fullScreenAction);
        // A click on the frame itself takes keyboard focus, so the key binding above keeps working
        // after the user clicks the frame.
        addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        requestFocus();
                    }
                });
        restoreExportSettingsResult();
    }

    /**
     * Copies the stored export directory, date format, delimiter and format name into
     * exportSettingsResult; a missing format name leaves the format null, so CSV is used at export
     * time.
     */
    private void restoreExportSettingsResult() {
        exportSettingsResult.setExportDirectory(settingsStorage.restoreHDMExportDirectory());
        exportSettingsResult.setDateFormat(settingsStorage.restoreHDMExportDateFormat());
        exportSettingsResult.setDelimiter(settingsStorage.restoreHDMExportDelimiter());
        String formatTextValue = settingsStorage.restoreHDMExportFormat();
        if (formatTextValue != null) {
            exportSettingsResult.setExportFormat(ExportFormat.valueOf(settingsStorage.restoreHDMExportFormat()));
        }
    }

    @Override
    public void dispose() {
        // The period listener is removed only here; toggleFullScreen calls super.dispose directly
        // so the listener survives switching decorations.
        ChartSettings.unsubscribePeriodChangeListener(periodChangeListener);
        super.dispose();
    }

    /**
     * Installs listeners that keep normalSize and normalLocation equal to the frame's bounds
     * whenever it is not maximized.
     */
    protected void decorate() {
        addWindowStateListener(new WindowStateListener() {
                    @Override
                    public void windowStateChanged(WindowEvent e) {
                        // Any maximized state is skipped, so normal size and location keep
                        // the pre-maximize bounds. toggleFullScreen restores from those bounds.
                        if ((e.getNewState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH) {
                            return;
                        }

                        // Size is stored even while iconified or hidden, but location only while
                        // the frame is showing, because getLocationOnScreen needs a component that
                        // is on screen.
                        setNormalSize(getSize());

                        if (!isShowing() || !isDisplayable() || getExtendedState() == Frame.ICONIFIED) {
                            return;
                        }
                        setNormalLocation(getLocationOnScreen());
                    }
                });
        // Resizes and moves follow the same rule as state changes: skipped while maximized, size
        // always, location only when showing and not iconified.
        addComponentListener(new ComponentAdapter() {
                    public void componentResized(ComponentEvent event) {
                        if ((getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH) {
                            return;
                        }

                        setNormalSize(getSize());

                        if (!isShowing() || !isDisplayable() || getExtendedState() == Frame.ICONIFIED) {
                            return;
                        }
                        setNormalLocation(getLocationOnScreen());
                    }

                    public void componentMoved(ComponentEvent event) {
                        if ((getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH) {
                            return;
                        }

                        setNormalSize(getSize());

                        if (!isShowing() || !isDisplayable() || getExtendedState() == Frame.ICONIFIED) {
                            return;
                        }
                        setNormalLocation(getLocationOnScreen());
                    }
                });
    }

    public Dimension getNormalSize() {
        return normalSize;
    }

    public void setNormalSize(Dimension normalSize) {
        this.normalSize = normalSize;
    }

    public Point getNormalLocation() {
        return normalLocation;
    }

    public void setNormalLocation(Point normalLocation) {
        this.normalLocation = normalLocation;
    }

    /**
     * Lays the content out in six grid rows: labels, then the instrument type, country, filter,
     * time range and period controls with the period settings button taking the rest of the row,
     * then the table, the percent label, the progress bar and the button row.
     */
    private void buildGui() {
        contentPane = new CommonPanel(new GridBagLayout());
        // The table is built first because buildTable also creates the instrument type combo and
        // filter needs table's row sorter.
        buildTable();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        int gridy = 0;
        GridBagLayoutHelper.add(0, gridy, 0d, 0d, 1, 1, 18, 15, 5, 0, gbc, contentPane, getLblInstrumentType());
        GridBagLayoutHelper.add(3, gridy, 0d, 0d, 1, 1, 0, 15, 5, 0, gbc, contentPane, getLblTimeRange());
        GridBagLayoutHelper.add(4, gridy++, 0d, 0d, 1, 1, 0, 15, 5, 0, gbc, contentPane, getLblPeriod());
        GridBagLayoutHelper.add(0, gridy, 0d, 0d, 1, 1, 18, 0, 5, 0, gbc, contentPane, getCmbInstrumentType());
        GridBagLayoutHelper.add(1, gridy, 0d, 0d, 1, 1, 0, 0, 5, 0, gbc, contentPane, getCmbCountries());
        GridBagLayoutHelper.add(2, gridy, 0d, 0d, 1, 1, 0, 0, 5, 0, gbc, contentPane, getQuickSearchFilterField());
        GridBagLayoutHelper.add(3, gridy, 0d, 0d, 1, 1, 0, 0, 5, 0, gbc, contentPane, getCmbTimeRange());
        GridBagLayoutHelper.add(4, gridy, 0d, 0d, 1, 1, 0, 0, 5, 0, gbc, contentPane, getCmbPeriod());
        GridBagLayoutHelper.add(5, gridy, 1d, 0d, 0, 1, 0, 0, 5, 0, gbc, contentPane, getPeriodSettingsButton());
        gridy++;
        // The table scroll pane has a fixed 475 x 277 size and never scrolls horizontally; rows
        // beyond that height add a vertical scrollbar.
        CommonScrollPane scrollPane = new CommonScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setPreferredSize(new Dimension(475, 277));
        scrollPane.setMinimumSize(new Dimension(475, 277));
        scrollPane.setMaximumSize(new Dimension(475, 277));
        // Only this row fills vertically, so the table takes the extra height when the frame
        // grows.
        gbc.fill = GridBagConstraints.VERTICAL;
        GridBagLayoutHelper.add(0, gridy++, 1d, 1d, 0, 1, 18, 10, 0, 10, gbc, contentPane, scrollPane);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        GridBagLayoutHelper.add(0, gridy++, 1d, 0d, 0, 1, 18, 0, 18, 0, gbc, contentPane, getLblPercent());
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, gridy++, 1d, 0d, 0, 1, 18, 0, 18, 10, gbc, contentPane, getProgressBar());
        gbc.fill = GridBagConstraints.NONE;
        // Start, Stop and Export settings sit side by side with 4 px gaps, centred under the
        // progress bar.
        Box horBox = Box.createHorizontalBox();
        horBox.add(getBtnStart());
        horBox.add(Box.createHorizontalStrut(4));
        horBox.add(getBtnStop());
        horBox.add(Box.createHorizontalStrut(4));
        horBox.add(getBtnExportSettings());
        gbc.anchor = GridBagConstraints.CENTER;
        GridBagLayoutHelper.add(0, gridy++, 1d, 0d, 0, 1, 18, 0, 18, 15, gbc, contentPane, horBox);

        setContentPane(contentPane);
    }

    /**
     * The model starts on the group selected in the instrument type combo, which is the first
     * sorted group; at least one supported group must exist, otherwise the selected item is null
     * and this call throws.
     */
    private void buildTable() {
        model = new InstrumentTableModel(this);
        model.setCurrentInstrumentGroup(((InstrumentGroupItem) getCmbInstrumentType().getSelectedItem()).getGroup());
        table = new InstrumentTable(model);
        // Filtering works through this sorter; filter returns early if no row sorter is set.
        table.setRowSorter(new TableRowSorter<InstrumentTableModel>(model));
    }

    /**
     * Maps each supported instrument name to its instrument and group, skips names that do not
     * resolve or have no group, drops groups already listed by InstrumentGroupItem.equals, and
     * sorts the rest by their natural order.
     */
    private Vector<InstrumentGroupItem> getInstrumentGroupItems() {
        Vector<InstrumentGroupItem> elements = new Vector<InstrumentGroupItem>();
        List<String> instrumentNameList = new ArrayList<String>(GreedContext.getSupportedInstrument());
        for (String instrumentName : instrumentNameList) {
            Instrument instrument = Instrument.fromString(instrumentName);
            if (instrument != null) {
                IInstrumentGroup group = InstrumentUtils.getInstrumentGroup(instrument);
                if (group != null) {
                    InstrumentGroupItem groupItem = new InstrumentGroupItem(group);
                    if (!elements.contains(groupItem)) {
                        elements.add(groupItem);
                    }
                }
            }
        }
        Collections.sort(elements);
        return elements;
    }

    /**
     * Pins a component to the given width and PREFERRED_HEIGHT for all three size hints, e.g.
     * width 120 gives a 120 x 22 combo.
     */
    private void setComponentSize(int width, Component component) {
        component.setPreferredSize(new Dimension(width, PREFERRED_HEIGHT));
        component.setMaximumSize(new Dimension(width, PREFERRED_HEIGHT));
        component.setMinimumSize(new Dimension(width, PREFERRED_HEIGHT));
    }

    /**
     * When already showing, only the visibility changes; otherwise the frame is packed, sized and
     * placed first. On the first run the stored visibility decides, e.g. stored false keeps it
     * hidden, while any later call shows it.
     */
    public void display(final boolean firstRun) {
        if (isShowing()) {
            setVisible(!firstRun || settingsStorage.restoreHDMVisibility());
            return;
        }
        pack();
        // Size is applied after pack so the restored or tracked width and height replace the
        // packed size.
        setSize(width, height);
        if (locationX != null && locationY != null) {
            setLocation(locationX, locationY);
        } else {
            // Without a known location the frame is centred on the main client frame looked up
            // under "clientGui".
            setLocationRelativeTo((JFrame) GreedContext.get("clientGui"));
        }
        setVisible(!firstRun || settingsStorage.restoreHDMVisibility());
    }

    /**
     * Location is saved only when both coordinates are known; size is always saved.
     */
    public void saveBeforeClosing() {
        if (locationX != null && locationY != null) {
            settingsStorage.saveHDMLocation(new Point(locationX, locationY));
        }
        settingsStorage.saveHDMSize(new Dimension(width, height));
    }

    public void componentResized(ComponentEvent componentEvent) {
        width = getWidth();
        height = getHeight();
    }

    /**
     * Moves are recorded only while visible, so a move while hidden does not replace the last
     * visible position.
     */
    public void componentMoved(ComponentEvent componentEvent) {
        if (isVisible()) {
            locationX = getLocationOnScreen().x;
            locationY = getLocationOnScreen().y;
        }
    }

    public void componentShown(ComponentEvent componentEvent) {}

    public void componentHidden(ComponentEvent componentEvent) {}

    /**
     * Enforces a 660 x 400 minimum, then applies stored location and size; with no stored size the
     * frame is packed to its preferred size.
     */
    public void setInitSize() {
        setMinimumSize(new Dimension(660, 400));
        Point p = settingsStorage.restoreHDMLocation();
        if (p != null) {
            locationX = p.x;
            locationY = p.y;
            setLocation(p);
        }
        Dimension d = settingsStorage.restoreHDMSize();
        if (d != null) {
            width = d.width;
            height = d.height;
            setSize(d);
        } else {
            pack();
        }
    }

    /**
     * Central dispatcher for user actions and for synthetic events fired by start and the export
     * job listener; unknown commands are ignored. The country combo reuses the instrument-group
     * command, so changing the country also refilters the table.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        String actionCommand = e.getActionCommand();
        switch (actionCommand) {
            case ACTION_INSTRUMENT_GROUP_CHANGED:
                changeInstrumentSet(e.getSource());
                break;
            case ACTION_TIME_INTERVAL_CHANGED:
                timeIntervalChanged(e.getSource());
                break;
            case ACTION_PERIOD_SETTINGS_INVOKED:
                showPeriodSettings();
                break;
            case ACTION_BUTTON_START:
                start();
                break;
            case ACTION_BUTTON_STOP:
                stop();
                break;
            case ACTION_BUTTON_EXPORT_SETTINGS:
                showExportSettings();
                break;
            case ACTION_ENABLE_START_BUTTON:
                rowsSelected(true);
                break;
            case ACTION_DISABLE_START_BUTTON:
                rowsSelected(false);
                break;
            case ACTION_EXPORT_STARTED:
                exportStarted();
                break;
            case ACTION_EXPORT_FINISHED:
                exportFinished();
                break;
            case ACTION_PERIOD_CHANGED:
                periodChanged();
                break;
            default:
                break;
        }
    }

    /**
     * A null selection while the combo has items means the "add more periods" entry: period
     * preferences open and the previous real period is selected again, which re-enters here with
     * that period. An empty combo occurs while it is being refilled and is ignored.
     */
    private void periodChanged() {
        Object item = getCmbPeriod().getSelectedItem();
        if (item == null && getCmbPeriod().getItemCount() > 0) {
            // selected item is null thus it is the 'add more periods' item
            // we must not show it 
            showPeriodPreferences("custom.period.selection");
            getCmbPeriod().setSelectedItem(lastSelectedPeriod);
        } else if (getCmbPeriod().getItemCount() > 0) {
            // do not reset 'add more periods' item if nothing loaded yet
            lastSelectedPeriod = (JForexPeriod) item;
            // Ask/bid choice is turned off only for tick data with Period.TICK; since
            // fillWithJForexPeriods gives every TICKS entry Period.TICK, picking ticks always
            // turns it off, while e.g. 1 minute time aggregation keeps it on.
            model.setAllowAskBid(!DataType.TICKS.equals(((JForexPeriod) item).getDataType()) || !Period.TICK.equals(((JForexPeriod) item).getPeriod()));
        }
    }

    /**
     * Does nothing while this frame is hidden; otherwise opens the settings frame on the period
     * panel on the event thread and selects the sub-tab named by the given localization key.
     */
    private void showPeriodPreferences(final String tabLocalizationKey) {
        if (isVisible()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    SettingsTabbedFrame stf = SettingsTabbedFrame.getInstance();
                    stf.setVisible(HistoricalDataManager.this, true);
                    stf.setSelected(SettingsTabbedFrame.PreferencesTab.PERIOD_PANEL);
                    stf.setSelectedPeriodSettingsSubTab(tabLocalizationKey);
                }
            });
        }
    }

    /**
     * Lets the model fire its row-selection action again and disables Stop on the event thread.
     */
    private void exportFinished() {
        model.fireActionRowSelected();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                getBtnStop().setEnabled(false);
            }
        });
    }

    /**
     * Resets the progress display to 0% and swaps Start and Stop on the event thread.
     */
    private void exportStarted() {
        SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        getBtnStart().setEnabled(false);
                        getBtnStop().setEnabled(true);
                        getProgressBar().setValue(0);
                        getLblPercent().setText("0%");
                        getProgressBar().setVisible(true);
                    }
                });
    }

    /**
     * Start is enabled only when rows are selected and no export job is held in
     * currentExportJobRef.
     */
    private void rowsSelected(final boolean selected) {
        SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // start button should be enabled only if job is not in progress
                        getBtnStart().setEnabled(selected && currentExportJobRef.get() == null);
                    }
                });
    }

    /**
     * Opens the export settings dialog on the event thread, giving it exportSettingsResult, the
     * same object createExportParametersFromSelection reads, and the settings storage.
     */
    private void showExportSettings() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final ExportSettingsDialog dialog = new ExportSettingsDialog(HistoricalDataManager.this, true, exportSettingsResult, settingsStorage);
                updatePeriodSelection();
            }
        });
    }

    private void updatePeriodSelection() {
    }

    /**
     * Cancels the running job with interruption allowed; the DONE handler installed in start then
     * resets the display to 0% and clears the job reference.
     */
    private void stop() {
        ExportJob currentJob = currentExportJobRef.get();
        if (currentJob != null) {
            currentJob.cancel(true);
        }
    }

    /**
     * Builds the parameters and the job, reports any JFException or ParseException in an error
     * dialog without starting anything, then wires progress reporting, stores the job and runs it
     * on its own thread.
     */
    private <T extends ITimedData> void start() {
        ExportJob currentJob;
        try {
            ExportDataParameters exportParameters = createExportParametersFromSelection();
            currentJob = new ExportJob(exportParameters);
        } catch (final JFException | ParseException e) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    CommonOptionPane.showErrorMessage(null, LocalizationManager.getTextWithArguments("joption.pane.can.not.save.data", new Object[] { e.getMessage() }));
                }
            });
            return;
        }
        // Progress values are shown only while the job is not cancelled, e.g. 42 gives a bar at 42
        // and the label "42%". On DONE the finished action runs, the display goes to 0% for a
        // cancelled job or 100% otherwise, and the reference is cleared last.
        currentJob.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                ExportJob exportJob = currentExportJobRef.get();
                if ("progress".equals(evt.getPropertyName())) {
                    if (exportJob != null && !exportJob.isCancelled()) {
                        getProgressBar().setValue((Integer) evt.getNewValue());
                        getLblPercent().setText(((Integer) evt.getNewValue()) + "%");
                        getLblPercent().repaint();
                    }
                } else if ("state".equals(evt.getPropertyName()) && SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
                    actionPerformed(new ActionEvent(HistoricalDataManager.this, ActionEvent.ACTION_PERFORMED, ACTION_EXPORT_FINISHED));
                    if (exportJob != null && exportJob.isCancelled()) {
                        getProgressBar().setValue(0);
                        getProgressBar().setVisible(true);
                        getLblPercent().setText("0%");
                        getLblPercent().repaint();
                    } else if (exportJob != null && !exportJob.isCancelled()) {
                        getProgressBar().setValue(100);
                        getProgressBar().setVisible(true);
                        getLblPercent().setText("100%");
                        getLblPercent().repaint();
                    }
                    currentExportJobRef.set(null);
                }
            }
        });
        // The job is stored before the started action and the thread start, so rowsSelected and
        // the listener already see it as running.
        currentExportJobRef.set(currentJob);
        actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ACTION_EXPORT_STARTED));
        new Thread(currentJob, "HDM_export").start();
    }

    /**
     * Method for creating all the necessary parameters for export
     *
     * @return parameters object
     * @throws JFException
     */
    private ExportDataParameters createExportParametersFromSelection() throws JFException {
        JForexPeriod jfPeriod = (JForexPeriod) getCmbPeriod().getSelectedItem();

        ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
        JFTimeZone clientZone = storage.restorePlatformJFTimeZone();
        Long dateFrom = ((TimeIntervalCmbValue) getCmbTimeRange().getSelectedItem()).customFromLocalTMZ;
        Long dateTo = ((TimeIntervalCmbValue) getCmbTimeRange().getSelectedItem()).customToLocalTMZ;
        IntervalDescriptorEnum intervalDescriptor = ((TimeIntervalCmbValue) getCmbTimeRange().getSelectedItem()).intervalDescriptor;
        //use defaults
        String delimiter = exportSettingsResult.getDelimiter() == null ? "," : exportSettingsResult.getDelimiter();
        ExportFormat exportFormat = exportSettingsResult.getExportFormat() == null ? ExportFormat.CSV : exportSettingsResult.getExportFormat();
        String outputDirectory = exportSettingsResult.getExportDirectory() == null ? FileSystemView.getFileSystemView().getDefaultDirectory().getAbsolutePath()
                : exportSettingsResult.getExportDirectory();

        String dateFormat = exportSettingsResult.getDateFormat() == null ? "yyyy.MM.dd HH:mm:ss" : exportSettingsResult.getDateFormat();
        // The millisecond format is the date format plus ".SSS", e.g. "yyyy.MM.dd HH:mm:ss.SSS"
        // with the default.
        String dateFormatMillisec = dateFormat + ".SSS";

        List<IFeedDescriptor> feedDescriptors = new ArrayList<IFeedDescriptor>();
        List<InstrumentRow> selectedRows = model.getSelectedRows();
        // Tick data gives one descriptor per row with no offer side; any other data type gives one
        // per ticked side, so three rows each with ask and bid at 1 minute give six descriptors
        // and a row with neither gives none.
        for (InstrumentRow row : selectedRows) {
            final Instrument instrument = AvailableInstrumentProvider.INSTANCE.getInstrument(row.getInstrument());
            if (DataType.TICKS.equals(jfPeriod.getDataType())) {
                IFeedDescriptor feedDescriptor = createFeedDescriptorFromSelection(instrument, null);
                feedDescriptors.add(feedDescriptor);
            } else {
                if (row.getAskSelected()) {
                    IFeedDescriptor feedDescriptor = createFeedDescriptorFromSelection(instrument, OfferSide.ASK);
                    feedDescriptors.add(feedDescriptor);
                }
                if (row.getBidSelected()) {
                    IFeedDescriptor feedDescriptor = createFeedDescriptorFromSelection(instrument, OfferSide.BID);
                    feedDescriptors.add(feedDescriptor);
                }
            }
        }
        ExportDataParameters params = new ExportDataParameters();
        params.setClientZone(clientZone);
        params.setDateFormat(dateFormat);
        params.setDateFormatMillisec(dateFormatMillisec);
        params.setDateFrom(dateFrom);
        params.setDateTo(dateTo);
        params.setDelimiter(delimiter);
        params.setExportFormat(exportFormat);
        params.setFeedDescriptors(feedDescriptors);
        params.setIntervalDescriptor(intervalDescriptor);
        params.setOutputDirectory(outputDirectory);
        // HST export accepts only time aggregation with 1, 5, 15 or 30 minutes, 1 or 4 hours,
        // daily, weekly or monthly periods; anything else throws, and start shows the message in
        // an error dialog.
        if (ExportFormat.HST.equals(params.getExportFormat())) {
            Period period = jfPeriod.getPeriod();
            boolean isValidPeriod = DataType.TIME_PERIOD_AGGREGATION.equals(jfPeriod.getDataType())
                    && ((period.compareTo(Period.ONE_MIN) == 0) || (period.compareTo(Period.FIVE_MINS) == 0) || (period.compareTo(Period.FIFTEEN_MINS) == 0)
                            || (period.compareTo(Period.THIRTY_MINS) == 0) || (period.compareTo(Period.ONE_HOUR) == 0) || (period.compareTo(Period.FOUR_HOURS) == 0) || (period
                            .compareTo(Period.DAILY) == 0) || (period.compareTo(Period.WEEKLY) == 0) || (period.compareTo(Period.MONTHLY) == 0));
            if (!isValidPeriod) {
                throw new JFException("Incorrect period [" + period.toString() + "] for HST format! Supported periods " + Arrays.toString(new Period[] { Period.ONE_MIN, Period.FIVE_MINS,
                        Period.FIFTEEN_MINS, Period.THIRTY_MINS, Period.ONE_HOUR, Period.FOUR_HOURS, Period.DAILY, Period.WEEKLY, Period.MONTHLY }));
            }
        }
        return params;
    }

    /**
     * @param instrument
     * @param offerSide
     * @return IFeedDescriptor created from currently selected values in charts settings
     * @throws JFException
     * @see IFeedDescriptor
     */
    private IFeedDescriptor createFeedDescriptorFromSelection(Instrument instrument, OfferSide offerSide) throws JFException {
        JFTimeZone dayStartZone = (JFTimeZone) ChartSettings.get(ChartSettings.Option.DAYSTART_SHIFT);
        Period savedTickBarBasePeriod = (Period) ChartSettings.getOrDefault(ChartSettings.Option.TICK_BAR_BASE_PERIOD);
        Period savedRenkoNLineBreakKagiBasePeriod = (Period) ChartSettings.getOrDefault(ChartSettings.Option.RENKO_NLINE_BREAK_KAGI_BASE_PERIOD);
        Period savedPnFRangeBasePeriod = (Period) ChartSettings.getOrDefault(ChartSettings.Option.PNF_RANGE_BASE_PERIOD);
        DataInterpolationDescriptor interpolationDescriptor = (DataInterpolationDescriptor) ChartSettings.getOrDefault(ChartSettings.Option.DATA_INTERPOLATION_DESCRIPTOR);
        Period savedTimeSession = (Period) ChartSettings.getOrDefault(ChartSettings.Option.RENKO_NLINE_BREAK_KAGI_TIME_SESSION);
        CreationPoint savedCreationPoint = (CreationPoint) ChartSettings.getOrDefault(ChartSettings.Option.RENKO_NLINE_BREAK_KAGI_CREATION_POINT);
        Filter savedFilter = (Filter) ChartSettings.getOrDefault(ChartSettings.Option.FILTER);
        // A time session that can carry an offset is rebuilt in the day-start zone when its zone
        // object differs, keeping unit and count, e.g. a 1 day session becomes 1 day in the
        // day-start zone.
        if (Period.canHaveNonZeroOffset(savedTimeSession) && savedTimeSession.getJFTimeZone() != dayStartZone) {
            savedTimeSession = Period.createCustomPeriod(savedTimeSession.getUnit(), savedTimeSession.getNumOfUnits(), dayStartZone);
        }

        JForexPeriod jfPeriod = (JForexPeriod) getCmbPeriod().getSelectedItem();

        // Picks the descriptor class by data type; tick data ignores the offer side, and any data
        // type not listed throws JFException.
        switch (jfPeriod.getDataType()) {
            case TICKS:
                return new TicksFeedDescriptor(instrument);
            case KAGI:
                return new KagiFeedDescriptor(instrument, offerSide, jfPeriod.getPriceRange(), savedTimeSession, savedCreationPoint, savedRenkoNLineBreakKagiBasePeriod);
            case LINE_BREAK:
                return new LineBreakFeedDescriptor(instrument, offerSide, savedTimeSession, savedCreationPoint, jfPeriod.getLineBreakLookback(), savedRenkoNLineBreakKagiBasePeriod);
            case POINT_AND_FIGURE:
                return new PointAndFigureFeedDescriptor(instrument, jfPeriod.getPriceRange(), jfPeriod.getReversalAmount(), offerSide, savedPnFRangeBasePeriod, interpolationDescriptor);
            case PRICE_RANGE_AGGREGATION:
                return new RangeBarFeedDescriptor(instrument, jfPeriod.getPriceRange(), offerSide, savedPnFRangeBasePeriod, interpolationDescriptor);
            case RENKO:
                return new RenkoFeedDescriptor(instrument, jfPeriod.getPriceRange(), offerSide, savedTimeSession, savedCreationPoint, savedRenkoNLineBreakKagiBasePeriod);
            case TICK_BAR:
                return new TickBarFeedDescriptor(instrument, jfPeriod.getTickBarSize(), offerSide, savedTickBarBasePeriod);
            case TIME_PERIOD_AGGREGATION:
                Period period = jfPeriod.getPeriod();
                // Time aggregation periods are moved to the day-start zone the same way as the
                // time session, so bars start at the chart's day start.
                if (Period.canHaveNonZeroOffset(jfPeriod.getPeriod()) && dayStartZone != jfPeriod.getPeriod().getJFTimeZone()) {
                    period = Period.createCustomPeriod(period.getUnit(), period.getNumOfUnits(), dayStartZone);
                }
                return new TimePeriodAggregationFeedDescriptor(instrument, period, offerSide, savedFilter);
            default:
                throw new JFException("Unsupported data type! [" + jfPeriod.getDataType() + "]");
        }
    }

    /**
     * The gear button opens the period preferences on the calculation settings sub-tab.
     */
    private void showPeriodSettings() {
        showPeriodPreferences("custom.calculation.settings");
    }

    /**
     * A non-custom choice is remembered at once; a custom choice opens a dialog pre-filled with
     * the item's previous custom bounds, when both are set.
     */
    private void timeIntervalChanged(final Object source) {
        if (source instanceof CommonComboBox) {
            CommonComboBox<TimeIntervalCmbValue> cmb = (CommonComboBox<TimeIntervalCmbValue>) source;
            final TimeIntervalCmbValue cmbValue = (TimeIntervalCmbValue) cmb.getSelectedItem();
            if (IntervalDescriptorEnum.CUSTOM.equals(cmbValue.intervalDescriptor)) {

                TimeInterval lastInterval = null;
                if (cmbValue.customFromLocalTMZ != null && cmbValue.customToLocalTMZ != null) {
                    lastInterval = new TimeInterval(cmbValue.customFromLocalTMZ, cmbValue.customToLocalTMZ);
                }
                final TimeInterval lastCustomInterval = lastInterval;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        CustomTimeRangeDialog dialog = new CustomTimeRangeDialog(HistoricalDataManager.this, true, getDateCmbDescriptorEnumFromSelection(), lastCustomInterval);
                        TimeInterval customInterval = dialog.showDialog();
                        // On cancel with no earlier custom bounds the combo returns to the last
                        // accepted entry, which fires this method again with that entry; on cancel
                        // with earlier bounds the custom entry stays with its old bounds.
                        if (customInterval == null) {
                            if (lastCustomInterval == null) {
                                ((CommonComboBox<TimeIntervalCmbValue>) source).setSelectedItem(lastSelectedTimeRangeValue.get());
                            }
                        } else {
                            // The confirmed bounds are written into the combo item itself, so
                            // createExportParametersFromSelection reads them from the selected
                            // item.
                            cmbValue.customFromLocalTMZ = customInterval.getStart();
                            cmbValue.customToLocalTMZ = customInterval.getEnd();
                            lastSelectedTimeRangeValue.set(cmbValue);
                        }
                    }
                });
            } else {
                lastSelectedTimeRangeValue.set(cmbValue);
            }
        }
    }

    /**
     * Derives the dialog's descriptor from the selected period's data type and unit, passing a
     * null unit when the period has none.
     */
    private DateCmbDescriptorEnum getDateCmbDescriptorEnumFromSelection() {
        JForexPeriod period = (JForexPeriod) getCmbPeriod().getSelectedItem();
        DateCmbDescriptorEnum cmbDescriptorEnum = DateCmbDescriptorEnum.byDataTypeAndUnit(period.getDataType(), period.getPeriod() == null ? null : period.getPeriod().getUnit());
        return cmbDescriptorEnum;
    }

    /**
     * Points the model at the selected group and reapplies the current filter text, so the country
     * filter follows the new group; the country combo is enabled and shown only for CFD stocks.
     */
    private void changeInstrumentSet(final Object source) {
        if (source instanceof CommonComboBox) {
            InstrumentGroupItem selectedItem = (InstrumentGroupItem) getCmbInstrumentType().getSelectedItem();
            final IInstrumentGroup group = selectedItem.getGroup();
            model.setCurrentInstrumentGroup(group);
            filter(getQuickSearchFilterField().getText());
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    getCmbCountries().setEnabled(group.isCfdStocks());
                    getCmbCountries().setVisible(group.isCfdStocks());
                }
            });
        }
    }

    /**
     * Refills the combo from the stored chart periods and returns the default choice. The current
     * selection is matched ignoring time zone before the list is re-sorted, and reselected if
     * found.
     */
    private JForexPeriod fillWithJForexPeriods(JComboBox<JForexPeriod> periodsComboBox) {
        JForexPeriod dtpw = (JForexPeriod) periodsComboBox.getSelectedItem();
        periodsComboBox.removeAllItems();
        List<JForexPeriod> jfPeriods = ((ClientSettingsStorage) GreedContext.get("settingsStorage")).restoreChartPeriods();
        //get loaded period to compare
        JForexPeriod foundedPeriod = null;
        if (dtpw != null) {
            for (JForexPeriod jp : jfPeriods) {
                if (jfPeriodEqualsWitoutTimeZone(jp, dtpw)) {
                    foundedPeriod = jp;
                    break;
                }
            }
        }
        jfPeriods = ((ClientSettingsStorage) GreedContext.get("settingsStorage")).sortChartPeriods(jfPeriods);
        JForexPeriod defaultPeriod = null;
        for (JForexPeriod jfPeriod : jfPeriods) {
            // Tick entries are normalized to Period.TICK, and a time aggregation entry with
            // Period.TICK is skipped.
            if (DataType.TICKS.equals(jfPeriod.getDataType())) {
                jfPeriod.setPeriod(Period.TICK);
            }
            if ((jfPeriod.getDataType() == DataType.TIME_PERIOD_AGGREGATION) && jfPeriod.getPeriod() == Period.TICK) {
                // ignore this Period.TICK - should not be.
                continue;
            }
            // The default is the first kept entry unless a 1 minute time aggregation entry appears
            // later, e.g. sorted ticks, 10 seconds, 1 minute, 5 minutes gives 1 minute.
            if (defaultPeriod == null) {
                defaultPeriod = jfPeriod;
            } else if (jfPeriod.getDataType() == DataType.TIME_PERIOD_AGGREGATION && Period.ONE_MIN.equals(jfPeriod.getPeriod())) {
                defaultPeriod = jfPeriod;
            }
            periodsComboBox.addItem(jfPeriod);
        }
        // null item stands for the 'add more periods' entry
        periodsComboBox.addItem(null);
        if (foundedPeriod != null) {
            periodsComboBox.setSelectedItem(foundedPeriod);
        }
        return defaultPeriod;
    }

    /**
     * Compares two periods by class, data type, period unit and number of units, price range,
     * reversal amount, tick bar size and line break lookback, leaving out the time zone: 1 hour in
     * two zones is equal, 1 hour against 4 hours is not.
     */
    private boolean jfPeriodEqualsWitoutTimeZone(JForexPeriod obj, JForexPeriod obj2) {
        if (obj == obj2) {
            return true;
        }
        if ((obj == null && obj2 != null) || (obj != null && obj2 == null)) {
            return false;
        }
        if (obj2.getClass() != obj.getClass()) {
            return false;
        }
        if (obj.getDataType() != obj2.getDataType()) {
            return false;
        }
        if (obj.getPeriod() == null) {
            if (obj2.getPeriod() != null) {
                return false;
            }
        } else if (obj2.getPeriod() == null) {
            if (obj.getPeriod() != null) {
                return false;
            }
        } else {
            if (obj.getPeriod().getUnit() == null) {
                if (obj2.getPeriod().getUnit() != null) {
                    return false;
                }
            } else if (obj2.getPeriod().getUnit() == null) {
                if (obj.getPeriod().getUnit() != null) {
                    return false;
                }
            } else if (obj.getPeriod().getUnit() != obj2.getPeriod().getUnit() || obj.getPeriod().getNumOfUnits() != obj2.getPeriod().getNumOfUnits()) {
                return false;
            }
        }
        if (obj.getPriceRange() == null) {
            if (obj2.getPriceRange() != null) {
                return false;
            }
        } else if (!obj.getPriceRange().equals(obj2.getPriceRange())) {
            return false;
        }
        if (obj.getReversalAmount() == null) {
            if (obj2.getReversalAmount() != null) {
                return false;
            }
        } else if (!obj.getReversalAmount().equals(obj2.getReversalAmount())) {
            return false;
        }
        if (obj.getTickBarSize() == null) {
            if (obj2.getTickBarSize() != null) {
                return false;
            }
        } else if (!obj.getTickBarSize().equals(obj2.getTickBarSize())) {
            return false;
        }
        if (obj.getLineBreakLookback() == null) {
            if (obj2.getLineBreakLookback() != null) {
                return false;
            }
        } else if (!obj.getLineBreakLookback().equals(obj2.getLineBreakLookback())) {
            return false;
        }
        return true;
    }

    /**
     * Fixed 100 px width; disabled until the model reports selected rows.
     */
    private CommonButton getBtnStart() {
        if (btnStart == null) {
            btnStart = new CommonButton("button.start", CommonButton.ButtonType.GREEN);
            btnStart.setPreferredSize(new Dimension(100, btnStart.getPreferredSize().height));
            btnStart.setMinimumSize(new Dimension(100, btnStart.getPreferredSize().height));
            btnStart.setMaximumSize(new Dimension(100, btnStart.getPreferredSize().height));
            btnStart.setActionCommand(ACTION_BUTTON_START);
            btnStart.addActionListener(this);
            btnStart.setEnabled(false);
        }
        return btnStart;
    }

    /**
     * Width 100 px with the height taken from btnStart, so getBtnStart must have run first;
     * buildGui adds Start before Stop.
     */
    private CommonButton getBtnStop() {
        if (btnStop == null) {
            btnStop = new CommonButton("button.stop", CommonButton.ButtonType.RED);
            btnStop.setPreferredSize(new Dimension(100, btnStart.getPreferredSize().height));
            btnStop.setMinimumSize(new Dimension(100, btnStart.getPreferredSize().height));
            btnStop.setMaximumSize(new Dimension(100, btnStart.getPreferredSize().height));
            btnStop.setActionCommand(ACTION_BUTTON_STOP);
            btnStop.addActionListener(this);
            btnStop.setEnabled(false);
        }
        return btnStop;
    }

    /**
     * Wider 145 px button; its height also comes from btnStart.
     */
    private CommonButton getBtnExportSettings() {
        if (btnExportSettings == null) {
            btnExportSettings = new CommonButton("hdm.dialog.export.settings", CommonButton.ButtonType.BLUE);
            btnExportSettings.setPreferredSize(new Dimension(145, btnStart.getPreferredSize().height));
            btnExportSettings.setMinimumSize(new Dimension(145, btnStart.getPreferredSize().height));
            btnExportSettings.setMaximumSize(new Dimension(145, btnStart.getPreferredSize().height));
            btnExportSettings.setActionCommand(ACTION_BUTTON_EXPORT_SETTINGS);
            btnExportSettings.addActionListener(this);
        }
        return btnExportSettings;
    }

    private CommonLabel getLblPercent() {
        if (lblPercent == null) {
            lblPercent = new CommonLabel("0%");
            lblPercent.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        return lblPercent;
    }

    /**
     * Range 0 to 100, matching the progress values the export job reports.
     */
    private SimpleProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = new SimpleProgressBar(0, 100);
            progressBar.setValue(0);
            progressBar.setVisible(true);
            progressBar.setPreferredSize(new Dimension(40, 4));
            progressBar.setMaximumSize(new Dimension(40, 4));
            progressBar.setMinimumSize(new Dimension(40, 4));
        }
        return progressBar;
    }

    private Component getPeriodSettingsButton() {
        if (btnPeriodSettings == null) {
            btnPeriodSettings = new CommonToolbarButton();
            btnPeriodSettings.setResizableIcon("settings.png", false);
            btnPeriodSettings.setToolTipKey("custom.calculation.settings");
            btnPeriodSettings.setActionCommand(ACTION_PERIOD_SETTINGS_INVOKED);
            btnPeriodSettings.addActionListener(this);
            btnPeriodSettings.setVerticalAlignment(SwingConstants.CENTER);
        }
        return btnPeriodSettings;
    }

    /**
     * Fills the combo and selects the default before the action listener is attached, so the
     * initial fill does not reach periodChanged; lastSelectedPeriod is set directly instead. The
     * settings listener is subscribed only on this first build.
     */
    private CommonComboBox<JForexPeriod> getCmbPeriod() {
        if (cmbPeriod == null) {
            cmbPeriod = new CommonComboBox<JForexPeriod>();
            final JForexPeriod defaultPeriod = fillWithJForexPeriods(cmbPeriod);
            cmbPeriod.setSelectedItem(defaultPeriod);
            lastSelectedPeriod = defaultPeriod;
            cmbPeriod.setActionCommand(ACTION_PERIOD_CHANGED);
            cmbPeriod.addActionListener(this);
            cmbPeriod.setRenderer(new CommonComboboxCellRenderer<JForexPeriod>() {
                @Override
                public Component getListCellRendererComponent(JList<? extends JForexPeriod> list, JForexPeriod value, int index, boolean isSelected, boolean cellHasFocus) {
                    Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    String text = null;
                    if (value != null) {
                        text = ChartsLocalizator.localize(value);
                    } else {
                        text = LocalizationManager.getText("custom.period.add.more");
                    }
                    ((JLabel) comp).setText(text);
                    return comp;
                }
            });
            setComponentSize(107, cmbPeriod);
            ChartSettings.subscribePeriodChangeListener(periodChangeListener);
        }
        return cmbPeriod;
    }

    /**
     * One entry per interval descriptor, sorted by the entries' natural order; the initial
     * selection is recorded before the listener is attached, giving the cancel path of
     * timeIntervalChanged something to return to.
     */
    private CommonComboBox<TimeIntervalCmbValue> getCmbTimeRange() {
        if (cmbTimeRange == null) {
            List<TimeIntervalCmbValue> cmbValues = new ArrayList<TimeIntervalCmbValue>();
            for (IntervalDescriptorEnum invervalDescriptor : IntervalDescriptorEnum.values()) {
                TimeIntervalCmbValue cmbValue = new TimeIntervalCmbValue(invervalDescriptor);
                cmbValues.add(cmbValue);
            }
            Collections.sort(cmbValues);
            cmbTimeRange = new CommonComboBox<TimeIntervalCmbValue>(cmbValues.toArray(new TimeIntervalCmbValue[cmbValues.size()]));
            cmbTimeRange.setActionCommand(ACTION_TIME_INTERVAL_CHANGED);
            setComponentSize(120, cmbTimeRange);
            lastSelectedTimeRangeValue.set((TimeIntervalCmbValue) cmbTimeRange.getSelectedItem());
            cmbTimeRange.addActionListener(this);
        }
        return cmbTimeRange;
    }

    /**
     * Items come from getInstrumentGroupItems; the model selects the first group, which buildTable
     * uses.
     */
    private CommonComboBox<InstrumentGroupItem> getCmbInstrumentType() {
        if (cmbInstrumentType == null) {
            Vector<InstrumentGroupItem> availableInstrumentGroups = getInstrumentGroupItems();
            cmbInstrumentType = new CommonComboBox<InstrumentGroupItem>();
            cmbInstrumentType.setModel(new DefaultComboBoxModel<InstrumentGroupItem>(availableInstrumentGroups));
            cmbInstrumentType.setActionCommand(ACTION_INSTRUMENT_GROUP_CHANGED);
            cmbInstrumentType.addActionListener(this);
            setComponentSize(120, cmbInstrumentType);
        }
        return cmbInstrumentType;
    }

    /**
     * Collects the distinct non-null countries of the first CFD stocks group found, sorts them,
     * and adds one item each with a flag icon, e.g. "GB" uses "flags/menu_flag_gb.png". The combo
     * starts hidden and changeInstrumentSet shows it.
     */
    private CommonComboBox<CountryItem> getCmbCountries() {
        if (cmbCountries == null) {
            cmbCountries = new CommonComboBox<CountryItem>();
            Vector<InstrumentGroupItem> availableInstrumentGroups = getInstrumentGroupItems();
            List<String> countries = new ArrayList<String>();
            for (InstrumentGroupItem item : availableInstrumentGroups) {
                if (!item.getGroup().isCfdStocks()) {
                    continue;
                }
                Set<IFinancialInstrument> instruments = item.getGroup().getInstruments();
                for (IFinancialInstrument instrument : instruments) {
                    String country = instrument.getCountry();
                    if (country != null) {
                        if (!countries.contains(country)) {
                            countries.add(country);
                        }
                    }
                }
                // Only the first CFD stocks group is scanned; the loop ends after it.
                break;
            }
            Collections.sort(countries);
            for (String country : countries) {
                String iconName = "flags/menu_flag_" + country.toLowerCase() + ".png";
                Icon icon = ImageFactory.getResizedIcon(iconName, ImageFactory.ImageType.STATIC, null, ImageFactory.PREV_DEFAULT_IMAGE_RATIO);
                String countryKey = INSTRUMENT_COUNTRY_KEY_PREFIX + country;

                CountryItem item = new CountryItem();
                item.countryKey = countryKey;
                item.icon = icon;
                item.countryName = country;
                cmbCountries.addItem(item);
            }
            cmbCountries.setRenderer(new CommonComboboxCellRenderer<CountryItem>() {
                @Override
                public Component getListCellRendererComponent(JList<? extends CountryItem> list, CountryItem value, int index, boolean isSelected, boolean cellHasFocus) {
                    Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    String text = null;
                    if (value != null) {
                        text = LocalizationManager.getText(value.countryKey.toLowerCase());
                    }
                    ((JLabel) comp).setText(text);
                    ((JLabel) comp).setIcon(value.icon);
                    return comp;
                }
            });
            setComponentSize(140, cmbCountries);
            // Shares the instrument-group command so a country change reruns changeInstrumentSet
            // and refilters the table.
            cmbCountries.setActionCommand(ACTION_INSTRUMENT_GROUP_CHANGED);
            cmbCountries.addActionListener(this);
            cmbCountries.setVisible(false);
        }
        return cmbCountries;
    }

    private JLocalizableLabel getLblInstrumentType() {
        if (lblInstrumentType == null) {
            lblInstrumentType = new JLocalizableLabel("hdm.instrument.type");
        }
        return lblInstrumentType;
    }

    private JLocalizableLabel getLblTimeRange() {
        if (lblTimeRange == null) {
            lblTimeRange = new JLocalizableLabel("hdm.time.range");
        }
        return lblTimeRange;
    }

    private JLocalizableLabel getLblPeriod() {
        if (lblPeriod == null) {
            lblPeriod = new JLocalizableLabel("label.period");
        }
        return lblPeriod;
    }

    /**
     * The filter field's border depends on focus and on the clear-cross state: a focus or line
     * border, a filter icon on the left, and, when text is present, a clear icon on the right that
     * changes while hovered or pressed.
     */
    private CleanableTextField getQuickSearchFilterField() {
        if (quickSearchFilterField == null) {
            quickSearchFilterField = new CleanableTextField() {
                protected void build() {
                    // set custom border creator to customize border appearance 
                    setCustomBorderCreator(new IBorderCreator() {
                        @Override
                        public Border createBorder() {
                            Border border;
                            // create border depending on component focus state 
                            if (isFocusOwner()) {
                                border = BorderFactory.createEmptyBorder(0, 0, 0, 0);
                                border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIManager.getColor(getLafPropertyBorderFocusedColor())), border);
                            } else {
                                border = BorderFactory.createLineBorder(UIManager.getColor(getLafPropertyBorderLineColor()));
                            }
                            // add filter icon
                            border = BorderFactory.createCompoundBorder(border, new IconBorder(filterIcon));
                            if (isShowCross() && getText() != null && !getText().isEmpty()) {
                                // add cross icon to clean field
                                if (mouseOnCross) {
                                    if (pressedOnCross) {
                                        border = BorderFactory.createCompoundBorder(border, new IconBorder(CommonUIConstants.CLEAN_ICON, IconBorder.Position.RIGHT, UIManager.getColor(getLafPropertyBackground())));
                                    } else {
                                        border = BorderFactory.createCompoundBorder(border, new IconBorder(CommonUIConstants.CLEAN_HOVER_ICON, IconBorder.Position.RIGHT, UIManager
                                                .getColor(getLafPropertyBackground())));
                                    }
                                } else {
                                    border = BorderFactory.createCompoundBorder(border, new IconBorder(CommonUIConstants.CLEAN_ICON, IconBorder.Position.RIGHT, null));
                                }
                            }
                            return border;
                        }
                    });
                }
            };
            // Insertions and removals refilter the table with the full current text; attribute
            // changes do not alter the text and are ignored.
            quickSearchFilterField.getDocument().addDocumentListener(new DocumentListener() {
                public void removeUpdate(DocumentEvent e) {
                    filter(quickSearchFilterField.getText());
                }

                public void insertUpdate(DocumentEvent e) {
                    filter(quickSearchFilterField.getText());
                }

                public void changedUpdate(DocumentEvent e) {}
            });
            setComponentSize(107, quickSearchFilterField);
        }
        return quickSearchFilterField;
    }

    /**
     * Filters the instrument table by name or description and by the selected country
     */
    private void filter(final String filterText) {
        // Without a row sorter there is nothing to filter.
        if (table.getRowSorter() == null) {
            return;
        }
        // this search by name
        RowFilter<DefaultTableModel, Object> quickSearchRowFilter = new RowFilter<DefaultTableModel, Object>() {
            @Override
            public boolean include(Entry<? extends DefaultTableModel, ? extends Object> entry) {
                boolean result = true;
                String text = filterText;
                text = text.toLowerCase();
                if (text != null && !text.isEmpty()) {
                    String shortName = (String) entry.getStringValue(1);
                    shortName = shortName.toLowerCase();
                    result = shortName.contains(text);
                }
                return result;
            }
        };

        // this search is by description
        RowFilter<DefaultTableModel, Object> descriptionRowFilter = new RowFilter<DefaultTableModel, Object>() {
            @Override
            public boolean include(Entry<? extends DefaultTableModel, ? extends Object> entry) {
                Object value = entry.getValue(1);
                if (value instanceof IFinancialInstrument) {
                    boolean result = true;
                    String text = filterText;
                    text = text.toLowerCase();
                    if (text != null && !text.isEmpty()) {
                        String description = ((IFinancialInstrument) value).getDescription();
                        if (description != null) {
                            description = description.toLowerCase();
                            if (!description.isEmpty()) {
                                result = description.contains(text);
                            }
                        }
                    }
                    return result;
                } else {
                    // shouldn't be
                    return false;
                }
            }
        };

        // this search is by country, only for CFD stocks
        RowFilter<DefaultTableModel, Object> countryRowFilter = new RowFilter<DefaultTableModel, Object>() {
            @Override
            public boolean include(Entry<? extends DefaultTableModel, ? extends Object> entry) {
                InstrumentGroupItem selectedItem = (InstrumentGroupItem) getCmbInstrumentType().getSelectedItem();
                if (selectedItem.getGroup().isCfdStocks()) {
                    CountryItem countryItem = (CountryItem) getCmbCountries().getSelectedItem();
                    Object value = entry.getValue(1);
                    if (value instanceof IFinancialInstrument) {
                        return countryItem.countryName.equalsIgnoreCase(((IFinancialInstrument) value).getCountry());
                    } else {
                        // shouldn't be
                        return true;
                    }
                } else {
                    return true;
                }
            }
        };
        // this is 'or' - either by name or by description
        List<RowFilter<DefaultTableModel, Object>> orFilters = new ArrayList<RowFilter<DefaultTableModel, Object>>();
        orFilters.add(quickSearchRowFilter);
        orFilters.add(descriptionRowFilter);

        RowFilter<DefaultTableModel, Object> byNameFilter = RowFilter.orFilter(orFilters);
        List<RowFilter<DefaultTableModel, Object>> filters = new ArrayList<RowFilter<DefaultTableModel, Object>>();
        filters.add(byNameFilter);
        filters.add(countryRowFilter);
        // Final rule: (name or description matches) and country matches; the same lowercased text
        // is given to the model as its highlight pattern.
        RowFilter<DefaultTableModel, Object> totalFilter = RowFilter.andFilter(filters);
        ((TableRowSorter) table.getRowSorter()).setRowFilter(totalFilter);
        model.setHighlightPattern(filterText.toLowerCase());
    }

    /**
     * Entering full screen stores the current bounds, rebuilds the frame undecorated and covers
     * the monitor holding the frame's centre, falling back to the default screen; leaving rebuilds
     * it decorated at the stored bounds.
     */
    public void toggleFullScreen() {
        GuiUtils.closeAllPopups();

        if (nonFullScreenBounds == null) {
            GraphicsEnvironment localEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();

            // search for the right monitor
            for (int i = 0; i < localEnvironment.getScreenDevices().length; i++) {
                // The frame's centre point picks the monitor, e.g. a frame at x 100 with width 800
                // has its centre at x 500.
                if (!(localEnvironment.getScreenDevices()[i].getDefaultConfiguration().getBounds().contains(getLocation().x + (getWidth() / 2), getLocation().y + (getHeight() / 2)))) {
                    continue;
                }

                nonFullScreenBounds = getBounds();
                // super.dispose makes the frame non-displayable, which setUndecorated requires,
                // without running this class's dispose that would drop the period listener.
                super.dispose();
                setUndecorated(true);
                super.setVisible(true);
                setBounds(localEnvironment.getScreenDevices()[i].getDefaultConfiguration().getBounds());
                break; // for
            }

            if (nonFullScreenBounds == null) {
                nonFullScreenBounds = getBounds();
                super.dispose();
                setUndecorated(true);
                super.setVisible(true);
                setBounds(localEnvironment.getDefaultScreenDevice().getDefaultConfiguration().getBounds());
            }

            if (animatePanel.isRunning()) {
                return;
            }

            // The hint slides from 30 px above the top edge down to y 27, centred horizontally,
            // e.g. a 1920 px wide screen and 250 px panel give x 835.
            final Rectangle from = new Rectangle((getWidth() - fullScreenText.getWidth()) / 2, -30, fullScreenText.getWidth(), fullScreenText.getHeight());

            final Rectangle to = new Rectangle((getWidth() - fullScreenText.getWidth()) / 2, 27, fullScreenText.getWidth(), fullScreenText.getHeight());

            animatePanel.setFrom(from);
            animatePanel.setTo(to);
            animatePanel.show(true);
        } else {
            super.dispose();
            // When the frame is maximized the recorded normal location and size are used instead
            // of the bounds stored on entry.
            setBounds((getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH ? new Rectangle(getNormalLocation(), getNormalSize()) : nonFullScreenBounds);
            setUndecorated(false);
            super.setVisible(true);
            nonFullScreenBounds = null;
        }
    }

    /**
     * Builds the 250 x 50 rounded "exit full screen" hint showing the action's readable key,
     * places it hidden in the layered pane's drag layer above the content, and wraps it in the
     * panel animator.
     */
    protected void createFullScreenComponents() {
        fullScreenText = new CommonRoundPanel(15);

        fullScreenText.setAllSizes(new Dimension(250, 50));
        fullScreenText.setLayout(new BoxLayout(fullScreenText, BoxLayout.X_AXIS));
        // background

        fullScreenText.setLafPropertyBackground("CommonButton.blueBG");
        fullScreenText.setLafPropertyForeground("CommonBorder.lineColor");

        JLocalizableLabel fullScreenLabel = new JLocalizableLabel("label.exit.full.screen.param");
        fullScreenLabel.setTextParams(new Object[] { FullScreenActionProvider.provideFullScreenAction().getFullScreenReadableValue() });
        fullScreenLabel.setText("label.exit.full.screen.param");
        fullScreenLabel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));

        fullScreenLabel.setLafPropertyForeground("CommonMenu.selectionForeground");
        fullScreenLabel.setOpaque(false);
        fullScreenLabel.setFocusable(false);
        fullScreenLabel.setLafPropertyFont("CommonLabel.font");

        fullScreenText.add(Box.createHorizontalGlue());
        fullScreenText.add(fullScreenLabel);
        fullScreenText.add(Box.createHorizontalGlue());
        fullScreenText.doLayout();
        fullScreenText.setVisible(false);

        getLayeredPane().add(fullScreenText, JLayeredPane.DRAG_LAYER);
        animatePanel = new AnimatePanel(fullScreenText);
    }

    /**
     * One country entry: countryKey for the localized label, countryName for matching instruments
     * in the country filter, and the flag icon.
     */
    private class CountryItem {

        Icon icon;
        String countryKey;
        String countryName;
    }

    public boolean isFullscreened() {
        return nonFullScreenBounds != null;
    }
}
