/*
 * Holds references to the widget's components, which the builder sets through the setters.
 * decorate then wires them, and it must come after the builder has set them all. refresh
 * recomputes the chart from scratch on each call: it reads the filled positions, the account
 * currency and the balance, then builds slices for the level of the path's last step. It runs on
 * the widget's timer, on a path change, on the balance switch and on every edit of the search
 * text. The percentage switch only changes how the chart draws and triggers no refresh.
 */
package com.dalralix.dds2.greed.gui.component.exposure;

import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.model.AccountStatement;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.ui.components.breadscrumb.BreadcrumbBar;
import com.dalralix.ui.components.button.CommonToolbarButton;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.piechart.IPieChartData;
import com.dalralix.ui.components.piechart.PieChartPanel;
import com.dalralix.ui.components.textfield.QuickSearchTextField;
import com.dalralix.ui.components.togglebutton.CommonToolbarToggleButton;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Holds the exposure widget's components and keeps the pie chart in step: all currencies, the
 * instruments of one currency or the positions of one instrument (chosen by clicking a slice, back,
 * forward or the path), filtered by the search text. The percentage switch labels the slices with
 * their shares; the balance switch counts the account balance into the account currency.
 */
public class ExposureWidgetMediator {

    /**
     * Null until the builder calls the matching setter.
     */
    private TransparentPanel toolbarPanel;
    private QuickSearchTextField quickSearchTextField;
    private CommonToolbarButton backButton;
    private CommonToolbarButton forwardButton;
    private BreadcrumbBar<ExposureBreadscrumbBarBean> breadcrumbBar;
    private ExposureBreadscrumbBarModel exposureBreadscrumbBarModel;
    private CommonToolbarToggleButton percentageButton;
    private CommonToolbarToggleButton balanceButton;
    private PieChartPanel pieChartPanel;
    private JLocalizableLabel totalExposureLabel;
    private CommonPanel statusBarPanel;
    private TransparentPanel contentPanel;

    /** Wires the components; called once after the builder has handed them over. */
    public void decorate() {
        // Back and forward only move the path model; its change listener below refreshes the chart
        // and the buttons' enabled state.
        backButton.addActionListener(e -> exposureBreadscrumbBarModel.back());
        forwardButton.addActionListener(e -> exposureBreadscrumbBarModel.forward());
        exposureBreadscrumbBarModel.addChangeListener(e -> refresh());
        percentageButton.addActionListener(e -> pieChartPanel.setShowPercentage(percentageButton.isSelected()));
        balanceButton.addActionListener(e -> refresh());
        // Every insert, removal or attribute change of the search text refreshes, so the filter
        // applies as the user types.
        quickSearchTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                refresh();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                refresh();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                refresh();
            }
        });
        pieChartPanel.setSliceListener(this::open);
        // Fills the chart at once, without waiting for the first timer tick.
        refresh();
    }

    /** Opens the instruments of a currency slice or the positions of an instrument slice. */
    void open(IPieChartData slice) {
        // The slice's ID becomes the new step's name, which refresh reads as the currency or the
        // instrument. At the POSITIONS level a click does nothing.
        ExposureBreadscrumbBarBean current = exposureBreadscrumbBarModel.getCurrent();
        if (current.getLevel() == ExposureBreadscrumbBarBean.Level.CURRENCIES) {
            exposureBreadscrumbBarModel.open(new ExposureBreadscrumbBarBean(ExposureBreadscrumbBarBean.Level.INSTRUMENTS, slice.getID()));
        } else if (current.getLevel() == ExposureBreadscrumbBarBean.Level.INSTRUMENTS) {
            exposureBreadscrumbBarModel.open(new ExposureBreadscrumbBarBean(ExposureBreadscrumbBarBean.Level.POSITIONS, slice.getID()));
        }
    }

    private static String getBaseCurrency() {
        AccountStatement accountStatement = (AccountStatement) GreedContext.get(GreedContext.ACCOUNT_STATEMENT);
        AccountInfoMessage state = accountStatement == null ? null : accountStatement.getLastAccountState();
        // Falls back to USD when there is no account statement, no state yet or no currency in it.
        return state == null || state.getCurrency() == null ? "USD" : state.getCurrency();
    }

    /** Builds the slices of the current step from the positions held now. */
    public void refresh() {
        String base = getBaseCurrency();
        List<OrderGroupMessage> positions = ExposureTableModel.getPositions(OrdersProvider.getInstance().getOrderGroups());
        List<ExposureBreadscrumbBarBean> path = exposureBreadscrumbBarModel.getPath();
        ExposureBreadscrumbBarBean current = path.get(path.size() - 1);
        List<IPieChartData> slices = new ArrayList<IPieChartData>();
        if (current.getLevel() == ExposureBreadscrumbBarBean.Level.CURRENCIES) {
            // A table model is built only to reuse its per-currency summing; it is not shown.
            ExposureTableModel model = new ExposureTableModel();
            model.setOrderGroups(positions, base);
            Map<String, BigDecimal> amounts = new LinkedHashMap<String, BigDecimal>();
            for (ExposureTableModel.ExposureHolder holder : model.getHolders()) {
                amounts.put(holder.getCurrency(), holder.getAmount());
            }
            BigDecimal balance = getBalance();
            // The balance is merged into the account currency's entry. With USD exposure -110,000
            // and a balance of 50,000, the USD amount becomes -60,000. If the account currency
            // held no exposure, it becomes a new entry at the end.
            if (balanceButton.isSelected() && balance != null) {
                amounts.merge(base, balance, BigDecimal::add);
            }
            for (Map.Entry<String, BigDecimal> entry : amounts.entrySet()) {
                // The slice keeps the signed amount, and its size comes from the absolute amount
                // in the account currency, so short exposure is not negative. A currency with no
                // quote gets size zero.
                BigDecimal inBase = ExposureTableModel.toBaseCurrency(entry.getKey(), entry.getValue(), base);
                slices.add(new PieChartCurrenciesData(entry.getKey(), entry.getValue(), abs(inBase)));
            }
        } else if (current.getLevel() == ExposureBreadscrumbBarBean.Level.INSTRUMENTS) {
            // Gives each instrument's share of the chosen currency: a buy of 100,000 EUR/USD at
            // 1.1 gives +100,000 on the EUR step and -110,000 on the USD step.
            String currency = current.getName();
            Map<String, BigDecimal> amounts = new LinkedHashMap<String, BigDecimal>();
            for (OrderGroupMessage position : positions) {
                BigDecimal amount = ExposureTableModel.getExposure(position).get(currency);
                if (amount != null) {
                    // Several positions on the same instrument sum into one slice.
                    amounts.merge(position.getInstrument(), amount, BigDecimal::add);
                }
            }
            for (Map.Entry<String, BigDecimal> entry : amounts.entrySet()) {
                slices.add(new PieChartInstrumentsData(entry.getKey(), entry.getValue(),
                        abs(ExposureTableModel.toBaseCurrency(currency, entry.getValue(), base))));
            }
        } else {
            // At this level the step before is the INSTRUMENTS step, whose name is the currency.
            String currency = path.get(path.size() - 2).getName();
            for (OrderGroupMessage position : positions) {
                BigDecimal amount = ExposureTableModel.getExposure(position).get(currency);
                // Positions are not merged: each one on the chosen instrument gets its own slice,
                // keyed by its order group ID.
                if (position.getInstrument().equals(current.getName()) && amount != null) {
                    slices.add(new PieChartPositionsData(position.getInstrument(), position.getOrderGroupId(), amount,
                            abs(ExposureTableModel.toBaseCurrency(currency, amount, base))));
                }
            }
        }
        // Matching ignores case and surrounding spaces, and an empty search shows every slice.
        String search = quickSearchTextField.getText() == null ? "" : quickSearchTextField.getText().trim().toLowerCase(Locale.ROOT);
        BigDecimal total = BigDecimal.ZERO;
        List<IPieChartData> shown = new ArrayList<IPieChartData>();
        for (IPieChartData slice : slices) {
            if (search.isEmpty() || slice.getName().toLowerCase(Locale.ROOT).contains(search)
                    || slice.getID().toLowerCase(Locale.ROOT).contains(search)) {
                shown.add(slice);
                // Only shown slices add to the total, so the label follows the search filter.
                total = total.add(slice.getValue());
            }
        }
        pieChartPanel.setData(shown);
        // The account currency and the total are passed as text parameters, and localize then
        // applies them to the label text.
        totalExposureLabel.setTextParams(new Object[] {base, total.toPlainString()});
        totalExposureLabel.localize();
        // Updated on every refresh, so the buttons follow the path after each move.
        backButton.setEnabled(exposureBreadscrumbBarModel.canGoBack());
        forwardButton.setEnabled(exposureBreadscrumbBarModel.canGoForward());
    }

    private static BigDecimal getBalance() {
        AccountStatement accountStatement = (AccountStatement) GreedContext.get(GreedContext.ACCOUNT_STATEMENT);
        AccountInfoMessage state = accountStatement == null ? null : accountStatement.getLastAccountState();
        return state == null ? null : state.getBalance();
    }

    private static BigDecimal abs(BigDecimal value) {
        // Null becomes zero, so amounts that cannot be converted give empty slices and a zero part
        // of the total.
        return value == null ? BigDecimal.ZERO : value.abs();
    }

    public TransparentPanel getToolbarPanel() {
        return toolbarPanel;
    }

    public void setToolbarPanel(TransparentPanel toolbarPanel) {
        this.toolbarPanel = toolbarPanel;
    }

    public void setQuickSearchTextField(QuickSearchTextField quickSearchTextField) {
        this.quickSearchTextField = quickSearchTextField;
    }

    public void setBackButton(CommonToolbarButton backButton) {
        this.backButton = backButton;
    }

    public void setForwardButton(CommonToolbarButton forwardButton) {
        this.forwardButton = forwardButton;
    }

    public void setBreadcrumbBar(BreadcrumbBar<ExposureBreadscrumbBarBean> breadcrumbBar) {
        this.breadcrumbBar = breadcrumbBar;
    }

    public void setExposureBreadscrumbBarModel(ExposureBreadscrumbBarModel exposureBreadscrumbBarModel) {
        this.exposureBreadscrumbBarModel = exposureBreadscrumbBarModel;
    }

    public void setPercentageButton(CommonToolbarToggleButton percentageButton) {
        this.percentageButton = percentageButton;
    }

    public void setBalanceButton(CommonToolbarToggleButton balanceButton) {
        this.balanceButton = balanceButton;
    }

    public void setPieChartPanel(PieChartPanel pieChartPanel) {
        this.pieChartPanel = pieChartPanel;
    }

    public void setTotalExposureLabel(JLocalizableLabel totalExposureLabel) {
        this.totalExposureLabel = totalExposureLabel;
    }

    public void setStatusBarPanel(CommonPanel statusBarPanel) {
        this.statusBarPanel = statusBarPanel;
    }

    public TransparentPanel getContentPanel() {
        return contentPanel;
    }

    public void setContentPanel(TransparentPanel contentPanel) {
        this.contentPanel = contentPanel;
    }
}
