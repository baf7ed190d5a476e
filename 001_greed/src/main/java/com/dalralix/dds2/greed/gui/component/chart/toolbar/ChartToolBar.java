/*
 * Builds a chart toolbar of three combo boxes and one button per ButtonType, all sending their
 * action events through a single forwarding listener. The forwarder drops events while the
 * applying flag is set, which applyChartBean and InstrumentsComboBox.fill raise while they rebuild
 * models and selections, so changes made from code are not sent on as user picks. After dispose
 * clears the listener, the forwarder passes nothing on. ButtonPanelActionListener compares
 * commands with the three string constants and with ButtonType names, each name being given to its
 * button as the first constructor argument.
 */
package com.dalralix.dds2.greed.gui.component.chart.toolbar;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.utils.ChartsLocalizator;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.chart.buttons.ButtonPanelActionListener;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.ui.components.combobox.CommonComboBox;
import com.dalralix.ui.components.toolbar.WidgetResizableToolbar;
import com.dalralix.ui.components.toolbar.WidgetResizableToolbarButton;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * The toolbar of a chart: its instrument, period and side, and the cursor, vertical shift, autoshift and instant
 * order buttons. What the user picks goes to the ButtonPanelActionListener; applyChartBean shows a bean's choices
 * without telling it.
 */
public class ChartToolBar extends WidgetResizableToolbar {

    private static final long serialVersionUID = 1L;

    /**
     * Action commands of the three combo boxes, which ButtonPanelActionListener compares to route
     * an event.
     */
    public static final String INSTRUMENT = "instrument";
    public static final String PERIOD = "period";
    public static final String OFFER_SIDE = "offerSide";

    /**
     * One toolbar button each, built in declaration order with the text key and icon name given
     * here.
     */
    public enum ButtonType {
        CURSOR("chart.toolbar.cursor", "toolbar_cursor.png"),
        VERTICAL_SHIFT("chart.toolbar.vertical.shift", "toolbar_vertical_shift.png"),
        AUTOSHIFT("chart.toolbar.autoshift", "toolbar_autoshift.png"),
        INSTANT_ORDER("chart.toolbar.instant.order", "toolbar_instant_order.png");

        private final String textKey;
        private final String iconName;

        ButtonType(String textKey, String iconName) {
            this.textKey = textKey;
            this.iconName = iconName;
        }
    }

    /** The instruments a chart can show: the subscribed ones and its own. */
    public class InstrumentsComboBox extends CommonComboBox<Instrument> {

        private static final long serialVersionUID = 1L;

        public void updateInstruments() {
            fill((Instrument) getSelectedItem());
        }

        /** Refills the instruments, with the given one selected. */
        void fill(Instrument selected) {
            // A TreeSet sorts the instruments in their natural order and drops duplicates, so a
            // selected instrument that is already subscribed is listed once.
            Set<Instrument> instruments = new TreeSet<>(FeedDataProvider.getDefaultInstance().getInstrumentManager().getSubscribedInstruments());
            if (selected != null) {
                instruments.add(selected);
            }
            // The previous value is restored rather than cleared, so a fill called inside
            // applyChartBean keeps suppression on until that method ends; setModel and
            // setSelectedItem can fire action events that must not reach the chart.
            boolean wasApplying = applying;
            applying = true;
            setModel(new DefaultComboBoxModel<>(instruments.toArray(new Instrument[0])));
            setSelectedItem(selected);
            applying = wasApplying;
        }
    }

    private final ChartBean chartBean;
    private final InstrumentsComboBox instrumentsComboBox = new InstrumentsComboBox();
    private final CommonComboBox<JForexPeriod> periodComboBox = new CommonComboBox<>();
    private final CommonComboBox<OfferSide> offerSideComboBox = new CommonComboBox<>(OfferSide.values());
    private final Map<ButtonType, WidgetResizableToolbarButton> buttons = new EnumMap<>(ButtonType.class);
    /**
     * Not final so dispose can drop it; the forwarder reads it on each event.
     */
    private ActionListener listener;
    /**
     * True while models and selections are being set from code; the forwarder ignores events
     * during that time.
     */
    private boolean applying;

    public ChartToolBar(ChartBean chartBean, ButtonPanelActionListener buttonPanelActionListener) {
        this.chartBean = chartBean;
        this.listener = buttonPanelActionListener;
        ActionListener forward = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!applying && listener != null) {
                    listener.actionPerformed(e);
                }
            }
        };
        instrumentsComboBox.setActionCommand(INSTRUMENT);
        periodComboBox.setActionCommand(PERIOD);
        offerSideComboBox.setActionCommand(OFFER_SIDE);
        // Periods show in their short localized form; a null value renders as an empty string and
        // is never passed to the localizer.
        periodComboBox.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, value == null ? "" : ChartsLocalizator.localizeShort((JForexPeriod) value),
                    index, isSelected, cellHasFocus);
            }
        });
        instrumentsComboBox.addActionListener(forward);
        periodComboBox.addActionListener(forward);
        offerSideComboBox.addActionListener(forward);
        add(instrumentsComboBox);
        add(periodComboBox);
        add(offerSideComboBox);
        for (ButtonType type : ButtonType.values()) {
            WidgetResizableToolbarButton button = new WidgetResizableToolbarButton(type.name(), type.textKey, type.iconName, true);
            // The listener goes on the inner button of the toolbar wrapper.
            button.getButton().addActionListener(forward);
            buttons.put(type, button);
            add(button);
        }
        // Fills the combos from the bean at once; since applying is on during this, the first fill
        // reaches no listener.
        applyChartBean(chartBean);
    }

    public InstrumentsComboBox getInstrumentsComboBox() {
        return instrumentsComboBox;
    }

    public WidgetResizableToolbarButton getButton(ButtonType type) {
        return buttons.get(type);
    }

    /** The bean of the toolbar's chart. */
    public ChartBean getChartBean() {
        return chartBean;
    }

    /** Shows the instrument, period and side of the bean; the chart periods offered are the stored ones and the bean's. */
    public void applyChartBean(ChartBean chartBean) {
        // Cleared in finally, so an exception while reading settings or the bean cannot leave the
        // toolbar ignoring user input; it is set to false, not restored, so any applying section
        // already open around this call ends with it.
        applying = true;
        try {
            Instrument[] instruments = chartBean.getInstruments();
            // Only the bean's first instrument is shown; with none, fill gets null and lists just
            // the subscribed instruments.
            instrumentsComboBox.fill(instruments == null || instruments.length == 0 ? null : instruments[0]);
            // The stored period list gets the bean's period appended when missing: stored [1 min,
            // 1 hour] with a bean at 4 hours gives a combo of [1 min, 1 hour, 4 hours], with 4
            // hours selected.
            List<JForexPeriod> periods = ((ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE)).restoreChartPeriods();
            if (chartBean.getJForexPeriod() != null && !periods.contains(chartBean.getJForexPeriod())) {
                periods.add(chartBean.getJForexPeriod());
            }
            periodComboBox.setModel(new DefaultComboBoxModel<>(periods.toArray(new JForexPeriod[0])));
            periodComboBox.setSelectedItem(chartBean.getJForexPeriod());
            offerSideComboBox.setSelectedItem(chartBean.getOfferSide());
        } finally {
            applying = false;
        }
    }

    /** Stops telling the listener. */
    public void dispose() {
        listener = null;
    }
}
