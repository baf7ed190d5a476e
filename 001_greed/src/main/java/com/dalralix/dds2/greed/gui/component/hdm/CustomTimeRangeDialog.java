/*
 * Lets the user pick a from/to date range and returns it as a TimeInterval of epoch milliseconds,
 * or null when the range is not confirmed. buildUi calls getDateFrom and getDateTo, which build
 * the two date choosers lazily, so their editors exist before showDialog focuses one. Each editor
 * gets this dialog as its validator and reports edits through validateFromTo. That method colors
 * both borders and sends an enable or disable command through actionPerformed to the OK button. OK
 * sets isOk and disposes the dialog; Cancel or the close box only disposes it.
 */
package com.dalralix.dds2.greed.gui.component.hdm;

import com.dalralix.api.JFTimeZone;
import com.dalralix.charts.data.datacache.wrapper.TimeInterval;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.datechooser.CustomLocalizableDateChooser;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.util.GridBagLayoutHelper;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.calendar.DateUtil;
import com.dalralix.ui.components.calendar.JTextFieldDateEditor;
import com.dalralix.ui.components.dialog.CommonDialog;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableButton;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class CustomTimeRangeDialog extends CommonDialog implements IHDMDateValidator, ActionListener {

    private static final String ACTION_ENABLE_OK_BUTTON = "enable_ok_button";
    private static final String ACTION_DISABLE_OK_BUTTON = "disable_ok_button";

    private static final long serialVersionUID = 6320825761908072076L;

    /**
     * Set only by the OK button's action. showDialog reads it after setVisible returns to choose
     * between an interval and null.
     */
    private boolean isOk = false;
    private DateCmbDescriptorEnum descriptorEnum;
    private CustomLocalizableDateChooser dateFrom;
    private CustomLocalizableDateChooser dateTo;
    private JTextFieldDateEditor dateEditorFrom;
    private JTextFieldDateEditor dateEditorTo;
    /**
     * Range the choosers start from; when it is null, both choosers start at the current time.
     */
    private TimeInterval lastInterval;
    private JLocalizableButton btnOk, btnCancel;
    private final int PREFERRED_HEIGHT = 22;

    public CustomTimeRangeDialog(Frame owner, boolean modal, DateCmbDescriptorEnum descriptorEnum, TimeInterval lastInterval) {
        super(owner, LocalizationManager.getText("hdm.dialog.custom.time.range"));
        this.descriptorEnum = descriptorEnum;
        this.lastInterval = lastInterval;
        setModal(modal);
        setLocationRelativeTo(owner);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);
        setAllSizes(new Dimension(570, 150));

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                requestFocus();
            }
        });

        // Centers the dialog over its owner using the 570x150 size set above, replacing the
        // setLocationRelativeTo placement. For example, an owner at (100, 100) sized 1000x800
        // gives x = 100 + (1000 - 570) / 2 = 315 and y = 100 + (800 - 150) / 2 = 425.
        Point ownerLocation = owner.getLocation();
        int x = (int) ownerLocation.getX() + (owner.getWidth() - getWidth()) / 2;
        int y = (int) ownerLocation.getY() + (owner.getHeight() - getHeight()) / 2;
        setLocation(x, y);
        // Runs after descriptorEnum and lastInterval are stored, because the lazy chooser getters
        // read both.
        buildUi();
    }

    private void buildUi() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // The same constraints object goes to every add. Its anchor stays NORTHWEST for the labels
        // and choosers and changes to CENTER only before the button box.
        gbc.anchor = GridBagConstraints.NORTHWEST;

        GridBagLayoutHelper.add(0, 0, 0.0, 0.0, 1, 1, 18, 15, 5, 0, gbc, this, new JLocalizableLabel(
                "hdm.date.from"));
        GridBagLayoutHelper.add(1, 0, 1.0, 0.0, 1, 1, 0, 15, 5, 0, gbc, this, new JLocalizableLabel(
                "hdm.date.to"));
        // These calls create dateEditorFrom and dateEditorTo, which showDialog and validateFromTo
        // use without null checks.
        GridBagLayoutHelper.add(0, 1, 0.0, 0.0, 1, 1, 18, 0, 15, 25, gbc, this, getDateFrom());
        GridBagLayoutHelper.add(1, 1, 1.0, 0.0, 1, 1, 0, 0, 0, 25, gbc, this, getDateTo());

        Box horBox = Box.createHorizontalBox();
        horBox.add(getBtnOk());
        horBox.add(Box.createHorizontalStrut(4));
        horBox.add(getBtnCancel());

        gbc.anchor = GridBagConstraints.CENTER;
        GridBagLayoutHelper.add(0, 2, 1.0, 0.0, 2, 1, 0, 0, 0, 30, gbc, this, horBox);
    }

    /**
     * Pins the minimum and preferred size to width x height and lets only the maximum width grow,
     * by additionalWidth. For DAYS the choosers get 90 + 25 = 115 pixels, stretching to 120.
     */
    private void setComponentSize(Component comp, int width, int height, int additionalWidth) {
        comp.setMinimumSize(new Dimension(width, height));
        comp.setPreferredSize(new Dimension(width, height));
        comp.setMaximumSize(new Dimension((width + additionalWidth), height));
    }

    /**
     * When the dialog is modal, setVisible blocks until it is disposed, so isOk then tells whether
     * OK was pressed. The interval comes from the choosers' current dates.
     */
    public TimeInterval showDialog() {
        pack();
        dateEditorFrom.requestFocusInWindow();
        setVisible(true);
        toFront();

        if (isOk) {
            return new TimeInterval(getDateFrom().getDate().getTime(), getDateTo().getDate().getTime());
        }

        return null;
    }

    /**
     * Rejects blank input and an untouched mask. With mask "##.##.####" and placeholder '_', the
     * text "__.__.____" is rejected. Otherwise the untrimmed text must parse with dateFormatter
     * and pass DateUtil.checkDate, and any exception yields false.
     */
    @Override
    public boolean isDatePatternCorrect(String inputText, String maskPattern, char placeholder, SimpleDateFormat dateFormatter) {
        String text = inputText.trim();
        String emptyMask = maskPattern.replace('#', placeholder);

        if (text.length() == 0 || text.equals(emptyMask)) {
            return false;
        }

        try {
            DateUtil dateUtil = new DateUtil();
            Date date = dateFormatter.parse(inputText);

            if (!dateUtil.checkDate(date)) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            // text is not a parseable date
        }

        return false;
    }

    /**
     * Receives the value just edited, so the other side may be null. An editor may report before
     * its chooser field is assigned, and such calls return early.
     */
    @Override
    public void validateFromTo(Long from, Long to) {
        if (dateFrom == null || dateTo == null) {
            return;
        }

        // The range is valid only if at least one value arrived and both editors hold a correctly
        // patterned date. The non-short-circuit & runs both checks.
        boolean datesCorrect = (from != null) || (to != null);
        datesCorrect &= dateEditorTo.isDatePatternCorrect() & dateEditorFrom.isDatePatternCorrect();

        if (datesCorrect) {
            // These locals shadow the chooser fields. A null side falls back to that chooser's
            // date: from = 2000 with to = null and the To chooser at 1000 fails the test, while
            // equal times pass.
            long dateFrom = from == null ? getDateFrom().getDate().getTime() : from;
            long dateTo = to == null ? getDateTo().getDate().getTime() : to;
            datesCorrect = dateFrom <= dateTo;
        }

        // Null restores the default border colors. The red key marks both editors even when only
        // one is wrong.
        if (datesCorrect) {
            dateEditorFrom.setLafPropertyBorderFocusedColor(null);
            dateEditorFrom.setLafPropertyBorderLineColor(null);
            dateEditorTo.setLafPropertyBorderFocusedColor(null);
            dateEditorTo.setLafPropertyBorderLineColor(null);
        } else {
            dateEditorFrom.setLafPropertyBorderFocusedColor("CommonButton.redBG");
            dateEditorFrom.setLafPropertyBorderLineColor("CommonButton.redBG");
            dateEditorTo.setLafPropertyBorderFocusedColor("CommonButton.redBG");
            dateEditorTo.setLafPropertyBorderLineColor("CommonButton.redBG");
        }

        dateEditorFrom.setContentValid(datesCorrect);
        dateEditorTo.setContentValid(datesCorrect);

        final boolean correct = datesCorrect;

        actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, correct ? ACTION_ENABLE_OK_BUTTON : ACTION_DISABLE_OK_BUTTON));
    }

    private CustomLocalizableDateChooser getDateFrom() {
        if (dateFrom == null) {
            // Dates are shown in the stored platform time zone, or in GMT when none is stored.
            // TimeZone.getTimeZone also yields GMT for an unknown name.
            ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
            JFTimeZone platformZone = storage.restorePlatformJFTimeZone();
            String zoneName = platformZone == null ? "GMT" : platformZone.getTzJavaName();
            TimeZone zone = TimeZone.getTimeZone(zoneName);
            // This dialog is passed to the editor as its date validator.
            dateEditorFrom = new HDMTextFieldDateEditor(true, descriptorEnum.getDefaultPattern(), null, '_', false, this, true);
            dateEditorFrom.applyNewTheme();
            dateEditorFrom.setTimeZone(zone);
            // Starts at the last interval's start, or now when there is none. The same Date seeds
            // both the editor and the chooser.
            Date date = lastInterval == null ? new Date() : new Date(lastInterval.getStart());
            dateEditorFrom.setDate(date);
            dateFrom = new CustomLocalizableDateChooser(date, dateEditorFrom, descriptorEnum.getDefaultPattern(), descriptorEnum.getJapanesePattern());
            setComponentSize(dateFrom, descriptorEnum.getDimension().width + 25, PREFERRED_HEIGHT, descriptorEnum.getAdditionalWidth());
        }
        return dateFrom;
    }

    private CustomLocalizableDateChooser getDateTo() {
        if (dateTo == null) {
            ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
            JFTimeZone platformZone = storage.restorePlatformJFTimeZone();
            String zoneName = platformZone == null ? "GMT" : platformZone.getTzJavaName();
            TimeZone zone = TimeZone.getTimeZone(zoneName);
            dateEditorTo = new HDMTextFieldDateEditor(true, descriptorEnum.getDefaultPattern(), null, '_', false, this, false);
            dateEditorTo.setTimeZone(zone);
            // Same as the From side, but seeded from the last interval's end.
            Date date = lastInterval == null ? new Date() : new Date(lastInterval.getEnd());
            dateEditorTo.setDate(date);
            dateTo = new CustomLocalizableDateChooser(date, dateEditorTo, descriptorEnum.getDefaultPattern(), descriptorEnum.getJapanesePattern());
            setComponentSize(dateTo, descriptorEnum.getDimension().width + 25, PREFERRED_HEIGHT, descriptorEnum.getAdditionalWidth());
        }
        return dateTo;
    }

    /**
     * The action sets isOk before dispose, so showDialog returns the interval.
     */
    private JButton getBtnOk() {
        if (btnOk == null) {
            btnOk = new CommonButton("button.ok", CommonButton.ButtonType.GREEN);
            btnOk.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    isOk = true;
                    dispose();
                }
            });

            // Also fires the button through doClick on a left click, or on a left release whose
            // point falls within the rectangle given by the button's location and size.
            btnOk.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (SwingUtilities.isLeftMouseButton(e))
                        btnOk.doClick();
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    if (SwingUtilities.isLeftMouseButton(e)) {
                        Point point = e.getPoint();
                        Point buttonPoint = getBtnOk().getLocation();

                        if (point.getX() >= buttonPoint.getX() && point.getX() <= (buttonPoint.getX() + btnOk.getSize().getWidth()) && point.getY() >= buttonPoint.getY()
                                && point.getY() <= (buttonPoint.getY() + btnOk.getSize().getHeight())) {
                            btnOk.doClick();
                        }
                    }
                }
            });

            setComponentSize(btnOk, 75, btnOk.getPreferredSize().height, 10);
        }
        return btnOk;
    }

    private JLocalizableButton getBtnCancel() {
        if (btnCancel == null) {
            // Disposes without setting isOk, so showDialog returns null, just as when the window
            // is closed.
            btnCancel = new CommonButton("button.cancel", CommonButton.ButtonType.RED);
            btnCancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });

            setComponentSize(btnCancel, 85, btnCancel.getPreferredSize().height, 10);
        }
        return btnCancel;
    }

    /**
     * Handles only the two internal OK-button commands and ignores any other command.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        switch (actionCommand) {
        case ACTION_ENABLE_OK_BUTTON:
            enableDisableStartButton(true);
            break;
        case ACTION_DISABLE_OK_BUTTON:
            enableDisableStartButton(false);
            break;
        default:
            break;
        }
    }

    /**
     * Deferred with invokeLater so the button state changes on the event thread after the current
     * event has been handled.
     */
    private void enableDisableStartButton(final boolean enable) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                getBtnOk().setEnabled(enable);
            }
        });
    }

}
