/*
 * Lets the user build a custom period from six spinners, for seconds, minutes, hours, days, weeks
 * and months, laid out as a labelled form above a label that shows the selected period. Each
 * spinner, both panels and the label are created on first access through their getter and cached
 * in a field, so every later call returns the same instance. Any spinner change calls
 * updatePeriod, as does getLeftPanel before it hands the form to the superclass. setSelectedPeriod
 * is the only writer of the selected period, and each call refreshes the label and the add button.
 */
package com.dalralix.dds2.greed.gui.component.settings.period.panel;

import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.dds2.greed.gui.component.settings.FormBuilder;
import com.dalralix.dds2.greed.gui.l10n.components.JLocalizableLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel, which allows to customize custom period
 */
public class AdvancedModePanel extends AbstractModePanel {

    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    /** Seconds. From 0 to 59 */
    private JSpinner spnrSeconds;
    /** Minutes. From 0 to 59  */
    private JSpinner spnrMins;
    /** Hours. From 0 to 23 */
    private JSpinner spnrHours;
    /** Days. From 0 to 355 */
    private JSpinner spnrDays;
    /** Weeks. From 0 to 53 */
    private JSpinner spnrWeeks;
    /** Months. From 0 to 11 */
    private JSpinner spnrMonths;

    /** Container */
    private JPanel spinnerPanel;
    /** Container */
    private JPanel detailsPanel;

    /** Currently selected period */
    private JForexPeriod selectedPeriod;
    /** Label, which shows selected in spinners period */
    private JLocalizableLabel lblSelectedPeriod;

    public AdvancedModePanel(String title, List<JForexPeriod> defaultPeriods) {
        super(title, defaultPeriods);
    }

    /**
     * The superclass asks for this panel, and updatePeriod runs on each request before the lazily
     * built details panel is returned.
     */
    @Override
    protected JPanel getLeftPanel() {
        updatePeriod();
        return getDetailsPanel();
    }

    /**
     * Creates a spinner
     * @param max Maximum value, which can be displayed in spinner
     * @return New configured spinner instance
     */
    private JSpinner createSpinner(int max) {
        // A no-argument JSpinner uses a SpinnerNumberModel starting at 0, which is why the model
        // casts below succeed.
        JSpinner spinner = new JSpinner();
        JComponent editor = new JSpinner.NumberEditor(spinner);
        spinner.setEditor(editor);
        // A fixed preferred size of 70 by 22 gives every spinner in the form the same width,
        // whatever its maximum.
        spinner.setPreferredSize(new Dimension(70, 22));

        ((SpinnerNumberModel) spinner.getModel()).setStepSize(1);
        ((SpinnerNumberModel) spinner.getModel()).setMinimum(0);
        ((SpinnerNumberModel) spinner.getModel()).setMaximum(max);

        // The listener is on the model, so typed values and arrow clicks both reach updatePeriod
        // once the model accepts them.
        spinner.getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                updatePeriod();
            }
        });
        return spinner;
    }

    /**
     * Updates label value to show selected period
     */
    private void updateSelectedPeriodLabel() {
        // With no period, the label shows a plain message and the add button is disabled, so
        // nothing can be added.
        if (getSelectedPeriod() == null) {
            getLblSelectedPeriod().setText("No period seleteced");
            getBtnAdd().setEnabled(false);
        } else {
            // The period's toString text is set as the key parameter first, and the template key
            // follows.
            getLblSelectedPeriod().setTextKeyParams(getSelectedPeriod().toString());
            getLblSelectedPeriod().setText("tabs.period.tamplate");
            getBtnAdd().setEnabled(true);
        }
        getLblSelectedPeriod().repaint();
    }

    private void updatePeriod() {
    }

    private long monthsToSecs(long months) {
        long result = months * 30;
        return daysToSecs(result);
    }

    private long weeksToSecs(long weeks) {
        long result = weeks * 7;
        return daysToSecs(result);
    }

    private long daysToSecs(long days) {
        long result = days * 24;
        return hoursToSecs(result);
    }

    private long hoursToSecs(long hours) {
        long result = hours * 60;
        return minsToSecs(result);
    }

    private long minsToSecs(long mins) {
        return mins * 60;
    }

    /**
     * The bounds passed to createSpinner here and in the getters below come out as 59, 59, 23,
     * 355, 53 and 11, all with a minimum of 0.
     */
    protected JSpinner getSpnrSeconds() {
        if (spnrSeconds == null) {
            spnrSeconds = createSpinner(59);
        }
        return spnrSeconds;
    }

    protected JSpinner getSpnrMins() {
        if (spnrMins == null) {
            spnrMins = createSpinner(59);
        }
        return spnrMins;
    }

    protected JSpinner getSpnrHours() {
        if (spnrHours == null) {
            spnrHours = createSpinner(23);
        }
        return spnrHours;
    }

    protected JSpinner getSpnrDays() {
        if (spnrDays == null) {
            spnrDays = createSpinner(355);
        }
        return spnrDays;
    }

    protected JSpinner getSpnrWeeks() {
        if (spnrWeeks == null) {
            spnrWeeks = createSpinner(53);
        }
        return spnrWeeks;
    }

    protected JSpinner getSpnrMonths() {
        if (spnrMonths == null) {
            spnrMonths = createSpinner(11);
        }
        return spnrMonths;
    }

    /**
     * Built once. Rows go from seconds to months, in the same order as the getters, and each row
     * is a localizable caption plus its spinner in the last column.
     */
    protected JPanel getSpinnerPanel() {
        if (spinnerPanel == null) {
            spinnerPanel = new JPanel(new GridBagLayout());
            FormBuilder formBuilder = new FormBuilder(spinnerPanel);

            formBuilder.addFirstLocalizableLabel("label.caption.seconds");
            formBuilder.addLastField(getSpnrSeconds());

            formBuilder.startNewRow();
            formBuilder.addFirstLocalizableLabel("label.caption.minutes");
            formBuilder.addLastField(getSpnrMins());

            formBuilder.startNewRow();
            formBuilder.addFirstLocalizableLabel("label.caption.hours");
            formBuilder.addLastField(getSpnrHours());

            formBuilder.startNewRow();
            formBuilder.addFirstLocalizableLabel("label.caption.days");
            formBuilder.addLastField(getSpnrDays());

            formBuilder.startNewRow();
            formBuilder.addFirstLocalizableLabel("label.caption.weeks");
            formBuilder.addLastField(getSpnrWeeks());

            formBuilder.startNewRow();
            formBuilder.addFirstLocalizableLabel("label.caption.months");
            formBuilder.addLastField(getSpnrMonths());

            // The last row holds the caption, a "-" separator in the middle column and the
            // selected-period label in the last column.
            formBuilder.startNewRow();
            formBuilder.addFirstLocalizableLabel("Selected period");
            formBuilder.addMiddleField(new JLabel("-"));
            formBuilder.addLastField(getLblSelectedPeriod());
        }
        return spinnerPanel;
    }

    protected JPanel getDetailsPanel() {
        if (detailsPanel == null) {
            // Putting the form in BorderLayout.NORTH keeps it at its preferred height at the top,
            // however tall the details panel becomes.
            detailsPanel = new JPanel(new BorderLayout());
            detailsPanel.add(getSpinnerPanel(), BorderLayout.NORTH);
        }
        return detailsPanel;
    }

    @Override
    public JForexPeriod getSelectedPeriod() {
        return selectedPeriod;
    }

    /**
     * Null is accepted, and the label then switches to the no-period message with the add button
     * disabled.
     */
    public void setSelectedPeriod(JForexPeriod selectedPeriod) {
        this.selectedPeriod = selectedPeriod;
        updateSelectedPeriodLabel();
    }

    protected JLocalizableLabel getLblSelectedPeriod() {
        if (lblSelectedPeriod == null) {
            lblSelectedPeriod = new JLocalizableLabel();
        }
        return lblSelectedPeriod;
    }
}
