/*
 * Builds the chart calculation settings page as three bordered groups of combo boxes: tick bars,
 * PnF/range, and renko, line break and kagi. Each group is seeded from a lazily built snapshot of
 * the stored options. On every selection, a ChangeObject built from the combos is compared with
 * that snapshot, and the result is pushed to the outer PeriodSettingsPanel. applySettings writes
 * the options through PreferencesStorage and the client settings storage, then replaces the
 * snapshot. Time session items come from a TimeSessionChangeListener registered with the settings
 * storage. Runs of short periods are marked in a ListSelectionModel shared by the session combo
 * and its renderer.
 */
package com.dalralix.dds2.greed.gui.component.settings.period.panel;

import static com.dalralix.api.Period.ONE_HOUR;
import static com.dalralix.api.Period.ONE_MIN;
import static com.dalralix.api.feed.IFeedDescriptor.DEFAULT_BASE_PERIOD;
import static com.dalralix.dds2.greed.gui.settings.ChartSettings.getOrDefault;

import com.dalralix.api.DataType;
import com.dalralix.api.Period;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.system.ITesterClient.InterpolationMethod;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.settings.AbstractSettingsPanel;
import com.dalralix.dds2.greed.gui.component.settings.SettingsTabbedFrame;
import com.dalralix.dds2.greed.gui.component.settings.period.EnableDisableCmbRenderer;
import com.dalralix.dds2.greed.gui.component.settings.period.ITimeSessionCmbItemUpdateListener;
import com.dalralix.dds2.greed.gui.component.settings.period.PeriodSettingsPanel;
import com.dalralix.dds2.greed.gui.component.settings.period.TimeSessionEDComboBox;
import com.dalralix.dds2.greed.gui.settings.ChartSettings;
import com.dalralix.dds2.greed.gui.settings.ChartSettings.Option;
import com.dalralix.dds2.greed.gui.settings.ChartSettings.PeriodSettingsInputData;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;
import com.dalralix.dds2.greed.gui.settings.TimeSessionChangeListener;
import com.dalralix.dds2.greed.util.GridBagLayoutHelper;
import com.dalralix.ui.components.combobox.CommonComboBox;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.l10n.components.CommonRoundedBorder;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Passed as the item-update listener into its own TimeSessionChangeListener, so that listener can
 * call updateListSelectionForTimeSessionCmb back on this panel.
 */
public class CalculationSettingsPanel extends AbstractSettingsPanel implements ITimeSessionCmbItemUpdateListener {

    private static final long serialVersionUID = 1692845899000523044L;
    private final String title;
    protected final SettingsTabbedFrame parent;
    private CommonComboBox<ChartSettings.PeriodSettingsInputData> cmbInputDataTicks;
    private CommonComboBox<Period> cmbBasePeriodTicks;
    private CommonComboBox<ChartSettings.PeriodSettingsInputData> cmbInputDataPnfRange;
    private CommonComboBox<Period> cmbInterpolateFromPnfRange;
    private CommonComboBox<InterpolationMethod> cmbInterpolationMethodPnfRange;
    private CommonComboBox<Period> cmbBasePeriodPnfRange;
    /**
     * Starts with no items; its periods are added at runtime from the time session listener rather
     * than from a fixed array.
     */
    private TimeSessionEDComboBox cmbTimeSession;
    private CommonComboBox<CreationPoint> cmbCreationPoint;
    private CommonComboBox<Period> cmbBasePeriodRenkoNLineBreak;

    /**
     * Selected indices mark the session entries that are TICK or no longer than a day; the same
     * model instance is given to both cmbTimeSession and timeSessionCmbRenderer.
     */
    private ListSelectionModel listSelectionForTimeSessionCmb;
    private EnableDisableCmbRenderer timeSessionCmbRenderer;

    /**
     * Receives the changed flag from settingsChanged and is asked by applySettings whether
     * anything needs saving.
     */
    private PeriodSettingsPanel outerTabbedPanel;
    private ClientSettingsStorage settingsStorage;

    /**
     * Snapshot of the last stored or applied values, used as the baseline for change detection;
     * null until getOrCreateSavedChangeObject first runs, and set back to null by resetToDefaults.
     */
    private ChangeObject savedChangeObject;
    /**
     * Label width in pixels, paired with a fixed height of 22 in setComponentsSize, so the combo
     * columns of the three groups line up.
     */
    private static final int lblWidth = 140;

    private TimeSessionChangeListener timeSessionChangeListener;

    /**
     * settingsStorage must be fetched before init, because initComboBoxes registers the time
     * session listener with it.
     */
    public CalculationSettingsPanel(final String title, final SettingsTabbedFrame parent, PeriodSettingsPanel outerTabbedPanel) {
        super(parent);
        this.title = title;
        this.parent = parent;
        this.outerTabbedPanel = outerTabbedPanel;
        this.settingsStorage = (ClientSettingsStorage)GreedContext.get("settingsStorage");
        init();
    }

    /**
     * initComboBoxes has to run before the compose methods, which place the combo fields; called
     * the other way round, they would add null components. Groups are added in the order ticks,
     * PnF/range, renko.
     */
    private void init() {
        setLayout(new GridBagLayout());
        initComboBoxes();
        GridBagConstraints con = new GridBagConstraints();
        GridBagLayoutHelper.add(0, 0, 1, 1, GridBagConstraints.BOTH, con, this, composeTicksPanel());
        GridBagLayoutHelper.add(0, 1, 1, 1, GridBagConstraints.BOTH, con, this, composePnfRangePanel());
        GridBagLayoutHelper.add(0, 2, 1, 1, GridBagConstraints.BOTH, con, this, composeRenkoPanel());
    }
    /**
     * Labels go in column 0, combos in column 1 with weight 0, and glue in column 2 with weight 1,
     * so the extra width is taken by the glue rather than by the fixed-size labels and combos.
     */
    private JComponent composeRenkoPanel() {
        CommonPanel renkoPanel = new CommonPanel(new GridBagLayout());
        renkoPanel.setLafPropertyBackground("CommonPanel.toolbar");
        GridBagConstraints con = new GridBagConstraints();
        con.insets.top = 5;
        con.insets.right = 5;
        JLabel lblRenkoSession = new JLocalizableLabel("preferences.periodsettings.renko.sessionlength");
        JLabel lblRenkoPoint = new JLocalizableLabel("preferences.periodsettings.renko.price.point");
        JLabel lblRenkoBasePeriod = new JLocalizableLabel("label.base.period");
        setComponentsSize(lblRenkoSession, lblWidth);
        setComponentsSize(lblRenkoPoint, lblWidth);
        setComponentsSize(lblRenkoBasePeriod, lblWidth);
        lblRenkoSession.setHorizontalAlignment(SwingConstants.RIGHT);
        lblRenkoPoint.setHorizontalAlignment(SwingConstants.RIGHT);
        lblRenkoBasePeriod.setHorizontalAlignment(SwingConstants.RIGHT);
        renkoPanel.setBorder(createRoundedBorder("custom.renkonlinebreakkagi.calcsettings"));
        GridBagLayoutHelper.add(0, 0, 0.1, 0, GridBagConstraints.HORIZONTAL, con, renkoPanel, lblRenkoSession);
        GridBagLayoutHelper.add(0, 1, 0.1, 0, GridBagConstraints.HORIZONTAL, con, renkoPanel, lblRenkoPoint);
        GridBagLayoutHelper.add(0, 2, 0.1, 0, GridBagConstraints.HORIZONTAL, con, renkoPanel, lblRenkoBasePeriod);
        GridBagLayoutHelper.add(1, 0, 0, 0, GridBagConstraints.NONE, con, renkoPanel, cmbTimeSession);
        GridBagLayoutHelper.add(1, 1, 0, 0, GridBagConstraints.NONE, con, renkoPanel, cmbCreationPoint);
        GridBagLayoutHelper.add(1, 2, 0, 0, GridBagConstraints.NONE, con, renkoPanel, cmbBasePeriodRenkoNLineBreak);

        GridBagLayoutHelper.add(2, 0, 1, 0, GridBagConstraints.HORIZONTAL, con, renkoPanel, Box.createHorizontalGlue());
        GridBagLayoutHelper.add(2, 1, 1, 0, GridBagConstraints.HORIZONTAL, con, renkoPanel, Box.createHorizontalGlue());
        GridBagLayoutHelper.add(2, 2, 1, 0, GridBagConstraints.HORIZONTAL, con, renkoPanel, Box.createHorizontalGlue());
        return renkoPanel;
    }

    /**
     * Same three-column layout as the renko group, with four rows: input data, interpolate-from,
     * interpolation method and base period.
     */
    private JComponent composePnfRangePanel() {
        CommonPanel pnfRangePanel = new CommonPanel(new GridBagLayout());
        pnfRangePanel.setLafPropertyBackground("CommonPanel.toolbar");
        GridBagConstraints con = new GridBagConstraints();
        con.insets.top = 5;
        con.insets.right = 5;
        JLabel lblPnfRangeInputData = new JLocalizableLabel("preferences.periodsettings.inputdata");
        JLabel lblPnfRangeInterpolateFrom = new JLocalizableLabel("preferences.periodsettings.pnfrange.inerpolation.from");
        JLabel lblPnfRangeInterpolationMethod = new JLocalizableLabel("preferences.periodsettings.pnfrange.inerpolation.method");
        JLabel lblPnfRangeBasePeriod = new JLocalizableLabel("label.base.period");
        setComponentsSize(lblPnfRangeInputData, lblWidth);
        setComponentsSize(lblPnfRangeInterpolateFrom, lblWidth);
        setComponentsSize(lblPnfRangeInterpolationMethod, lblWidth);
        setComponentsSize(lblPnfRangeBasePeriod, lblWidth);
        lblPnfRangeInputData.setHorizontalAlignment(SwingConstants.RIGHT);
        lblPnfRangeInterpolateFrom.setHorizontalAlignment(SwingConstants.RIGHT);
        lblPnfRangeInterpolationMethod.setHorizontalAlignment(SwingConstants.RIGHT);
        lblPnfRangeBasePeriod.setHorizontalAlignment(SwingConstants.RIGHT);
        pnfRangePanel.setBorder(createRoundedBorder("custom.pnfrange.calcsettings"));
        GridBagLayoutHelper.add(0, 0, 0.1, 0, GridBagConstraints.HORIZONTAL, con, pnfRangePanel, lblPnfRangeInputData);
        GridBagLayoutHelper.add(0, 1, 0.1, 0, GridBagConstraints.HORIZONTAL, con, pnfRangePanel, lblPnfRangeInterpolateFrom);
        GridBagLayoutHelper.add(0, 2, 0.1, 0, GridBagConstraints.HORIZONTAL, con, pnfRangePanel, lblPnfRangeInterpolationMethod);
        GridBagLayoutHelper.add(0, 3, 0.1, 0, GridBagConstraints.HORIZONTAL, con, pnfRangePanel, lblPnfRangeBasePeriod);

        GridBagLayoutHelper.add(1, 0, 0, 0, GridBagConstraints.NONE, con, pnfRangePanel, cmbInputDataPnfRange);
        GridBagLayoutHelper.add(1, 1, 0, 0, GridBagConstraints.NONE, con, pnfRangePanel, cmbInterpolateFromPnfRange);
        GridBagLayoutHelper.add(1, 2, 0, 0, GridBagConstraints.NONE, con, pnfRangePanel, cmbInterpolationMethodPnfRange);
        GridBagLayoutHelper.add(1, 3, 0, 0, GridBagConstraints.NONE, con, pnfRangePanel, cmbBasePeriodPnfRange);

        GridBagLayoutHelper.add(2, 0, 1, 0, GridBagConstraints.HORIZONTAL, con, pnfRangePanel, Box.createHorizontalGlue());
        GridBagLayoutHelper.add(2, 1, 1, 0, GridBagConstraints.HORIZONTAL, con, pnfRangePanel, Box.createHorizontalGlue());
        GridBagLayoutHelper.add(2, 2, 1, 0, GridBagConstraints.HORIZONTAL, con, pnfRangePanel, Box.createHorizontalGlue());
        GridBagLayoutHelper.add(2, 3, 1, 0, GridBagConstraints.HORIZONTAL, con, pnfRangePanel, Box.createHorizontalGlue());
        return pnfRangePanel;
    }

    /**
     * Two rows: the input data row, whose combo is fixed and disabled, and the base period row.
     */
    private JComponent composeTicksPanel() {
        CommonPanel ticksPanel = new CommonPanel(new GridBagLayout());
        ticksPanel.setLafPropertyBackground("CommonPanel.toolbar");
        GridBagConstraints con = new GridBagConstraints();
        con.insets.top = 5;
        con.insets.right = 5;
        JLabel lblTicksInputData = new JLocalizableLabel("preferences.periodsettings.inputdata");
        JLabel lblTicksBasePeriod = new JLocalizableLabel("label.base.period");
        setComponentsSize(lblTicksInputData, lblWidth);
        setComponentsSize(lblTicksBasePeriod, lblWidth);
        lblTicksInputData.setHorizontalAlignment(SwingConstants.RIGHT);
        lblTicksBasePeriod.setHorizontalAlignment(SwingConstants.RIGHT);
        ticksPanel.setBorder(createRoundedBorder("custom.tickbars.calcsettings"));
        GridBagLayoutHelper.add(0, 0, 0.1, 0, GridBagConstraints.HORIZONTAL, con, ticksPanel, lblTicksInputData);
        GridBagLayoutHelper.add(0, 1, 0.1, 0, GridBagConstraints.HORIZONTAL, con, ticksPanel, lblTicksBasePeriod);
        GridBagLayoutHelper.add(1, 0, 0, 0, GridBagConstraints.NONE, con, ticksPanel, cmbInputDataTicks);
        GridBagLayoutHelper.add(1, 1, 0, 0, GridBagConstraints.NONE, con, ticksPanel, cmbBasePeriodTicks);
        GridBagLayoutHelper.add(2, 0, 1, 0, GridBagConstraints.HORIZONTAL, con, ticksPanel, Box.createHorizontalGlue());
        GridBagLayoutHelper.add(2, 1, 1, 0, GridBagConstraints.HORIZONTAL, con, ticksPanel, Box.createHorizontalGlue());
        return ticksPanel;
    }

    /**
     * Pinning minimum, maximum and preferred size to one value stops GridBagLayout from stretching
     * or shrinking the component.
     */
    private void setComponentsSize(JComponent component, int width) {
        component.setMinimumSize(new Dimension(width, 22));
        component.setMaximumSize(new Dimension(width, 22));
        component.setPreferredSize(new Dimension(width, 22));
    }

    /**
     * Order matters here: the snapshot is read first, the combos are filled and selected, and
     * ChangeListenerImpl is attached last. That way none of the setup selections is reported as a
     * user change.
     */
    private void initComboBoxes() {
        ChangeObject savedChangeObject = getOrCreateSavedChangeObject();
        Period savedTickBarBasePeriod = savedChangeObject.tickBarBasePeriod;
        Period savedRenkoNLineBreakBasePeriod = savedChangeObject.renkoNLineBreakBasePeriod;
        Period savedPnFRangeBasePeriod = savedChangeObject.pnFRangeBasePeriod;
        PeriodSettingsInputData savedPnfRangeInputData = savedChangeObject.pnfRangeInputData;
        Period savedPnfRangeInterpolateFrom = savedChangeObject.pnfRangeInterpolateFrom;
        InterpolationMethod savedPnfRangeInterpolationMethod = savedChangeObject.pnfRangeInterpolationMethod;
        Period savedTimeSession = savedChangeObject.timeSession;
        CreationPoint savedCreationPoint = savedChangeObject.creationPoint;

        int cmbWidth = 120;
        int cmbHeight = 22;
        //ticks panel
        cmbInputDataTicks = new CommonComboBox<>(new PeriodSettingsInputData[]{PeriodSettingsInputData.TICKS_ONLY});
        cmbInputDataTicks.setSelectedItem(PeriodSettingsInputData.TICKS_ONLY);
        cmbInputDataTicks.setAllSizes(new Dimension(cmbWidth, cmbHeight));
        cmbInputDataTicks.setEnabled(false);
        cmbInputDataTicks.setRenderer(new CommonRenderer<>());
        // Base period is a choice between DEFAULT_BASE_PERIOD and Period.INFINITY; the same pair
        // is offered in all three groups.
        cmbBasePeriodTicks = new CommonComboBox<>(new Period[] {DEFAULT_BASE_PERIOD, Period.INFINITY});
        cmbBasePeriodTicks.setSelectedItem(savedTickBarBasePeriod);
        cmbBasePeriodTicks.setAllSizes(new Dimension(cmbWidth, cmbHeight));
        cmbBasePeriodTicks.setRenderer(new CommonRenderer<>());
        //pnf panel
        cmbInputDataPnfRange = new CommonComboBox<>(PeriodSettingsInputData.values());
        cmbInputDataPnfRange.setSelectedItem(savedPnfRangeInputData);
        cmbInputDataPnfRange.setAllSizes(new Dimension(cmbWidth, cmbHeight));
        cmbInputDataPnfRange.addItemListener(new PnfRangeItemListener());
        cmbInputDataPnfRange.setRenderer(new CommonRenderer<>());
        cmbInterpolateFromPnfRange = new CommonComboBox<>(new Period[] {ONE_MIN, ONE_HOUR});
        cmbInterpolateFromPnfRange.setSelectedItem(savedPnfRangeInterpolateFrom);
        cmbInterpolateFromPnfRange.setAllSizes(new Dimension(cmbWidth, cmbHeight));
        cmbInterpolateFromPnfRange.setRenderer(new CommonRenderer<>());
        cmbInterpolationMethodPnfRange = new CommonComboBox<>(InterpolationMethod.values());
        // With no saved method (DEFAULT or all ticks) the first method stays selected, as in
        // resetFields.
        if (savedPnfRangeInterpolationMethod != null) {
            cmbInterpolationMethodPnfRange.setSelectedItem(savedPnfRangeInterpolationMethod);
        }
        cmbInterpolationMethodPnfRange.setAllSizes(new Dimension(cmbWidth, cmbHeight));
        cmbInterpolationMethodPnfRange.setRenderer(new CommonRenderer<>());
        cmbBasePeriodPnfRange = new CommonComboBox<>(new Period[] {DEFAULT_BASE_PERIOD, Period.INFINITY});
        cmbBasePeriodPnfRange.setSelectedItem(savedPnFRangeBasePeriod);
        cmbBasePeriodPnfRange.setAllSizes(new Dimension(cmbWidth, cmbHeight));
        cmbBasePeriodPnfRange.setRenderer(new CommonRenderer<>());
        //renko panel
        listSelectionForTimeSessionCmb = new DefaultListSelectionModel();
        timeSessionCmbRenderer = new EnableDisableCmbRenderer<Period>(listSelectionForTimeSessionCmb);
        cmbTimeSession = new TimeSessionEDComboBox(new Period[]{}, listSelectionForTimeSessionCmb);
        cmbTimeSession.setAllSizes(new Dimension(cmbWidth, cmbHeight));
        // Marking of session entries starts out allowed; the base period listener below switches
        // it by the chosen base period.
        cmbTimeSession.setEnableDisableAllowed(true);
        timeSessionChangeListener = new TimeSessionChangeListener(cmbTimeSession, this);

        cmbTimeSession.setRenderer(timeSessionCmbRenderer);
        // If the listener returns null, the combo stays empty and no entries are marked. Otherwise
        // the saved session is located by interval, not by equals, and that index is passed on for
        // selection.
        List<Period> timeSessions = timeSessionChangeListener.getTimeSessions();
        if (timeSessions != null) {
            for (Period p : timeSessions) {
                cmbTimeSession.addItem(p);
            }
            updateListSelectionForTimeSessionCmb(timeSessions, getIdxOfEquivalentTimeAggrPeriod(savedTimeSession, cmbTimeSession));
        }

        // Registered only after the initial fill, so later session list changes reach this combo
        // through the listener.
        settingsStorage.addTimeSessionChangeListener(timeSessionChangeListener);
        // Also drives enableDisableComboBoxes, so the creation point combo follows the selected
        // session.
        cmbTimeSession.addItemListener(new PnfRangeItemListener());
        timeSessionCmbRenderer.setEnableDisableAllowed(true);
        cmbCreationPoint = new CommonComboBox<>(CreationPoint.values());
        cmbCreationPoint.setSelectedItem(savedCreationPoint);
        cmbCreationPoint.setAllSizes(new Dimension(cmbWidth, cmbHeight));
        cmbCreationPoint.setRenderer(new CommonRenderer<>());
        cmbBasePeriodRenkoNLineBreak = new CommonComboBox<>(new Period[] {DEFAULT_BASE_PERIOD, Period.INFINITY});
        cmbBasePeriodRenkoNLineBreak.setAllSizes(new Dimension(cmbWidth, cmbHeight));
        cmbBasePeriodRenkoNLineBreak.setRenderer(new CommonRenderer<>());

        // Has no state check, so it runs for the DESELECTED event of the old item and then for the
        // SELECTED event of the new one. The later call leaves marking allowed only when the new
        // base period is DEFAULT_BASE_PERIOD. The marks are then recomputed over the current
        // items, keeping the current index where possible.
        cmbBasePeriodRenkoNLineBreak.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                cmbTimeSession.setEnableDisableAllowed(IFeedDescriptor.DEFAULT_BASE_PERIOD.equals((Period)e.getItem()));
                timeSessionCmbRenderer.setEnableDisableAllowed(IFeedDescriptor.DEFAULT_BASE_PERIOD.equals((Period)e.getItem()));
                List<Period> cmbPeriods = new ArrayList<>();
                for (int x = 0; x < cmbTimeSession.getItemCount(); x++) {
                    cmbPeriods.add(cmbTimeSession.getItemAt(x));
                }
                updateListSelectionForTimeSessionCmb(cmbPeriods, cmbTimeSession.getSelectedIndex());
            }
        });

        cmbBasePeriodRenkoNLineBreak.setSelectedItem(savedRenkoNLineBreakBasePeriod);

        // Brings the enabled states in line with the initial selections, since the enable
        // listeners were added after those selections were made.
        enableDisableComboBoxes();

        //change listener for all comboboxes
        ItemListener changeListener = new ChangeListenerImpl();
        cmbBasePeriodPnfRange.addItemListener(changeListener);
        cmbBasePeriodRenkoNLineBreak.addItemListener(changeListener);
        cmbBasePeriodTicks.addItemListener(changeListener);
        cmbInputDataPnfRange.addItemListener(changeListener);
        cmbInputDataTicks.addItemListener(changeListener);
        cmbInterpolateFromPnfRange.addItemListener(changeListener);
        cmbInterpolationMethodPnfRange.addItemListener(changeListener);
        cmbCreationPoint.addItemListener(changeListener);
        cmbTimeSession.addItemListener(changeListener);
    }


    /**
     * Walks the periods in order. A run opens at the first TICK or period whose interval is at
     * most DAILY's, and closes just before the next longer period. Each run becomes a selection
     * interval. Example: [TICK, ONE_HOUR, DAILY, WEEKLY, FOUR_HOURS] gives run 0..2, closed by
     * WEEKLY at 3; then FOUR_HOURS opens a run at 4, which the end of the list closes as 4..4.
     */
    @Override
    public void updateListSelectionForTimeSessionCmb(List<Period> periodsInOrder, int selectedIndex) {
        listSelectionForTimeSessionCmb.clearSelection();
        int startIdx = -1;
        for (int x = 0; x < periodsInOrder.size(); x++) {
            Period period = periodsInOrder.get(x);
            if(Period.TICK.equals(period)){
                if(startIdx == -1){
                    startIdx = x;
                }
            }else if(Period.DAILY.getInterval() >= period.getInterval()){
                if(startIdx == -1){
                    startIdx = x;
                }
            }else{
                if(startIdx == -1){
                    continue;
                }
                listSelectionForTimeSessionCmb.addSelectionInterval(startIdx, x-1);
                startIdx = -1;
            }
        }
        // A run still open at the end of the list extends to the last index.
        if(startIdx >=0){
            listSelectionForTimeSessionCmb.addSelectionInterval(startIdx, periodsInOrder.size()-1);
        }
        setSelectedTimeSession(selectedIndex);
    }

    /**
     * Returns without change while the combo does not exist yet. When marking is allowed and the
     * requested index is not marked, the first item is selected instead. An index of -1 is never
     * marked, so it also falls back to 0 when marking is allowed, and clears the selection
     * otherwise.
     */
    private void setSelectedTimeSession(int selectedIndex) {
        if(cmbTimeSession == null){
            return;
        }
        if(cmbTimeSession.isDisableAllowed() && !listSelectionForTimeSessionCmb.isSelectedIndex(selectedIndex)){
            cmbTimeSession.setSelectedIndex(0);
        }else{
            cmbTimeSession.setSelectedIndex(selectedIndex);
        }
    }

    /**
     * The interpolate-from and method combos are enabled only for input data other than DEFAULT
     * and TICKS_ONLY. The creation point combo is disabled while the time session is TICK.
     * Package-private, so other classes in this package may call it too.
     */
    void enableDisableComboBoxes() {
        PeriodSettingsInputData selectedPnfRangeInputData = (PeriodSettingsInputData) cmbInputDataPnfRange.getSelectedItem();
        if (!PeriodSettingsInputData.DEFAULT.equals(selectedPnfRangeInputData)
            && !PeriodSettingsInputData.TICKS_ONLY.equals(selectedPnfRangeInputData)) {
            cmbInterpolateFromPnfRange.setEnabled(true);
            cmbInterpolationMethodPnfRange.setEnabled(true);
        } else{
            cmbInterpolateFromPnfRange.setEnabled(false);
            cmbInterpolationMethodPnfRange.setEnabled(false);
        }

        Period selectedTimeSession = (Period) cmbTimeSession.getSelectedItem();
        if(Period.TICK.equals(selectedTimeSession)){
            cmbCreationPoint.setEnabled(false);
        }else{
            cmbCreationPoint.setEnabled(true);
        }
   }

    /**
     * Reacts only to SELECTED, so it runs once per change rather than again for the deselected
     * item; used on both the PnF input data and time session combos.
     */
    private class PnfRangeItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                enableDisableComboBoxes();
            }
        }
    }

    /**
     * Protected so subclasses can supply a different border for the three groups; the argument is
     * a localization key.
     */
    protected Border createRoundedBorder(String title) {
        return new CommonRoundedBorder(title);
    }

    public JComboBox<Period> getCmbTimeSession() {
        return cmbTimeSession;
    }

    /**
     * Values of disabled combos are copied into a clone of the snapshot, so edits hidden behind a
     * disabled combo don't count as changes. Example: with input data DEFAULT, switching
     * interpolate-from to ONE_HOUR copies ONE_HOUR into the clone, and the comparison stays equal.
     * Cloning keeps the snapshot itself untouched.
     */
    boolean settingsChanged() {
        ChangeObject savedSettingsObjectClone = getOrCreateSavedChangeObject().clone();
        PeriodSettingsInputData inputData = (PeriodSettingsInputData) cmbInputDataPnfRange.getSelectedItem();
        if (PeriodSettingsInputData.DEFAULT.equals(inputData)
            || PeriodSettingsInputData.TICKS_ONLY.equals(inputData)) {
            savedSettingsObjectClone.pnfRangeInterpolateFrom = (Period) cmbInterpolateFromPnfRange.getSelectedItem();
            savedSettingsObjectClone.pnfRangeInterpolationMethod = (InterpolationMethod) cmbInterpolationMethodPnfRange.getSelectedItem();
        }

        Period timeSession = (Period) cmbTimeSession.getSelectedItem();
        if(Period.TICK.equals(timeSession)){
            savedSettingsObjectClone.creationPoint= (CreationPoint) cmbCreationPoint.getSelectedItem();
        }

        ChangeObject currentSettingsObject = constructCurrentChangeObject();

        return !savedSettingsObjectClone.equals(currentSettingsObject);
    }

    /**
     * Value holder for the eight settings that can differ between storage and the combos; it is
     * used both for the snapshot and for the current selections.
     */
    private class ChangeObject {
        private Period tickBarBasePeriod;
        private Period renkoNLineBreakBasePeriod;
        private Period pnFRangeBasePeriod;
        private PeriodSettingsInputData pnfRangeInputData;
        private Period pnfRangeInterpolateFrom;
        private InterpolationMethod pnfRangeInterpolationMethod;
        private Period timeSession;
        private CreationPoint creationPoint;

        public ChangeObject(Period tickBarBasePeriod, Period renkoNLineBreakBasePeriod, Period pnFRangeBasePeriod, PeriodSettingsInputData pnfRangeInputData, Period pnfRangeInterpolateFrom, InterpolationMethod pnfRangeInterpolationMethod, Period timeSession, CreationPoint creationPoint) {
            super();
            this.tickBarBasePeriod = tickBarBasePeriod;
            this.renkoNLineBreakBasePeriod = renkoNLineBreakBasePeriod;
            this.pnFRangeBasePeriod = pnFRangeBasePeriod;
            this.pnfRangeInputData = pnfRangeInputData;
            this.pnfRangeInterpolateFrom = pnfRangeInterpolateFrom;
            this.pnfRangeInterpolationMethod = pnfRangeInterpolationMethod;
            this.timeSession = timeSession;
            this.creationPoint = creationPoint;
        }

        /**
         * Copies field references into a new instance; ChangeObject does not implement Cloneable
         * and does not use super.clone.
         */
        @Override
        public ChangeObject clone() {
            return new ChangeObject(tickBarBasePeriod, renkoNLineBreakBasePeriod, pnFRangeBasePeriod, pnfRangeInputData, pnfRangeInterpolateFrom, pnfRangeInterpolationMethod, timeSession, creationPoint);
        }

        /**
         * Uses the same nine inputs as equals, including the outer panel, so equal objects produce
         * equal hashes.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((pnFRangeBasePeriod == null) ? 0 : pnFRangeBasePeriod.hashCode());
            result = prime * result + ((pnfRangeInputData == null) ? 0 : pnfRangeInputData.hashCode());
            result = prime * result + ((pnfRangeInterpolateFrom == null) ? 0 : pnfRangeInterpolateFrom.hashCode());
            result = prime * result + ((pnfRangeInterpolationMethod == null) ? 0 : pnfRangeInterpolationMethod.hashCode());
            result = prime * result + ((renkoNLineBreakBasePeriod == null) ? 0 : renkoNLineBreakBasePeriod.hashCode());
            result = prime * result + ((creationPoint == null) ? 0 : creationPoint.hashCode());
            result = prime * result + ((timeSession == null) ? 0 : timeSession.hashCode());
            result = prime * result + ((tickBarBasePeriod == null) ? 0 : tickBarBasePeriod.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            ChangeObject other = (ChangeObject) obj;
            if (!getOuterType().equals(other.getOuterType())) return false;
            if (pnFRangeBasePeriod == null) {
                if (other.pnFRangeBasePeriod != null) return false;
            } else if (!pnFRangeBasePeriod.equals(other.pnFRangeBasePeriod)) {
                return false;
            }
            if (pnfRangeInputData != other.pnfRangeInputData) return false;
            if (pnfRangeInterpolateFrom == null) {
                if (other.pnfRangeInterpolateFrom != null) return false;
            } else if (!pnfRangeInterpolateFrom.equals(other.pnfRangeInterpolateFrom)) {
                return false;
            }
            if (pnfRangeInterpolationMethod != other.pnfRangeInterpolationMethod) return false;
            if (renkoNLineBreakBasePeriod == null) {
                if (other.renkoNLineBreakBasePeriod != null) return false;
            } else if (!renkoNLineBreakBasePeriod.equals(other.renkoNLineBreakBasePeriod)) {
                return false;
            }
            if(creationPoint != other.creationPoint){
                return false;
            }
            if (timeSession == null) {
                if (other.timeSession != null) return false;
            } else if (!timeSession.equals(other.timeSession)) {
                return false;
            }
            if (tickBarBasePeriod == null) {
                if (other.tickBarBasePeriod != null) return false;
            } else if (!tickBarBasePeriod.equals(other.tickBarBasePeriod)) {
                return false;
            }
            return true;
        }
        
        private CalculationSettingsPanel getOuterType() {
            return CalculationSettingsPanel.this;
        }

    }

    /**
     * Shared by all nine combos. Each SELECTED event recomputes the changed flag and then notifies
     * the outer panel, so it can refresh its own state.
     */
    private class ChangeListenerImpl implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                boolean result = settingsChanged();
                outerTabbedPanel.setCalculationSettingsChanged(result);
                outerTabbedPanel.settingsChanged();
            }
        }
    }

    /**
     * Reads each option through getOrDefault only when no snapshot exists. The interpolate-from
     * period and method are taken from the stored DataInterpolationDescriptor, with null passed
     * for both arguments of getInterpolateFromPeriod.
     */
    private ChangeObject getOrCreateSavedChangeObject() {
        if(savedChangeObject == null){
            Period savedTickBarBasePeriod = (Period) getOrDefault(Option.TICK_BAR_BASE_PERIOD);
            Period savedRenkoNLineBreakBasePeriod = (Period) getOrDefault(Option.RENKO_NLINE_BREAK_KAGI_BASE_PERIOD);

            Period savedPnFRangeBasePeriod = (Period) getOrDefault(Option.PNF_RANGE_BASE_PERIOD);
            PeriodSettingsInputData savedPnfRangeInputData = (PeriodSettingsInputData) getOrDefault(Option.PNF_RANGE_INPUT_DATA);
            DataInterpolationDescriptor interpolationDescriptor = (DataInterpolationDescriptor) getOrDefault(Option.DATA_INTERPOLATION_DESCRIPTOR);
            Period savedPnfRangeInterpolateFrom = interpolationDescriptor.getInterpolateFromPeriod(null, null);
            InterpolationMethod savedPnfRangeInterpolationMethod = interpolationDescriptor.getInterpolationMethod();

            Period savedTimeSession = (Period) getOrDefault(Option.RENKO_NLINE_BREAK_KAGI_TIME_SESSION);
            CreationPoint savedCreationPoint = (CreationPoint) getOrDefault(Option.RENKO_NLINE_BREAK_KAGI_CREATION_POINT);
            savedChangeObject = new ChangeObject(savedTickBarBasePeriod, savedRenkoNLineBreakBasePeriod, savedPnFRangeBasePeriod, savedPnfRangeInputData, savedPnfRangeInterpolateFrom, savedPnfRangeInterpolationMethod, savedTimeSession, savedCreationPoint);
        }
        return savedChangeObject;
    }

    /**
     * Reads every combo, including disabled ones; settingsChanged neutralizes the disabled ones
     * before comparing.
     */
    private ChangeObject constructCurrentChangeObject() {
        Period currentTickBarBasePeriod = (Period) cmbBasePeriodTicks.getSelectedItem();
        Period currentRenkoNLineBreakBasePeriod = (Period) cmbBasePeriodRenkoNLineBreak.getSelectedItem();
        Period currentPnFRangeBasePeriod = (Period) cmbBasePeriodPnfRange.getSelectedItem();
        PeriodSettingsInputData currentPnfRangeInputData = (PeriodSettingsInputData) cmbInputDataPnfRange.getSelectedItem();
        Period currentPnfRangeInterpolateFrom = (Period) cmbInterpolateFromPnfRange.getSelectedItem();
        InterpolationMethod currentPnfRangeInterpolationMethod = (InterpolationMethod) cmbInterpolationMethodPnfRange.getSelectedItem();
        Period currentTimeSession = (Period) cmbTimeSession.getSelectedItem();
        CreationPoint currentCreationPoint = (CreationPoint) cmbCreationPoint.getSelectedItem();

        ChangeObject currentChangeObject = new ChangeObject(currentTickBarBasePeriod, currentRenkoNLineBreakBasePeriod, currentPnFRangeBasePeriod, currentPnfRangeInputData, currentPnfRangeInterpolateFrom, currentPnfRangeInterpolationMethod, currentTimeSession, currentCreationPoint);
        return currentChangeObject;
    }

    /**
     * Restores the combos from savedChangeObject, which it reads directly, so the snapshot must
     * already exist. PnF input data and the renko base period are set last, so their listeners
     * recompute the enabled states and session marks from the restored values.
     */
    @Override
    public void resetFields() {
        // && binds before ||. Example: a saved interpolate-from of null with two items takes the
        // else branch and selects index 0, which is ONE_MIN.
        if(savedChangeObject.pnfRangeInterpolateFrom != null && !Period.TICK.equals(savedChangeObject.pnfRangeInterpolateFrom) || cmbInterpolateFromPnfRange.getItemCount()<=0){
            //just set selected item, if "TICK" is not selected or combobox is empty
            cmbInterpolateFromPnfRange.setSelectedItem(savedChangeObject.pnfRangeInterpolateFrom);
        }else{
            //select first index if "TICK" or nothing is saved
            cmbInterpolateFromPnfRange.setSelectedIndex(0);
        }

        // With items present and no saved method, index 0 is selected; otherwise the saved method,
        // possibly null, is passed to setSelectedItem.
        if(savedChangeObject.pnfRangeInterpolationMethod == null && cmbInterpolationMethodPnfRange.getItemCount()>0){
            //select first index if no method is saved
            cmbInterpolationMethodPnfRange.setSelectedIndex(0);
        }else{
            cmbInterpolationMethodPnfRange.setSelectedItem(savedChangeObject.pnfRangeInterpolationMethod);
        }

        // Matched by interval, so an equivalent Period instance in the list is found. With no
        // match (-1), the current selection is kept.
        int timeSessionPeriodIdxInCmb = getIdxOfEquivalentTimeAggrPeriod(savedChangeObject.timeSession, cmbTimeSession);
        if(timeSessionPeriodIdxInCmb >= 0){
            cmbTimeSession.setSelectedIndex(timeSessionPeriodIdxInCmb);
        }

        cmbCreationPoint.setSelectedItem(savedChangeObject.creationPoint);

        //set all the rest
        cmbBasePeriodTicks.setSelectedItem(savedChangeObject.tickBarBasePeriod);
        cmbBasePeriodPnfRange.setSelectedItem(savedChangeObject.pnFRangeBasePeriod);
        cmbInputDataPnfRange.setSelectedItem(savedChangeObject.pnfRangeInputData);
        cmbBasePeriodRenkoNLineBreak.setSelectedItem(savedChangeObject.renkoNLineBreakBasePeriod);
    }

    /**
     * Returns the index of the first item whose interval equals the given session's, skipping null
     * items; returns -1 for an empty combo or no match.
     */
    private int getIdxOfEquivalentTimeAggrPeriod(Period timeSession, TimeSessionEDComboBox cmb) {
        for (int x = 0; x < cmb.getItemCount(); x++) {
            Period itemAt = (Period) cmb.getItemAt(x);
            if(itemAt != null && itemAt.getInterval() == timeSession.getInterval()){
                return x;
            }
        }
        return -1;
    }

    @Override
    public boolean verifySettings() {
        return true;
    }

    /**
     * Does nothing unless the outer panel holds the changed flag. Writes all seven options in one
     * map, first through PreferencesStorage and then one by one through apply. Finally it replaces
     * the snapshot, so later comparisons start from the applied values.
     */
    @Override
    public void applySettings() {
        if (!outerTabbedPanel.isCalculationSettingsChanged()) {
            return;
        }

        ChangeObject currentChangeObject = constructCurrentChangeObject();
        Map<Option, Object> settingsMap = new HashMap<>();
        settingsMap.put(Option.TICK_BAR_BASE_PERIOD, currentChangeObject.tickBarBasePeriod);
        settingsMap.put(Option.RENKO_NLINE_BREAK_KAGI_BASE_PERIOD, currentChangeObject.renkoNLineBreakBasePeriod);

        settingsMap.put(Option.PNF_RANGE_BASE_PERIOD, currentChangeObject.pnFRangeBasePeriod);
        PeriodSettingsInputData inputData = currentChangeObject.pnfRangeInputData;
        settingsMap.put(Option.PNF_RANGE_INPUT_DATA, inputData);


        // Example: DEFAULT maps to DataInterpolationDescriptor.DEFAULT and TICKS_ONLY to
        // ALL_TICKS. Any other input data is built from the two interpolation combos.
        DataInterpolationDescriptor interpolationDescriptor = null;
        if (PeriodSettingsInputData.DEFAULT.equals(inputData)) {
            interpolationDescriptor = DataInterpolationDescriptor.DEFAULT;
        } else if(PeriodSettingsInputData.TICKS_ONLY.equals(inputData)){
            interpolationDescriptor = DataInterpolationDescriptor.ALL_TICKS;
        }else{
            Period interpolateFromPeriod = currentChangeObject.pnfRangeInterpolateFrom;
            InterpolationMethod interpolationMethod = currentChangeObject.pnfRangeInterpolationMethod;
            interpolationDescriptor = getDataInterpolationDescriptor(interpolateFromPeriod, interpolationMethod);
        }

        settingsMap.put(Option.DATA_INTERPOLATION_DESCRIPTOR, interpolationDescriptor);

        settingsMap.put(Option.RENKO_NLINE_BREAK_KAGI_TIME_SESSION, currentChangeObject.timeSession);

        settingsMap.put(Option.RENKO_NLINE_BREAK_KAGI_CREATION_POINT, currentChangeObject.creationPoint);

        PreferencesStorage.savePeriodSettingsOptionsAndReloadCharts(settingsMap);
        for (Entry<Option, Object> entry : settingsMap.entrySet()) {
            apply(entry.getKey(), entry.getValue());
        }
        savedChangeObject = currentChangeObject.clone();
    }

    /**
     * Period options are stored in their period string form. Every other value goes through
     * String.valueOf, which yields "null" for a null value. Storage is looked up from GreedContext
     * on each call, not through the settingsStorage field.
     */
    private void apply(Option option, Object value) {
        String text = "null";
        if (option.isPeriodOption()) {
            text = ChartSettings.Option.convertPeriodToString((Period) value);
        } else {
            text = String.valueOf(value);
        }
        ((ClientSettingsStorage) GreedContext.get("settingsStorage")).save(option, text);

    }

    /**
     * Picks one descriptor constant per method and period; any period other than ONE_MIN gets the
     * ONE_HOUR variant. Example: CUBIC_SPLINE with ONE_HOUR gives ONE_HOUR_CUBIC_SPLINE. Methods
     * not listed fall through to null.
     */
    private DataInterpolationDescriptor getDataInterpolationDescriptor(Period interpolateFromPeriod, InterpolationMethod interpolationMethod) {
        switch (interpolationMethod) {
        case CLOSE_TICK:
            if (Period.ONE_MIN.equals(interpolateFromPeriod)) {
                return DataInterpolationDescriptor.ONE_MIN_CLOSE_TICK;
            } else {
                return DataInterpolationDescriptor.ONE_HOUR_CLOSE_TICK;
            }
        case CUBIC_SPLINE:
            if (Period.ONE_MIN.equals(interpolateFromPeriod)) {
                return DataInterpolationDescriptor.ONE_MIN_CUBIC_SPLINE;
            } else {
                return DataInterpolationDescriptor.ONE_HOUR_CUBIC_SPLINE;
            }
        case FOUR_TICKS:
            if (Period.ONE_MIN.equals(interpolateFromPeriod)) {
                return DataInterpolationDescriptor.ONE_MIN_FOUR_TICKS;
            } else {
                return DataInterpolationDescriptor.ONE_HOUR_FOUR_TICKS;
            }
        case OPEN_TICK:
            if (Period.ONE_MIN.equals(interpolateFromPeriod)) {
                return DataInterpolationDescriptor.ONE_MIN_OPEN_TICK;
            } else {
                return DataInterpolationDescriptor.ONE_HOUR_OPEN_TICK;
            }
        default:
            break;
        }
        return null;
    }

    /**
     * Loads default values into the combos using the same interpolation rules as resetFields.
     * Unlike resetFields, the time session is matched with setSelectedItem, not by interval. Each
     * selection may already fire ChangeListenerImpl against the old snapshot; the explicit
     * recomputation at the end gives the final flag.
     */
    @Override
    public void resetToDefaults() {
        Period defaultTickBarBasePeriod = (Period) ChartSettings.getDefaultValue(Option.TICK_BAR_BASE_PERIOD);
        Period defaultRenkoNLineBreakBasePeriod = (Period) ChartSettings.getDefaultValue(Option.RENKO_NLINE_BREAK_KAGI_BASE_PERIOD);
        Period defaultPnFRangeBasePeriod = (Period) ChartSettings.getDefaultValue(Option.PNF_RANGE_BASE_PERIOD);

        PeriodSettingsInputData defaultPnfRangeInputData = (PeriodSettingsInputData) ChartSettings.getDefaultValue(Option.PNF_RANGE_INPUT_DATA);
        DataInterpolationDescriptor defaultInterpolationDescriptor = (DataInterpolationDescriptor) ChartSettings.getDefaultValue(Option.DATA_INTERPOLATION_DESCRIPTOR);
        Period defaultPnfRangeInterpolateFrom = defaultInterpolationDescriptor.getInterpolateFromPeriod(null, null);
        InterpolationMethod defaultPnfRangeInterpolationMethod = defaultInterpolationDescriptor.getInterpolationMethod();

        Period defaultTimeSession = (Period) ChartSettings.getDefaultValue(Option.RENKO_NLINE_BREAK_KAGI_TIME_SESSION);
        CreationPoint defaultCreationPoint = (CreationPoint) ChartSettings.getDefaultValue(Option.RENKO_NLINE_BREAK_KAGI_CREATION_POINT);

        cmbBasePeriodTicks.setSelectedItem(defaultTickBarBasePeriod);
        cmbBasePeriodRenkoNLineBreak.setSelectedItem(defaultRenkoNLineBreakBasePeriod);

        cmbBasePeriodPnfRange.setSelectedItem(defaultPnFRangeBasePeriod);
        cmbInputDataPnfRange.setSelectedItem(defaultPnfRangeInputData);

        if(defaultPnfRangeInterpolateFrom != null && !Period.TICK.equals(defaultPnfRangeInterpolateFrom) || cmbInterpolateFromPnfRange.getItemCount()<=0){
            //just set selected item, if "TICK" is not selected or combobox is empty
            cmbInterpolateFromPnfRange.setSelectedItem(defaultPnfRangeInterpolateFrom);
        }else{
            //select first index if "TICK" or nothing is the default
            cmbInterpolateFromPnfRange.setSelectedIndex(0);
        }

        if(defaultPnfRangeInterpolationMethod == null && cmbInterpolationMethodPnfRange.getItemCount()>0){
            //select first index if there is no default method
            cmbInterpolationMethodPnfRange.setSelectedIndex(0);
        }else{
            cmbInterpolationMethodPnfRange.setSelectedItem(defaultPnfRangeInterpolationMethod);
        }

        cmbTimeSession.setSelectedItem(defaultTimeSession);

        cmbCreationPoint.setSelectedItem(defaultCreationPoint);

        // Dropping the snapshot makes settingsChanged rebuild it through getOrDefault, so the
        // defaults are compared with the stored options.
        savedChangeObject = null;
        boolean result = settingsChanged();
        outerTabbedPanel.setCalculationSettingsChanged(result);
        outerTabbedPanel.settingsChanged();

    }

    /**
     * Left empty; the layout is built by init from the constructor.
     */
    @Override
    protected void build() {
    }

    /**
     * Does nothing before the time session listener exists; otherwise it forwards the filtered
     * periods so the listener can update the session combo.
     */
    public void updateAvailablePeriods(List<JForexPeriod> jfPeriods) {
        if (timeSessionChangeListener != null) {
            List<Period> timePeriods = extractTimePeriods(jfPeriods);
            timeSessionChangeListener.periodsChanged(timePeriods);
        }
    }

    /**
     * Keeps only TICKS and TIME_PERIOD_AGGREGATION entries, maps a null period to Period.TICK, and
     * drops duplicates, keeping first-seen order. Example: [TICKS with null period, aggregation
     * ONE_HOUR, another data type, aggregation ONE_HOUR] gives [TICK, ONE_HOUR].
     */
    private List<Period> extractTimePeriods(List<JForexPeriod> jfPeriods) {
        List<Period> result = new ArrayList<Period>();
        for (JForexPeriod jfPeriod : jfPeriods) {
            if (!DataType.TICKS.equals(jfPeriod.getDataType())
                && !DataType.TIME_PERIOD_AGGREGATION.equals(jfPeriod.getDataType())) {
                continue;
            }
            Period pp = jfPeriod.getPeriod();
            if (pp == null) {
                pp = Period.TICK;
            }
            if (!result.contains(pp)) {
                result.add(pp);
            }
        }
        return result;
    }

}
