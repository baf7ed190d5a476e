/*
 * Builds a Swing editor for a strategy's feed descriptor parameter. Instrument, offer side and
 * filter controls sit above a data type combo box, and that combo's selection flips a card layout
 * to the controls of one of nine feed kinds. Every spinner, combo box and the open button reports
 * to actionPerformed or stateChanged, which run paramChanged. paramChanged validates the active
 * card, tells the ParameterChangeNotifier and refreshes the read-only summary field. setValue
 * pushes a descriptor into the controls with the notifier disabled, and getValue builds a new
 * descriptor from them, falling back to lastValidValue when the active card does not validate. The
 * data type combo index is the shared key: cards, comboBoxItems, validateFeedDescriptor,
 * getStringRepresentation, getValue and getDataTypeIndex all use the same order, 0 for standard
 * period through 8 for ticks.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.customUI;

import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.LineBreakLookback;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.Unit;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.feed.util.PointAndFigureFeedDescriptor;
import com.dalralix.api.feed.util.RangeBarFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.api.feed.util.TicksFeedDescriptor;
import com.dalralix.api.feed.util.TimePeriodAggregationFeedDescriptor;
import com.dalralix.charts.utils.ChartsLocalizator;
import com.dalralix.charts.utils.SpringUtilities;
import com.dalralix.dds2.greed.gui.component.strategy.tab.parameter.ParameterChangeNotifier;
import com.dalralix.dds2.greed.util.ParameterUtils;
import com.dalralix.ui.components.button.CommonToolbarButton;
import com.dalralix.ui.components.combobox.CommonComboBox;
import com.dalralix.ui.components.combobox.CommonComboboxCellRenderer;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.spinner.CommonNumberSpinner;
import com.dalralix.ui.components.spinner.CommonSpinnerBigDecimalModel;
import com.dalralix.ui.components.spinner.ISpinnerModelValueValidator;
import com.dalralix.ui.components.textfield.CommonTextField;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own ActionListener for every combo box and the button, and as its own ChangeListener
 * for every spinner, so any edit ends in paramChanged.
 */
public class StrategiesFeedDescriptorPanel extends CommonPanel implements ActionListener, ChangeListener {
    /**
     * Preferred and minimum size of 100 by 20 pixels, given to the spinners, the period and unit
     * combos, and through setAllSizes to every combo built by createComboBoxField.
     */
    public static final Dimension PARAMETER_DEFAULT_SIZE = new Dimension(100, 20);
    /**
     * Descriptor class the parameter is declared with. setUpDataTypeComboBox and setValue compare
     * it by equals against the feed descriptor classes to choose which data types are offered and
     * which controls get written.
     */
    public final Class<?> descriptorType;
    /**
     * Read-only summary, set from getStringRepresentation after each valid change and at the end
     * of setValue. It is built here but not added to this panel, so the caller places it.
     */
    public JTextField txtFeedDescriptor;
    /**
     * Its clicks also run paramChanged through actionPerformed; like the text field, it is created
     * here but placed by the caller.
     */
    public JButton btnOpen;
    private JLabel lblInstrument;
    /**
     * Labels are kept as fields so FeedCardLayout can hide them together with their combo boxes.
     */
    private JLabel lblOfferSide;
    private JLabel lblFilter;
    private JComboBox<OfferSide> cmbOfferSide;
    private JComboBox<Instrument> cmbInstrument;
    private JComboBox<Filter> cmbFilter;
    /**
     * Holds the localized data type names; its selected index, not the text, picks the card and
     * the kind of descriptor built.
     */
    private JComboBox<String> cmbDataType;
    /**
     * None of these spinner models has bounds; each spinner's validator alone decides which
     * numbers are accepted.
     */
    private CommonNumberSpinner spnUnitCount;
    private CommonNumberSpinner spnRangeBars;
    private CommonNumberSpinner spnRenko;
    private CommonNumberSpinner spnTickBarSize;
    private CommonNumberSpinner spnBoxSize;
    private CommonNumberSpinner spnReversalAmount;
    private CommonNumberSpinner spnLookbackLines;
    private CommonNumberSpinner spnTurnaroundAmounts;
    private JComboBox<Period> cmbPeriod;
    private JComboBox<Unit> cmbUnit;
    /**
     * One base period combo per bar type, each listing one to seven days and preselecting one day.
     */
    private JComboBox<Period> cmbBasePeriodRangeBars;
    private JComboBox<Period> cmbBasePeriodRenko;
    private JComboBox<Period> cmbBasePeriodTickBar;
    private JComboBox<Period> cmbBasePeriodPF;
    private JComboBox<Period> cmbBasePeriodLineBreak;
    private JComboBox<Period> cmbBasePeriodKagi;
    private Border brdNormal;
    private Border brdRed = BorderFactory.createLineBorder(Color.RED, 1);
    /**
     * Collects the input controls as they are built: cmbPeriod, the instrument, offer side and
     * filter combos, every field component of every card (including the panel that wraps
     * cmbPeriod) and cmbDataType.
     */
    public List<Component> components;
    /**
     * Disabled while the constructor and setValue change controls, and enabled again when each
     * finishes.
     */
    private ParameterChangeNotifier changeNotifier;
    /**
     * One renderer instance is shared by the period, base period and offer side combos.
     */
    private ListCellRenderer<Object> cellRenderer;
    /**
     * Set on each setValue and each successful getValue, and null until then.
     */
    public IFeedDescriptor lastValidValue;

    /**
     * Builds the controls in a fixed order: spinners with validators, combo boxes, the card table,
     * the common instrument row, the data type combo, and then the layout. The notifier stays
     * disabled throughout, so events raised while wiring do not count as parameter changes.
     */
    public StrategiesFeedDescriptorPanel(Class<?> type, ParameterChangeNotifier changeNotifier) {

        this.descriptorType = type;
        this.changeNotifier = changeNotifier;
        // Disabled before any listener exists; it is enabled again as the last step before the
        // contents are added.
        this.changeNotifier.setEnabled(false);
        components = new LinkedList<Component>();
        cellRenderer = new CellRenderer();

        spnUnitCount = createNumberField(BigDecimal.ONE, BigDecimal.ONE);
        // A count is valid only when it forms a custom period with the unit selected in cmbUnit at
        // check time, so the same count can turn invalid after a unit change. An
        // IllegalArgumentException from createCustomPeriod means invalid.
        spnUnitCount.getModel().setValueValidator(new ISpinnerModelValueValidator<BigDecimal>() {

            @Override
            public boolean isValidValue(BigDecimal value) {

                // An empty spinner value is invalid rather than treated as zero.
                if (value == null) {
                    return false;
                }
                try {
                    // intValue drops the fraction, so 2.9 is checked as 2.
                    Integer unitsCount = value.intValue();
                    Period.createCustomPeriod((Unit)cmbUnit.getSelectedItem(), unitsCount);
                    return true;
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }
        });
        brdNormal = spnUnitCount.getBorder();

        // Valid when PriceRange.valueOf maps the whole pip count to a range; a null result marks
        // the value invalid. The renko, box size and kagi spinners apply the same rule.
        spnRangeBars = createNumberField(BigDecimal.ONE, BigDecimal.ONE);
        spnRangeBars.getModel().setValueValidator(new ISpinnerModelValueValidator<BigDecimal>() {

            @Override
            public boolean isValidValue(BigDecimal value) {

                if (value == null) {
                    return false;
                }
                Integer pipCount = value.intValue();
                PriceRange priceRange = PriceRange.valueOf(pipCount);
                return priceRange != null;
            }
        });

        spnRenko = createNumberField(BigDecimal.ONE, BigDecimal.ONE);
        spnRenko.getModel().setValueValidator(new ISpinnerModelValueValidator<BigDecimal>() {

            @Override
            public boolean isValidValue(BigDecimal value) {

                if (value == null) {
                    return false;
                }
                Integer pipCountRenko = value.intValue();
                PriceRange priceRangeRenko = PriceRange.valueOf(pipCountRenko);
                return priceRangeRenko != null;
            }
        });

        // Starts at 2 rather than 1, the same value setValue uses when a descriptor has no tick
        // bar size; TickBarSize.valueOf returning null marks a size invalid.
        spnTickBarSize = createNumberField(new BigDecimal(2), BigDecimal.ONE);
        spnTickBarSize.getModel().setValueValidator(new ISpinnerModelValueValidator<BigDecimal>() {

            @Override
            public boolean isValidValue(BigDecimal value) {

                if (value == null) {
                    return false;
                }
                Integer size = value.intValue();
                TickBarSize tickBarSize = TickBarSize.valueOf(size);
                return tickBarSize != null;
            }
        });

        spnBoxSize = createNumberField(BigDecimal.ONE, BigDecimal.ONE);
        spnBoxSize.getModel().setValueValidator(new ISpinnerModelValueValidator<BigDecimal>() {

            @Override
            public boolean isValidValue(BigDecimal value) {

                if (value == null) {
                    return false;
                }
                Integer pipCountPF = value.intValue();
                PriceRange priceRangePF = PriceRange.valueOf(pipCountPF);
                return priceRangePF != null;
            }
        });

        // Reversal amounts are checked through ReversalAmount.valueOf in the same
        // null-means-invalid way.
        spnReversalAmount = createNumberField(BigDecimal.ONE, BigDecimal.ONE);
        spnReversalAmount.getModel().setValueValidator(new ISpinnerModelValueValidator<BigDecimal>() {

            @Override
            public boolean isValidValue(BigDecimal value) {

                if (value == null) {
                    return false;
                }
                Integer amount = value.intValue();
                ReversalAmount reversalAmountPF = ReversalAmount.valueOf(amount);
                return reversalAmountPF != null;
            }
        });

        // Starts at 2, the same value setValue uses when a descriptor has no line break lookback;
        // validity comes from LineBreakLookback.valueOf.
        spnLookbackLines = createNumberField(new BigDecimal(2), BigDecimal.ONE);
        spnLookbackLines.getModel().setValueValidator(new ISpinnerModelValueValidator<BigDecimal>() {

            @Override
            public boolean isValidValue(BigDecimal value) {

                if (value == null) {
                    return false;
                }
                Integer lineNum = value.intValue();
                LineBreakLookback lookbackLines = LineBreakLookback.valueOf(lineNum);
                return lookbackLines != null;
            }
        });

        spnTurnaroundAmounts = createNumberField(BigDecimal.ONE, BigDecimal.ONE);
        spnTurnaroundAmounts.getModel().setValueValidator(new ISpinnerModelValueValidator<BigDecimal>() {

            @Override
            public boolean isValidValue(BigDecimal value) {

                if (value == null) {
                    return false;
                }
                Integer pipCountKagi = value.intValue();
                PriceRange turnaroundAmount = PriceRange.valueOf(pipCountKagi);
                return turnaroundAmount != null;
            }
        });

        // Listeners are attached after the validators, so each value change runs paramChanged,
        // which consults the validators through validateFeedDescriptor.
        spnUnitCount.addChangeListener(this);
        spnRangeBars.addChangeListener(this);
        spnRenko.addChangeListener(this);
        spnTickBarSize.addChangeListener(this);
        spnBoxSize.addChangeListener(this);
        spnReversalAmount.addChangeListener(this);
        spnLookbackLines.addChangeListener(this);
        spnTurnaroundAmounts.addChangeListener(this);

        // Standard period combo over all predefined periods, starting at one minute.
        cmbPeriod = createComboBoxField(Period.ONE_MIN, Period.values());
        cmbPeriod.setPreferredSize(PARAMETER_DEFAULT_SIZE);
        cmbPeriod.setMinimumSize(PARAMETER_DEFAULT_SIZE);
        cmbPeriod.addActionListener(this);
        cmbPeriod.setRenderer(cellRenderer);

        // Units for the custom period card, from seconds up to years. Together with spnUnitCount
        // they form the period in getValue and getStringRepresentation.
        Unit[] units = { Unit.Second, Unit.Minute, Unit.Hour, Unit.Day, Unit.Week, Unit.Month, Unit.Year };
        cmbUnit = createComboBoxField(Unit.Minute, units);
        cmbUnit.setPreferredSize(PARAMETER_DEFAULT_SIZE);
        cmbUnit.setMinimumSize(PARAMETER_DEFAULT_SIZE);
        cmbUnit.addActionListener(this);
        // One to seven day periods, used as the item list of all six base period combos.
        Period[] basePeriods = { Period.createCustomPeriod(Unit.Day, 1), Period.createCustomPeriod(Unit.Day, 2),
                Period.createCustomPeriod(Unit.Day, 3), Period.createCustomPeriod(Unit.Day, 4),
                Period.createCustomPeriod(Unit.Day, 5), Period.createCustomPeriod(Unit.Day, 6),
                Period.createCustomPeriod(Unit.Day, 7)
        };
        cmbBasePeriodRangeBars = createComboBoxField(Period.createCustomPeriod(Unit.Day, 1), basePeriods);
        cmbBasePeriodRangeBars.addActionListener(this);
        cmbBasePeriodRangeBars.setRenderer(cellRenderer);
        cmbBasePeriodRenko = createComboBoxField(Period.createCustomPeriod(Unit.Day, 1), basePeriods);
        cmbBasePeriodRenko.addActionListener(this);
        cmbBasePeriodRenko.setRenderer(cellRenderer);
        cmbBasePeriodTickBar = createComboBoxField(Period.createCustomPeriod(Unit.Day, 1), basePeriods);
        cmbBasePeriodTickBar.addActionListener(this);
        cmbBasePeriodTickBar.setRenderer(cellRenderer);
        cmbBasePeriodPF = createComboBoxField(Period.createCustomPeriod(Unit.Day, 1), basePeriods);
        cmbBasePeriodPF.addActionListener(this);
        cmbBasePeriodPF.setRenderer(cellRenderer);
        cmbBasePeriodLineBreak = createComboBoxField(Period.createCustomPeriod(Unit.Day, 1), basePeriods);
        cmbBasePeriodLineBreak.addActionListener(this);
        cmbBasePeriodLineBreak.setRenderer(cellRenderer);
        cmbBasePeriodKagi = createComboBoxField(Period.createCustomPeriod(Unit.Day, 1), basePeriods);
        cmbBasePeriodKagi.addActionListener(this);
        cmbBasePeriodKagi.setRenderer(cellRenderer);

        // One entry per card, in data type combo order. Each card is an array of label and
        // component pairs, and the final empty entry is the ticks card, which has no fields. The
        // first card wraps cmbPeriod in a panel whose instance initializer also records cmbPeriod
        // in components.
        Object[][][] fields = new Object[][][] {
                { 
                        {
                                LocalizationManager.getText("feed.descr.dialog.period"),
                                (new TransparentPanel() {
                                    {
                                        this.add(cmbPeriod);
                                        components.add(cmbPeriod);
                                    }
                                }) 
                        }
                },
                { 
                        { LocalizationManager.getText("feed.descr.dialog.unit"), cmbUnit },
                        { LocalizationManager.getText("feed.descr.dialog.unit.count"), spnUnitCount }
                }, 
                { 
                        { LocalizationManager.getText("feed.descr.dialog.range"), spnRangeBars },
                        {LocalizationManager.getText("feed.descr.dialog.base.period"), cmbBasePeriodRangeBars}
                }, 
                { 
                        { LocalizationManager.getText("feed.descr.dialog.renko"), spnRenko }, 
                        { LocalizationManager.getText("feed.descr.dialog.base.period"), cmbBasePeriodRenko}
                }, 
                { 
                        { LocalizationManager.getText("feed.descr.dialog.tick.bars"), spnTickBarSize},
                        { LocalizationManager.getText("feed.descr.dialog.base.period"), cmbBasePeriodTickBar}
                }, 
                { 
                        { LocalizationManager.getText("feed.descr.dialog.pf.box"), spnBoxSize}, 
                        { LocalizationManager.getText("feed.descr.dialog.pf.reversal"), spnReversalAmount}, 
                        { LocalizationManager.getText("feed.descr.dialog.base.period"), cmbBasePeriodPF}
                }, 
                { 
                        { LocalizationManager.getText("feed.descr.dialog.lb.lines"), spnLookbackLines }, 
                        { LocalizationManager.getText("feed.descr.dialog.base.period"), cmbBasePeriodLineBreak }
                }, 
                { 
                        { LocalizationManager.getText("feed.descr.dialog.kagi"), spnTurnaroundAmounts }, 
                        { LocalizationManager.getText("feed.descr.dialog.base.period"), cmbBasePeriodKagi }
                }, 
                {} 
        };

        // Cards are named by the localized strings in comboBoxItems, and FeedCardLayout later
        // passes those same strings to show.
        JComponent cards = new TransparentPanel(new CardLayout());

        // Instrument, offer side and filter start with no selection; setValue fills them, using
        // EURUSD, BID and NO_FILTER when the descriptor has none.
        cmbInstrument = createComboBoxField(null, Instrument.values());
        cmbOfferSide = createComboBoxField(null, OfferSide.values());
        cmbOfferSide.setRenderer(cellRenderer);
        cmbFilter = createComboBoxField(null, Filter.values());
        lblInstrument = new CommonLabel(LocalizationManager.getText("feed.descr.dialog.instr"), 11);
        lblInstrument.setLabelFor(cmbInstrument);
        lblOfferSide = new CommonLabel(LocalizationManager.getText("feed.descr.dialog.offer.side"), 11);
        lblOfferSide.setLabelFor(cmbOfferSide);
        lblFilter= new CommonLabel(LocalizationManager.getText("feed.descr.dialog.filter"), 11);
        lblFilter.setLabelFor(cmbFilter);
        // Three label and combo pairs, laid out as a compact grid of three rows and two columns.
        JComponent commonParams = new TransparentPanel(new SpringLayout());
        commonParams.add(lblInstrument);
        commonParams.add(cmbInstrument);
        commonParams.add(lblOfferSide);
        commonParams.add(cmbOfferSide);
        commonParams.add(lblFilter);
        commonParams.add(cmbFilter);
        components.add(cmbInstrument);
        components.add(cmbOfferSide);
        components.add(cmbFilter);

        // Listeners are attached only after the initial null selection, so creating these combos
        // raises no change.
        cmbInstrument.addActionListener(this);
        cmbOfferSide.addActionListener(this);
        cmbFilter.addActionListener(this);
        SpringUtilities.makeCompactGrid(commonParams, 3, 2, 6, 6, 6, 6);

        JComponent commonParamsPanel = new TransparentPanel();
        commonParamsPanel.add(commonParams);

        // This order must match fields, getDataTypeIndex and every index switch in this class; for
        // example, index 5 means point and figure in all of them.
        String[] comboBoxItems = {
                LocalizationManager.getText("feed.descr.dialog.type.std.period"),
                LocalizationManager.getText("feed.descr.dialog.type.cust.period"),
                LocalizationManager.getText("feed.descr.dialog.type.range"),
                LocalizationManager.getText("feed.descr.dialog.type.renko"),
                LocalizationManager.getText("feed.descr.dialog.type.tick.bar"),
                LocalizationManager.getText("feed.descr.dialog.type.point.figure"),
                LocalizationManager.getText("feed.descr.dialog.type.line.break"),
                LocalizationManager.getText("feed.descr.dialog.type.kagi"), 
                LocalizationManager.getText("feed.descr.dialog.type.ticks")
        };

        // Both branches add exactly one card and advance i, so the i-th card keeps the name of the
        // i-th combo item; the ticks entry gets an empty panel.
        int i = 0;
        for (Object[][] tab : fields) {
            JComponent pnlTemp = new TransparentPanel();
            if (tab.length == 0) {
                cards.add(pnlTemp, comboBoxItems[i]);
                ++i;
            } else {
                JComponent tabPanel = new TransparentPanel(new SpringLayout());
                for (Object[] field : tab) {
                    JLabel fieldLabel = new CommonLabel((String)field[0], 11);
                    tabPanel.add(fieldLabel);
                    JComponent fieldComponent = (JComponent)field[1];
                    components.add(fieldComponent);
                    fieldLabel.setLabelFor(fieldComponent);
                    tabPanel.add(fieldComponent);
                }
                // The row count equals the number of fields, so point and figure gets three rows
                // and the other cards one or two.
                SpringUtilities.makeCompactGrid(tabPanel, tab.length, 2, 6, 6, 6, 6);
                pnlTemp.add(tabPanel);
                cards.add(pnlTemp, comboBoxItems[i]);
                ++i;
            }
        }

        JComponent comboBoxPane = new TransparentPanel();
        cmbDataType = new CommonComboBox<String>(comboBoxItems);
        // The listener receives the card container directly; the combo items are the same strings
        // that name the cards.
        cmbDataType.addItemListener(new FeedCardLayout(cards));
        cmbDataType.setEditable(false);
        components.add(cmbDataType);
        JLabel lblDataType = new CommonLabel();
        lblDataType.setText(LocalizationManager.getText("feed.descr.dialog.type"));
        lblDataType.setLabelFor(cmbDataType);
        comboBoxPane.add(cmbDataType);
        comboBoxPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        // Common parameters go on top, the type selector in the middle and the active card at the
        // bottom, with no gaps.
        BorderLayout contentLayout = new BorderLayout();
        contentLayout.setHgap(0);
        contentLayout.setVgap(0);
        JComponent contents = new TransparentPanel(contentLayout);
        contents.add(commonParams, BorderLayout.PAGE_START);
        contents.add(comboBoxPane, BorderLayout.CENTER);
        contents.add(cards, BorderLayout.PAGE_END);

        btnOpen = new CommonToolbarButton();
        btnOpen.addActionListener(this);

        // Fifteen columns and not editable; its text changes only through setValue and
        // paramChanged.
        txtFeedDescriptor = new CommonTextField(15);
        txtFeedDescriptor.setEditable(false);
        
        // Runs after txtFeedDescriptor exists, because any item event raised while the combo list
        // is rebuilt reaches FeedCardLayout and then paramChanged, which writes to that field.
        setUpDataTypeComboBox();

        this.changeNotifier.setEnabled(true);

        this.add(contents);
    }

    /**
     * Invalid input changes nothing: the notifier is not told and the summary keeps its last text,
     * so observers only see states that validate.
     */
    public void paramChanged() {
        
        if (validateFeedDescriptor()) {
            changeNotifier.parameterChanged();
            txtFeedDescriptor.setText(getStringRepresentation());
        }
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        
        paramChanged();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        
        paramChanged();
    }

    /**
     * Item listener on cmbDataType that shows the chosen card, adjusts which common controls are
     * visible and revalidates.
     */
    public class FeedCardLayout implements ItemListener {

        JComponent cards;

        public FeedCardLayout(JComponent cards) {
            this.cards = cards;
        }

        @Override
        public void itemStateChanged(ItemEvent evt) {
            // Visibility changes only on the SELECTED event; a combo change raises DESELECTED for
            // the old item first and then SELECTED for the new one.
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                int index = cmbDataType.getSelectedIndex();
                // Ticks have no offer side
                if (index == 8) { 
                    lblOfferSide.setVisible(false);
                    cmbOfferSide.setVisible(false);
                } else {
                    lblOfferSide.setVisible(true);
                    cmbOfferSide.setVisible(true);
                }
                // Filter applies only to standard and custom periods
                if (index == 0 || index == 1) {
                    lblFilter.setVisible(true);
                    cmbFilter.setVisible(true);
                } else {
                    lblFilter.setVisible(false);
                    cmbFilter.setVisible(false);
                }
            }

            // Runs on both events and shows the card named by the event's item, so after a switch
            // the newly selected item's card is the one left showing. Each event also runs
            // paramChanged.
            CardLayout cl = (CardLayout)(cards.getLayout());
            cl.show(cards, (String)evt.getItem());
            paramChanged();
        }
    }

    /**
     * Returns a descriptor for the current controls. If the fields do not validate, the controls
     * are reset to lastValidValue and that is returned instead. Before any value has been loaded
     * or produced it is null, and setValue then throws IllegalArgumentException.
     */
    public IFeedDescriptor getValue() {
        if (!validateFeedDescriptor()) {
            setValue(lastValidValue);
            return lastValidValue;
        }
        IFeedDescriptor result = null;
        // The common values are read even when their controls are hidden. Ticks ignore the offer
        // side, and only the two time period cases pass on the filter.
        Instrument instrument = (Instrument)cmbInstrument.getSelectedItem();
        OfferSide offerSide = (OfferSide)cmbOfferSide.getSelectedItem();
        Filter filter = (Filter)cmbFilter.getSelectedItem();
        int index = cmbDataType.getSelectedIndex();
        switch (index) {
            case 0: {
                Period period = (Period)cmbPeriod.getSelectedItem();
                result = new TimePeriodAggregationFeedDescriptor(instrument, period, offerSide, filter);
                break;
            }
            case 1: {
                // Rebuilt from unit and count; validation has already checked that this pair does
                // not throw.
                Period customPeriod = Period.createCustomPeriod((Unit)cmbUnit.getSelectedItem(), spnUnitCount.getIntValue());
                result = new TimePeriodAggregationFeedDescriptor(instrument, customPeriod, offerSide, filter);
                break;
            }
            case 2: {
                // valueOf is non-null here because spnRangeBars passed its validator; the same
                // holds for each spinner read in the later cases.
                PriceRange priceRange = PriceRange.valueOf(spnRangeBars.getIntValue());
                Period basePeriodRangeBars = (Period)cmbBasePeriodRangeBars.getSelectedItem();
                result = new RangeBarFeedDescriptor(instrument, priceRange, offerSide, basePeriodRangeBars);
                break;
            }
            case 3: {
                PriceRange renkoRange = PriceRange.valueOf(spnRenko.getIntValue());
                Period basePeriodRenko = (Period)cmbBasePeriodRenko.getSelectedItem();
                result = new RenkoFeedDescriptor(instrument, renkoRange, offerSide, basePeriodRenko);
                break;
            }
            case 4: {
                TickBarSize tickBarSize = TickBarSize.valueOf(spnTickBarSize.getIntValue());
                Period basePeriodTickBar = (Period)cmbBasePeriodTickBar.getSelectedItem();
                result = new TickBarFeedDescriptor(instrument, tickBarSize, offerSide, basePeriodTickBar);
                break;
            }
            case 5: {
                PriceRange boxSize = PriceRange.valueOf(spnBoxSize.getIntValue());
                ReversalAmount reversalAmount = ReversalAmount.valueOf(spnReversalAmount.getIntValue());
                Period basePeriodPF = (Period)cmbBasePeriodPF.getSelectedItem();
                result = new PointAndFigureFeedDescriptor(instrument, boxSize, reversalAmount, offerSide, basePeriodPF);
                break;
            }
            case 6: {
                LineBreakLookback lookbackLines = LineBreakLookback.valueOf(spnLookbackLines.getIntValue());
                Period basePeriodLineBreak = (Period)cmbBasePeriodLineBreak.getSelectedItem();
                // Line break and kagi descriptors take only instrument and offer side in their
                // constructors, so the lookback or price range and the base period are set
                // afterwards.
                result = new LineBreakFeedDescriptor(instrument, offerSide);
                ((LineBreakFeedDescriptor)result).setLineBreakLookback(lookbackLines);
                ((LineBreakFeedDescriptor)result).setPeriod(basePeriodLineBreak);
                break;
            }
            case 7: {
                PriceRange kagiTurnaroundAmount = PriceRange.valueOf(spnTurnaroundAmounts.getIntValue());
                Period basePeriodKagi = (Period)cmbBasePeriodKagi.getSelectedItem();
                result = new KagiFeedDescriptor(instrument, offerSide);
                ((KagiFeedDescriptor)result).setPriceRange(kagiTurnaroundAmount);
                ((KagiFeedDescriptor)result).setPeriod(basePeriodKagi);
                break;
            }
            case 8: {
                // Ticks are built from the instrument alone.
                result = new TicksFeedDescriptor(instrument);
                break;
            } 
            default:
                break;
        }
        // The offer side is set again on every descriptor except ticks.
        if (index != 8) {
            result.setOfferSide(offerSide);
        }
        // Only a descriptor built from validated controls is stored here.
        lastValidValue = result;
        return result;
    }

    /**
     * Copies a descriptor into the controls, using a fixed default for every property the
     * descriptor leaves null, then refreshes the summary. Which controls are written depends on
     * descriptorType.
     */
    public void setValue(IFeedDescriptor descriptor) {
        // A null descriptor is rejected; getValue's fallback hits this when no value has been
        // stored yet.
        if (descriptor == null) {
            throw new IllegalArgumentException();
        }
        // Stored first, so a later failed validation in getValue restores this descriptor.
        lastValidValue = descriptor;
        changeNotifier.setEnabled(false);

        // The defaults mirror the spinner start values: 1 for counts, pips and reversal, 2 for
        // tick bar size and lookback lines, one minute for the period.
        DataType dataType = descriptor.getDataType() != null ? descriptor.getDataType() : DataType.TIME_PERIOD_AGGREGATION;
        Instrument instrument = descriptor.getInstrument() != null ? descriptor.getInstrument() : Instrument.EURUSD;
        OfferSide offerSide = descriptor.getOfferSide() != null ? descriptor.getOfferSide() : OfferSide.BID;
        Period period = descriptor.getPeriod() != null ? descriptor.getPeriod() : Period.ONE_MIN;
        // Unit and count come from the descriptor's own period, so the custom period card
        // describes the same period as the standard one.
        Unit unit = descriptor.getPeriod() != null ? descriptor.getPeriod().getUnit() : Unit.Minute;
        int unitCount = descriptor.getPeriod() != null ? descriptor.getPeriod().getNumOfUnits() : 1;
        int pipCount = descriptor.getPriceRange() != null ? descriptor.getPriceRange().getPipCount() : 1;
        int reversalAmount = descriptor.getReversalAmount() != null ? descriptor.getReversalAmount().getAmount() : 1;
        int tickBarSize = descriptor.getTickBarSize() != null ? descriptor.getTickBarSize().getSize() : 2;
        int lookbackLines = descriptor.getLineBreakLookback() != null ? descriptor.getLineBreakLookback().getNumOfLines() : 2;
        Filter filter = descriptor.getFilter() != null ? descriptor.getFilter() : Filter.NO_FILTER;
        // The base period is also the descriptor's own period; only the default differs, DAILY
        // instead of ONE_MIN.
        Period basePeriod = descriptor.getPeriod() != null ? descriptor.getPeriod() : Period.DAILY;

        cmbDataType.setSelectedItem(dataType);
        cmbInstrument.setSelectedItem(instrument);

        // The filter is written only for parameter types whose cards can show it.
        if (descriptorType.equals(FeedDescriptor.class) || descriptorType.equals(IFeedDescriptor.class)
                || descriptorType.equals(TimePeriodAggregationFeedDescriptor.class)) {
            cmbFilter.setSelectedItem(filter);
        }

        // The offer side is left alone for ticks-only parameters.
        if (!descriptorType.equals(TicksFeedDescriptor.class)) {
            cmbOfferSide.setSelectedItem(offerSide);
        }

        // For generic descriptor types, the card is picked from the data type and every field is
        // written, so switching cards afterwards shows values taken from this descriptor.
        if (descriptorType.equals(FeedDescriptor.class) || descriptorType.equals(IFeedDescriptor.class)) {
            int index = getDataTypeIndex(dataType, ParameterUtils.isPredefinedPeriod(period));
            // Keeps the custom period card when it is already chosen and the period is predefined:
            // the mapped index is then 0 and the selected index is 1, so nothing changes, and
            // cmbUnit and spnUnitCount below show that period as unit and count.
            if (index != 0 || cmbDataType.getSelectedIndex() != 1) {
                cmbDataType.setSelectedIndex(index);
            }
            // The descriptor's period goes only to the base period combo of its own bar type;
            // every other type, time periods included, puts it into cmbPeriod.
            if (dataType.equals(DataType.PRICE_RANGE_AGGREGATION)) {
                cmbBasePeriodRangeBars.setSelectedItem(basePeriod);
            } else if (dataType.equals(DataType.RENKO)) {
                cmbBasePeriodRenko.setSelectedItem(basePeriod);
            } else if (dataType.equals(DataType.TICK_BAR)) {
                cmbBasePeriodTickBar.setSelectedItem(basePeriod);
            } else if (dataType.equals(DataType.POINT_AND_FIGURE)) {
                cmbBasePeriodPF.setSelectedItem(basePeriod);
            } else if (dataType.equals(DataType.LINE_BREAK)) {
                cmbBasePeriodLineBreak.setSelectedItem(basePeriod);
            } else if (dataType.equals(DataType.KAGI)) {
                cmbBasePeriodKagi.setSelectedItem(basePeriod);
            } else {
                cmbPeriod.setSelectedItem(period);
            }
            // The four pip spinners share one pip count, so a 10 pip range bar descriptor also
            // sets renko, box size and kagi to 10.
            cmbUnit.setSelectedItem(unit);
            spnUnitCount.setValue(unitCount);
            spnRangeBars.setValue(pipCount);
            spnRenko.setValue(pipCount);
            spnTickBarSize.setValue(tickBarSize);
            spnBoxSize.setValue(pipCount);
            spnReversalAmount.setValue(reversalAmount);
            spnLookbackLines.setValue(lookbackLines);
            spnTurnaroundAmounts.setValue(pipCount);
        } else if (descriptorType.equals(TimePeriodAggregationFeedDescriptor.class)) {
            if (ParameterUtils.isPredefinedPeriod(period)) {
                if (cmbDataType.getSelectedIndex() != 1) {
                    cmbDataType.setSelectedIndex(0);
                }
                cmbPeriod.setSelectedItem(period);
            } else {
                cmbDataType.setSelectedIndex(1);
            }
            cmbUnit.setSelectedItem(unit);
            spnUnitCount.setValue(unitCount);
        } else if (descriptorType.equals(RangeBarFeedDescriptor.class)) {
            cmbDataType.setSelectedIndex(2);
            spnRangeBars.setValue(pipCount);
            cmbBasePeriodRangeBars.setSelectedItem(basePeriod);
        } else if (descriptorType.equals(RenkoFeedDescriptor.class)) {
            cmbDataType.setSelectedIndex(3);
            spnRenko.setValue(pipCount);
            cmbBasePeriodRenko.setSelectedItem(basePeriod);
        } else if (descriptorType.equals(TickBarFeedDescriptor.class)) {
            cmbDataType.setSelectedIndex(4);
            spnTickBarSize.setValue(tickBarSize);
            cmbBasePeriodTickBar.setSelectedItem(basePeriod);
        } else if (descriptorType.equals(PointAndFigureFeedDescriptor.class)) {
            cmbDataType.setSelectedIndex(5);
            spnBoxSize.setValue(pipCount);
            spnReversalAmount.setValue(reversalAmount);
            cmbBasePeriodPF.setSelectedItem(basePeriod);
        } else if (descriptorType.equals(LineBreakFeedDescriptor.class)) {
            cmbDataType.setSelectedIndex(6);
            spnLookbackLines.setValue(lookbackLines);
            cmbBasePeriodLineBreak.setSelectedItem(basePeriod);
        } else if (descriptorType.equals(KagiFeedDescriptor.class)) {
            cmbDataType.setSelectedIndex(7);
            spnTurnaroundAmounts.setValue(pipCount);
            cmbBasePeriodKagi.setSelectedItem(basePeriod);
        } else if (descriptorType.equals(TicksFeedDescriptor.class)) {
            cmbDataType.setSelectedIndex(8);
        } 
        // Re-enabled before the summary refresh; events raised while controls were written already
        // ran paramChanged with the notifier off.
        changeNotifier.setEnabled(true);
        txtFeedDescriptor.setText(getStringRepresentation());
    }

    /**
     * Checks only the spinners on the active card. The standard period and ticks cards, and a
     * missing selection, have nothing to check and pass.
     */
    public boolean validateFeedDescriptor() {
        switch (cmbDataType.getSelectedIndex()) {
            case 0:
                return true;
            case 1:
                return spnUnitCount.isValidValue();
            case 2:
                return spnRangeBars.isValidValue();
            case 3:
                return spnRenko.isValidValue();
            case 4:
                return spnTickBarSize.isValidValue();
            case 5:
                // Point and figure needs both the box size and the reversal amount to pass.
                return spnBoxSize.isValidValue() && spnReversalAmount.isValidValue();
            case 6:
                return spnLookbackLines.isValidValue();
            case 7:
                return spnTurnaroundAmounts.isValidValue();
        }
        return true;
    }

    /**
     * Builds the summary from the live controls of the active card, prefixed by the selected
     * instrument. For example, 3 range pips gives the instrument followed by " 3 Pips ", and box
     * size 2 with reversal 3 gives " P&F(2 Pips x 3)". The range, renko, tick bar and box size
     * texts add "s" only above 1.
     */
    public String getStringRepresentation() {
        switch (cmbDataType.getSelectedIndex()) {
            case 0:
                return cmbInstrument.getSelectedItem() + " " + ((Period)cmbPeriod.getSelectedItem()).toString();
            case 1:
                Period customPeriod = Period.createCustomPeriod((Unit)cmbUnit.getSelectedItem(), spnUnitCount.getIntValue());
                return cmbInstrument.getSelectedItem() + " " + customPeriod.toString();
            case 2:
                int pipsRange = spnRangeBars.getIntValue();
                return cmbInstrument.getSelectedItem() + " " + pipsRange + " Pip" + (pipsRange > 1 ? "s " : " ");
            case 3:
                int pipsRenko = spnRenko.getIntValue();
                return cmbInstrument.getSelectedItem() + " Renko " + pipsRenko + " Pip" + (pipsRenko > 1 ? "s" : "");
            case 4:
                int tickBarSize = spnTickBarSize.getIntValue();
                return cmbInstrument.getSelectedItem() + " " + tickBarSize + " Tick" + (tickBarSize > 1 ? "s" : "");
            case 5:
                int size = spnBoxSize.getIntValue();
                int reversal = spnReversalAmount.getIntValue();
                return cmbInstrument.getSelectedItem() + " P&F(" + size + " Pip" + (size > 1 ? "s" : "") + " x " + reversal + ")";
            case 6:
                int lookbackLines = spnLookbackLines.getIntValue();
                return cmbInstrument.getSelectedItem() + " " + lookbackLines + " Line Break";
            case 7:
                int turnaroundAmount = spnTurnaroundAmounts.getIntValue();
                return cmbInstrument.getSelectedItem() + " " + turnaroundAmount + " Pip Kagi";
            case 8:
                return cmbInstrument.getSelectedItem() + " Ticks";
        }
        // Returned when cmbDataType has no selection, so its index is -1.
        return "EURUSD 1 Min";
    }

    /**
     * Time period parameters get a combo cut down to the standard and custom period items, which
     * keep indexes 0 and 1. Single-type parameters keep every item but have the combo disabled,
     * and generic types keep the full, enabled list.
     */
    private void setUpDataTypeComboBox() {
        if (descriptorType.equals(TimePeriodAggregationFeedDescriptor.class)) {
            cmbDataType.removeAllItems();
            cmbDataType.addItem(LocalizationManager.getText("feed.descr.dialog.type.std.period"));
            cmbDataType.addItem(LocalizationManager.getText("feed.descr.dialog.type.cust.period"));
        } else if (!descriptorType.equals(FeedDescriptor.class) && !descriptorType.equals(IFeedDescriptor.class)) {
            cmbDataType.setEnabled(false);
        }
    }

    /**
     * BigDecimal model with null minimum and maximum, so the validators set the only limits; the
     * caller gives the start value and step.
     */
    private CommonNumberSpinner createNumberField(BigDecimal value, BigDecimal stepSize) {

        CommonSpinnerBigDecimalModel numberModel = new CommonSpinnerBigDecimalModel(value, null, null, stepSize);
        CommonNumberSpinner spinner = new CommonNumberSpinner(numberModel);
        spinner.setPreferredSize(PARAMETER_DEFAULT_SIZE);
        spinner.setMinimumSize(PARAMETER_DEFAULT_SIZE);
        return spinner;
    }

    /**
     * Fills a combo with the given items and preselects one; a null selection leaves it empty
     * until setValue.
     */
    private <T> JComboBox<T> createComboBoxField(T selectedValue, T[] allValues) {

        CommonComboBox<T> comboBox = new CommonComboBox<T>(allValues);
        comboBox.setSelectedItem(selectedValue);
        comboBox.setAllSizes(PARAMETER_DEFAULT_SIZE);
        return comboBox;
    }

    /**
     * Maps a data type to its combo index. Time period data splits on whether the period is
     * predefined, 0 for standard and 1 for custom, and any other data type throws
     * IllegalArgumentException.
     */
    private int getDataTypeIndex(DataType dataType, boolean isPredefinedPeriod) {
        switch (dataType) {
            case TIME_PERIOD_AGGREGATION:
                return isPredefinedPeriod ? 0 : 1;
            case PRICE_RANGE_AGGREGATION:
                return 2;
            case RENKO:
                return 3;
            case TICK_BAR:
                return 4;
            case POINT_AND_FIGURE:
                return 5;
            case LINE_BREAK:
                return 6;
            case KAGI:
                return 7;
            case TICKS:
                return 8;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Shows each item as localized text: periods through ChartsLocalizator, units through their
     * compact description with MilliSec shown as the localized TICK text, and offer sides through
     * the text keyed by their name. Any other value renders as an empty string.
     */
    private class CellRenderer extends CommonComboboxCellRenderer<Object> {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            String text = "";
            if (value instanceof Period) {
                Period period = (Period)value;
                text = ChartsLocalizator.getLocalized(period);
            } else if (value instanceof Unit) {
                text = ((Unit)value).getCompactDescription();
                if ("MilliSec".equals(text)) {
                    text = LocalizationManager.getText("TICK");
                }
            } else if (value instanceof OfferSide) {
                OfferSide offerSide = (OfferSide)value;
                text = LocalizationManager.getText(offerSide.toString());
            }
            // Passes the computed text, not the item, so the base renderer only ever sees a
            // String.
            return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        }
    }
}
