/*
 * Builds the exposure widget's Swing component tree and hands every piece to an
 * ExposureWidgetMediator through its setters. build runs buildToolbar and then buildContent. Each
 * step creates a TransparentPanel, fills it, and passes both the panel and its child controls to
 * the mediator, so the mediator holds every reference it needs later. Both steps read the account
 * statement from GreedContext to get the account currency code, so that statement and its last
 * account state must exist before build is called. The builder has no fields and keeps nothing
 * between calls.
 */
package com.dalralix.dds2.greed.gui.component.exposure;

import com.dalralix.api.ICurrency;
import com.dalralix.api.JFCurrency;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.resizing.ResizingManager;
import com.dalralix.dds2.greed.model.AccountStatement;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;
import com.dalralix.service.IAppearanceThemeManager;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.IBorderCreator;
import com.dalralix.ui.components.breadscrumb.BreadcrumbBar;
import com.dalralix.ui.components.button.CommonToolbarButton;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.piechart.PieChartPanel;
import com.dalralix.ui.components.textfield.QuickSearchTextField;
import com.dalralix.ui.components.togglebutton.CommonToolbarToggleButton;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class ExposureWidgetBuilder {

    public ExposureWidgetBuilder() {
    }

    /**
     * Each call creates an entirely new set of components; no component is reused between calls.
     */
    public void build(ExposureWidgetMediator anExposureWidget) {
        buildToolbar(anExposureWidget);
        buildContent(anExposureWidget);
    }


    /**
     * Controls are laid out left to right in a LINE_AXIS box: search field, breadcrumb bar, back,
     * forward, percentage toggle and balance toggle, separated by struts. The trailing glue takes
     * the spare width, so the row stays packed to the left.
     */
    private void buildToolbar(ExposureWidgetMediator anExposureWidget) {
        TransparentPanel toolbarPanel = new TransparentPanel();
        toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.LINE_AXIS));
        toolbarPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        QuickSearchTextField quickSearchTextField = new QuickSearchTextField();
        // The search field gets one fixed size from a ResizingManager size constant rather than
        // following its content.
        quickSearchTextField.setAllSizes(ResizingManager.ComponentSize.SIZE_100X22.getSize());

        CommonToolbarButton backButton = new CommonToolbarButton();
        backButton.setResizableIcon("toolbar_back.png", true);
        backButton.setToolTipKey("exposure.panel.back.button.tooltip");
        // Back starts disabled and forward starts enabled; this builder never changes either state
        // after this.
        backButton.setEnabled(false);
        backButton.setFocusPainted(true);
        // Taking the button out of focus traversal leaves keyboard focus with the focusable
        // breadcrumb bar and chart, while focus painting stays on.
        backButton.setFocusable(false);
        CommonToolbarButton forwardButton = new CommonToolbarButton();
        forwardButton.setResizableIcon("toolbar_forward.png", true);
        forwardButton.setToolTipKey("exposure.panel.forward.button.tooltip");
        forwardButton.setEnabled(true);
        forwardButton.setFocusPainted(true);
        forwardButton.setFocusable(false);

        ExposureBreadscrumbBarModel breadscrumbBarModel = new ExposureBreadscrumbBarModel();
        // The anonymous subclass fixes the bar's height at 22 pixels times the current zoom ratio,
        // read again on every size query so a zoom change applies at the next layout. Ratio 1.5
        // gives 33, and ratio 1.25 gives 27.5, which the int cast truncates to 27. Preferred and
        // maximum widths come from the superclass. Minimum width is 0, so BoxLayout may shrink the
        // bar completely.
        BreadcrumbBar<ExposureBreadscrumbBarBean> breadcrumbBar = new BreadcrumbBar<ExposureBreadscrumbBarBean>(breadscrumbBarModel) {
            public Dimension getPreferredSize() {
                IAppearanceThemeManager mgr = UICoreServiceProvider.getAppearanceThemeManager();
                float ratio = mgr.getCurrentZoomMode().getRatio();

                return new Dimension(super.getPreferredSize().width, (int) (22 * ratio));
            }

            public Dimension getMaximumSize() {
                IAppearanceThemeManager mgr = UICoreServiceProvider.getAppearanceThemeManager();
                float ratio = mgr.getCurrentZoomMode().getRatio();

                return new Dimension(super.getMaximumSize().width, (int) (22 * ratio));
            }

            public Dimension getMinimumSize() {
                IAppearanceThemeManager mgr = UICoreServiceProvider.getAppearanceThemeManager();
                float ratio = mgr.getCurrentZoomMode().getRatio();

                return new Dimension(0, (int) (22 * ratio));
            }
        };
        // Only the crumb buttons are shown: the icon panel and the root button are hidden.
        breadcrumbBar.setShowIconPanel(false);
        breadcrumbBar.setShowRootButton(false);
        breadcrumbBar.setFocusable(true);
        breadcrumbBar.setRequestFocusEnabled(true);

        CommonToolbarToggleButton percentageButton = new CommonToolbarToggleButton();
        percentageButton.setResizableIcon("percentage.png", true);
        percentageButton.setFocusable(false);
        // init selected state
        percentageButton.setSelected(false);

        // This lookup has no null checks. A missing statement or last account state throws here,
        // before any toolbar component reaches the mediator.
        AccountStatement accountStatement = (AccountStatement)GreedContext.get(GreedContext.ACCOUNT_STATEMENT);
        AccountInfoMessage lastAccountState = accountStatement.getLastAccountState();
        ICurrency actualCurrency = JFCurrency.getInstance(lastAccountState.getCurrency());

        CommonToolbarToggleButton balanceButton = new CommonToolbarToggleButton();
        balanceButton.setResizableIcon("balance.png", true);
        balanceButton.setToolTipKey("exposure.panel.include.balance.param");
        // The tooltip gets the account currency code as its parameter once, at build time.
        balanceButton.setToolTipParams(new Object[] {actualCurrency.getCurrencyCode()});
        balanceButton.setFocusable(false);
        // init selected state
        balanceButton.setSelected(false);

        toolbarPanel.add(Box.createHorizontalStrut(10));
        toolbarPanel.add(quickSearchTextField);
        toolbarPanel.add(Box.createHorizontalStrut(5));
        toolbarPanel.add(breadcrumbBar);
        toolbarPanel.add(Box.createHorizontalStrut(2));
        toolbarPanel.add(backButton);
        toolbarPanel.add(Box.createHorizontalStrut(2));
        toolbarPanel.add(forwardButton);
        toolbarPanel.add(Box.createHorizontalStrut(2));
        toolbarPanel.add(percentageButton);
        toolbarPanel.add(Box.createHorizontalStrut(2));
        toolbarPanel.add(balanceButton);
        toolbarPanel.add(Box.createHorizontalGlue());

        // The panel is passed first and then each control, so the mediator can reach the
        // individual controls as well as the container.
        anExposureWidget.setToolbarPanel(toolbarPanel);

        anExposureWidget.setQuickSearchTextField(quickSearchTextField);
        anExposureWidget.setBackButton(backButton);
        anExposureWidget.setForwardButton(forwardButton);
        anExposureWidget.setBreadcrumbBar(breadcrumbBar);
        anExposureWidget.setExposureBreadscrumbBarModel(breadscrumbBarModel);
        anExposureWidget.setPercentageButton(percentageButton);
        anExposureWidget.setBalanceButton(balanceButton);
    }

    /**
     * The pie chart takes the centre of a BorderLayout and the status bar sits in the south, so
     * the chart receives all the height the bar does not use.
     */
    private void buildContent(ExposureWidgetMediator anExposureWidget) {
        TransparentPanel contentPanel = new TransparentPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        PieChartPanel pieChartPanel = new PieChartPanel();
        // The chart is given a localization key, not literal text, for its empty state.
        pieChartPanel.setNoDataKey("exposure.panel.no.data");
        pieChartPanel.setFocusable(true);
        pieChartPanel.setRequestFocusEnabled(true);

        CommonPanel statusBarPanel = new CommonPanel();
        statusBarPanel.setLayout(new BoxLayout(statusBarPanel, BoxLayout.LINE_AXIS));
        // The border creator draws a single 1-pixel line along the top only, coloured from the
        // UIManager key CommonBorder.lineColor, which separates the status bar from the chart
        // above it.
        statusBarPanel.setCustomBorderCreator(new IBorderCreator() {
            public Border createBorder() {
                return BorderFactory.createMatteBorder(1,0,0,0, UIManager.getColor("CommonBorder.lineColor"));
            }
        });

        // This repeats the toolbar's currency lookup and fails the same way if the statement or
        // its last state is missing.
        AccountStatement accountStatement = (AccountStatement)GreedContext.get(GreedContext.ACCOUNT_STATEMENT);
        AccountInfoMessage lastAccountState = accountStatement.getLastAccountState();
        ICurrency actualCurrency = JFCurrency.getInstance(lastAccountState.getCurrency());

        JLocalizableLabel totalExposureLabel = new JLocalizableLabel("exposure.panel.total.exposure.label.param");
        // The first parameter is the currency code. The amount slot starts as the literal N/A.
        totalExposureLabel.setTextParams(new Object[]{actualCurrency.getCurrencyCode(), "N/A"});
        // The glue before the label pushes it to the right edge, and the 5-pixel strut keeps it
        // off the border.
        statusBarPanel.add(Box.createHorizontalGlue());
        statusBarPanel.add(totalExposureLabel);
        statusBarPanel.add(Box.createHorizontalStrut(5));

        contentPanel.add(pieChartPanel, BorderLayout.CENTER);
        contentPanel.add(statusBarPanel, BorderLayout.SOUTH);

        anExposureWidget.setPieChartPanel(pieChartPanel);
        anExposureWidget.setTotalExposureLabel(totalExposureLabel);
        anExposureWidget.setStatusBarPanel(statusBarPanel);
        anExposureWidget.setContentPanel(contentPanel);
    }
}
