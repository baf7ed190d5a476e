/*
 * Pairs a text date editor with a "..." button. Each press builds a new date spinner, seeded with
 * the editor's date, and shows it in an OK/Cancel dialog. OK writes the spinner's value back into
 * the editor. The editor is the only store of the date: getDate reads it, and the spinner is
 * thrown away after each press.
 */
package com.dalralix.dds2.greed.gui.component.datechooser;

import com.dalralix.ui.components.calendar.JTextFieldDateEditor;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * A date editor with a button that opens a date spinner; the chosen date goes into the editor. The spinner shows the
 * editor's pattern, or the year-first one in Japanese.
 */
public class CustomLocalizableDateChooser extends CommonPanel {

    private static final long serialVersionUID = 1L;

    private final JTextFieldDateEditor dateEditor;

    public CustomLocalizableDateChooser(Date date, JTextFieldDateEditor dateEditor, String datePattern, String yearFirstDatePattern) {
        super(new BorderLayout());
        this.dateEditor = dateEditor;
        dateEditor.setDate(date);
        JButton button = new JButton("...");
        button.setMargin(new Insets(0, 2, 0, 2));
        button.addActionListener(e -> {
            // An empty editor starts the spinner at the current time. The model has no lower or
            // upper bound, and its step field is the minute.
            JSpinner spinner = new JSpinner(new SpinnerDateModel(getDate() == null ? new Date() : getDate(), null, null,
                java.util.Calendar.MINUTE));
            boolean japanese = LocalizationManager.getLanguage() == LocalizationManager.Language.JAPANESE;
            JSpinner.DateEditor editor = new JSpinner.DateEditor(spinner, japanese ? yearFirstDatePattern : datePattern);
            // The spinner formats in the editor's time zone, so the fields it shows match those
            // the editor shows for the same instant.
            editor.getFormat().setTimeZone(dateEditor.getTimeZone());
            spinner.setEditor(editor);
            if (JOptionPane.showConfirmDialog(this, spinner, null, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                dateEditor.setDate((Date) spinner.getValue());
            }
        });
        add(dateEditor, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    /** The editor's date. */
    public Date getDate() {
        return dateEditor.getDate();
    }
}
