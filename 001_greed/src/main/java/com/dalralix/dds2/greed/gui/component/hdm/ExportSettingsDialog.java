/*
 * Shows a dialog where the user picks an export format, date pattern, delimiter and target folder
 * for historical data, prefilled from an ExportSettingsResult passed in by the caller. Each
 * control is built lazily by its getter and placed by buildUi. The format combo's listener enables
 * the date and delimiter combos only while CSV is chosen. OK copies the choices into the shared
 * result object and persists them through the settings storage; Cancel just disposes, and Reset
 * restores defaults without saving. The constructor lays out, packs and shows the dialog, so
 * creating an instance is what opens it.
 */
package com.dalralix.dds2.greed.gui.component.hdm;

import com.dalralix.dds2.greed.export.historicaldata.ExportFormat;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.dds2.greed.util.GridBagLayoutHelper;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.combobox.CommonComboBox;
import com.dalralix.ui.components.dialog.CommonDialog;
import com.dalralix.ui.components.table.renderers.CommonListCellRenderer;
import com.dalralix.ui.components.textfield.CommonTextField;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableButton;
import com.dalralix.ui.l10n.components.JLocalizableFileChooser;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * Export settings dialog.
 */
public class ExportSettingsDialog extends CommonDialog {
    private static final long serialVersionUID = -6494162747748236961L;
    // Constants ----------------------------------------------------------------------------------
    private final int PREFERRED_HEIGHT = 22;
    // Variables ----------------------------------------------------------------------------------
    private CommonComboBox<ExportFormat> cmbFormat;
    private CommonComboBox<String> cmbDateFormat;
    private CommonComboBox<String> cmbDelimiter;
    private CommonTextField txtExportTo;

    private JLocalizableButton btnBrowse;
    private JLocalizableButton btnOk;
    private JLocalizableButton btnCancel;
    private JLocalizableButton btnReset;

    /**
     * Caller-owned object that seeds the controls and receives the choices; it is written only
     * when OK is pressed.
     */
    private ExportSettingsResult exportSettingsResult;
    private ClientSettingsStorageImpl settingsStorage;

    /**
     * Start folder for the directory chooser and the fallback path when no directory is set;
     * reset() refreshes it.
     */
    private File defaultExportDir = FileSystemView.getFileSystemView().getDefaultDirectory();

    // Constructors -------------------------------------------------------------------------------

    public ExportSettingsDialog(Frame owner, boolean modal, ExportSettingsResult exportSettingsResult, ClientSettingsStorageImpl settingsStorage) {
        super(owner, LocalizationManager.getText("hdm.dialog.export.settings"));
        this.exportSettingsResult = exportSettingsResult;
        this.settingsStorage = settingsStorage;

        setModal(modal);
        setLocationRelativeTo(owner);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        setAllSizes(new Dimension(710, 190));

        // Centres the dialog on the owner by hand. For example, an owner at x=100 that is 1200 px
        // wide, with a 710 px dialog, gives x = 100 + (1200 - 710) / 2 = 345. This runs before
        // pack(), so it uses the width in effect at this point.
        Point _ol = owner.getLocation();
        int x = (int) _ol.getX() + (owner.getWidth() - this.getWidth()) / 2;
        int y = (int) _ol.getY() + (owner.getHeight() - this.getHeight()) / 2;
        setLocation(x, y);

        buildUi();

        // The text field is prefilled only when the result carries a directory, so an empty one
        // falls back to the system default folder; setExportToDirectory applies the text later
        // rather than immediately.
        if (exportSettingsResult.getExportDirectory() == null) {
            setExportToDirectory(defaultExportDir.getAbsolutePath());
        }

        pack();
        // With modal set, setVisible blocks until OK or Cancel disposes the dialog, so the caller
        // can read the result object once the constructor returns.
        setVisible(true);

        toFront();
        requestFocusInWindow();
    }

    // Private ------------------------------------------------------------------------------------

    private void buildUi() {
        setLayout(new GridBagLayout());
        // One constraints object is shared by every add call, so any field changed on it stays in
        // force until it is set back.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;

        // The first row holds the three captions and the second row holds the matching format,
        // date pattern and delimiter combos, in the same column order.
        GridBagLayoutHelper.add(0, 0, 0, 0, 1, 1, 18, 15, 5, 0, gbc, this, new JLocalizableLabel("hdm.export.format"));
        GridBagLayoutHelper.add(1, 0, 0, 0, 1, 1, 0, 15, 5, 0, gbc, this, new JLocalizableLabel("hdm.date.format"));
        GridBagLayoutHelper.add(2, 0, 1, 0, 1, 1, 0, 15, 5, 0, gbc, this, new JLocalizableLabel("hdm.delimiter"));

        GridBagLayoutHelper.add(0, 1, 0, 0, 1, 1, 18, 0, 5, 0, gbc, this, getCmbFormat());
        GridBagLayoutHelper.add(1, 1, 0, 0, 1, 1, 0, 0, 5, 0, gbc, this, getCmbDateFormat());
        GridBagLayoutHelper.add(2, 1, 1, 0, 1, 1, 0, 0, 5, 0, gbc, this, getCmbDelimiter());

        GridBagLayoutHelper.add(0, 2, 0, 0, 2, 1, 18, 10, 5, 0, gbc, this, new JLocalizableLabel("hdm.export.data.to"));
        // Only the path field stretches horizontally; fill goes back to NONE before the Browse
        // button so the button keeps its own width.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagLayoutHelper.add(0, 3, 0, 0, 3, 1, 18, 0, 5, 25, gbc, this, getTxtExportTo());
        gbc.fill = GridBagConstraints.NONE;
        GridBagLayoutHelper.add(3, 3, 0, 0, 1, 1, 0, 0, 18, 25, gbc, this, getBtnBrowse());

        // OK, Cancel and Reset sit in one horizontal box with 4 px gaps, centred in the last row.
        Box horBox = Box.createHorizontalBox();
        horBox.add(getBtnOk());
        horBox.add(Box.createHorizontalStrut(4));
        horBox.add(getBtnCancel());
        horBox.add(Box.createHorizontalStrut(4));
        horBox.add(getBtnReset());

        gbc.anchor = GridBagConstraints.CENTER;
        GridBagLayoutHelper.add(0, 4, 1, 0, 0, 1, 0, 0, 0, 20, gbc, this, horBox);
    }

    /**
     * Restores the defaults in the controls only; nothing reaches the result or the storage until
     * OK. Index 0 is "yyyy.MM.dd HH:mm:ss" for the date combo and the comma for the delimiter
     * combo. Selecting CSV also passes through the format listener, which re-enables both combos.
     */
    private void reset() {
        // Re-reads the default folder so that the chooser also starts there afterwards.
        defaultExportDir = FileSystemView.getFileSystemView().getDefaultDirectory();
        getTxtExportTo().setText(defaultExportDir.getAbsolutePath());
        getCmbFormat().setSelectedItem(ExportFormat.CSV);
        getCmbDateFormat().setSelectedIndex(0);
        getCmbDelimiter().setSelectedIndex(0);
    }

    private void saveSettings() {
        // Reads the selected items themselves, so the date pattern keeps its original case even
        // though the list shows it uppercased.
        String dateFormat = (String) getCmbDateFormat().getSelectedItem();
        String delimiter = (String) getCmbDelimiter().getSelectedItem();
        String directory = getTxtExportTo().getText();
        ExportFormat format = (ExportFormat) getCmbFormat().getSelectedItem();

        // The result object is updated first for the caller, then each value is persisted; the
        // format is stored by its enum constant name.
        this.exportSettingsResult.setDateFormat(dateFormat);
        this.exportSettingsResult.setDelimiter(delimiter);
        this.exportSettingsResult.setExportDirectory(directory);
        this.exportSettingsResult.setExportFormat(format);

        this.settingsStorage.saveHDMExportDirectory(directory);
        this.settingsStorage.saveHDMExportDateFormat(dateFormat);
        this.settingsStorage.saveHDMExportDelimiter(delimiter);
        this.settingsStorage.saveHDMExportFormat(format.name());
    }

    private void selectDirectory() {
        String title = LocalizationManager.getText("dialog.save.data.folder.chooser.title");
        String buttonText = LocalizationManager.getText("dialog.save.data.folder.chooser.select");

        // UIManager defaults are global, so this cancel caption also applies to file choosers
        // created later elsewhere.
        UIManager.put("FileChooser.cancelButtonText", LocalizationManager.getText("cancel.button.text"));

        JLocalizableFileChooser chooser = JLocalizableFileChooser.createFileChooser(defaultExportDir.getAbsolutePath(), null);

        chooser.setDialogTitle(title);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setApproveButtonText(buttonText);
        // When the typed path exists, the chooser opens in its parent folder with that path
        // preselected; otherwise it stays at the default folder.
        File currentFile = new File(getExportToDirectory());
        if (currentFile.exists()) {
            chooser.setCurrentDirectory(currentFile.getParentFile());
            chooser.setSelectedFile(currentFile);
        }
        int confirm = chooser.showOpenDialog(this);
        if (confirm == JFileChooser.APPROVE_OPTION) {
            File selectedDir = chooser.getSelectedFile();
            // A selection that is not an existing directory is replaced by its parent; for
            // example, choosing /exports/new when it does not exist gives /exports.
            if (!selectedDir.isDirectory() && selectedDir.getParentFile() != null) {
                selectedDir = selectedDir.getParentFile();
                chooser.setSelectedFile(selectedDir);
            }
            setExportToDirectory(selectedDir.getAbsolutePath());
        }
    }

    /**
     * Returns the field text trimmed, which is also the form setExportToDirectory uses to compare
     * paths.
     */
    public String getExportToDirectory() {
        return getTxtExportTo().getText().trim();
    }

    private void setExportToDirectory(final String dir) {
        String oldDir = getExportToDirectory();
        // Skips the update when the trimmed path already matches. Otherwise the text is set on a
        // later event-dispatch pass, so reading the field right after this call still gives the
        // old value.
        if (!ObjectUtils.isEqual(oldDir, dir.trim())) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    getTxtExportTo().setText(dir.trim());
                }
            });
        }
    }

    private void setComponentSize(Component comp, int width, int additionalWidth) {
        setComponentSize(comp, width, additionalWidth, PREFERRED_HEIGHT);
    }

    /**
     * Minimum and preferred size are equal, and only the maximum width may grow, by
     * additionalWidth. For example, the date combo with (190, 10) gets 190x22 as minimum and
     * preferred size and 200x22 as maximum.
     */
    private void setComponentSize(Component comp, int width, int additionalWidth, int hight) {
        comp.setMinimumSize(new Dimension(width, hight));
        comp.setPreferredSize(new Dimension(width, hight));
        comp.setMaximumSize(new Dimension(width + additionalWidth, hight));
    }

    /**
     * Each button is created on the first call only, so buildUi and later calls share the same
     * instance and listener. The width is pinned at 100 px while the height keeps the button's own
     * preferred height.
     */
    private JLocalizableButton getBtnOk() {
        if (btnOk == null) {
            btnOk = new CommonButton("button.ok", CommonButton.ButtonType.GREEN);
            btnOk.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Saving comes before dispose, so the result is filled by the time a modal
                    // constructor returns.
                    saveSettings();
                    dispose();
                }
            });
            setComponentSize(btnOk, 100, 0, btnOk.getPreferredSize().height);
        }
        return btnOk;
    }

    private JLocalizableButton getBtnCancel() {
        if (btnCancel == null) {
            btnCancel = new CommonButton("button.cancel", CommonButton.ButtonType.RED);
            btnCancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
            setComponentSize(btnCancel, 100, 0, btnCancel.getPreferredSize().height);
        }
        return btnCancel;
    }

    private JLocalizableButton getBtnReset() {
        if (btnReset == null) {
            btnReset = new CommonButton("button.reset", CommonButton.ButtonType.BLUE);
            btnReset.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Reset changes the controls but keeps the dialog open.
                    reset();
                }
            });
            setComponentSize(btnReset, 100, 0, btnReset.getPreferredSize().height);
        }
        return btnReset;
    }

    private Component getBtnBrowse() {
        if (btnBrowse == null) {
            btnBrowse = new CommonButton("tester.file.browse", CommonButton.ButtonType.BLUE);
            btnBrowse.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    selectDirectory();
                }
            });
        }
        return btnBrowse;
    }

    private CommonTextField getTxtExportTo() {
        if (txtExportTo == null) {
            txtExportTo = new CommonTextField();
            txtExportTo.setMinimumSize(new Dimension(50, PREFERRED_HEIGHT));
            txtExportTo.setPreferredSize(new Dimension(50, PREFERRED_HEIGHT));

            // Prefills only when the caller supplied a directory; the constructor fills the empty
            // case.
            if (exportSettingsResult.getExportDirectory() != null) {
                txtExportTo.setText(exportSettingsResult.getExportDirectory());
            }
        }
        return txtExportTo;
    }

    private CommonComboBox<String> getCmbDelimiter() {
        if (cmbDelimiter == null) {
            cmbDelimiter = new CommonComboBox<>();
            // Entry order matters: reset() selects index 0, the comma.
            cmbDelimiter.addItem(",");
            cmbDelimiter.addItem(";");

            // A stored delimiter is selected by equality with the list entries.
            if (exportSettingsResult.getDelimiter() != null) {
                cmbDelimiter.setSelectedItem(exportSettingsResult.getDelimiter());
            }

            setComponentSize(cmbDelimiter, 55, 0);
        }
        return cmbDelimiter;
    }

    private CommonComboBox<String> getCmbDateFormat() {
        if (cmbDateFormat == null) {
            // The first pattern is the reset default, and the list order is the order shown to the
            // user.
            String[] dateFormats = new String[]{"yyyy.MM.dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
                    "yyyy/MM/dd HH:mm:ss", "dd.MM.yyyy HH:mm:ss", "dd-MM-yyyy HH:mm:ss",
                    "dd/MM/yyyy HH:mm:ss"};

            cmbDateFormat = new CommonComboBox<>();
            for (String dateFormat : dateFormats) {
                cmbDateFormat.addItem(dateFormat);
            }

            if (exportSettingsResult.getDateFormat() != null) {
                cmbDateFormat.setSelectedItem(exportSettingsResult.getDateFormat());
            }

            // The renderer uppercases only the displayed text. The selected item keeps its
            // original pattern, which matters because case changes the meaning of letters such as
            // MM and mm in these patterns.
            cmbDateFormat.setRenderer(new CommonListCellRenderer<String>() {
                private static final long serialVersionUID = -6561938871672308154L;

                @Override
                public Component getListCellRendererComponent(JList<? extends String> list, String value, int index, boolean isSelected, boolean cellHasFocus) {
                    return super.getListCellRendererComponent(list, value.toUpperCase(), index, isSelected, cellHasFocus);
                }
            });

            setComponentSize(cmbDateFormat, 190, 10);
        }
        return cmbDateFormat;
    }

    private CommonComboBox<ExportFormat> getCmbFormat() {
        if (cmbFormat == null) {
            // Offers every ExportFormat constant.
            cmbFormat = new CommonComboBox<>(ExportFormat.values());
            setComponentSize(cmbFormat, 55, 0);
            // Registered before the initial selection below, so that selection already sets the
            // enabled state of the date and delimiter combos. The check runs later via
            // invokeLater, and the date pattern and delimiter stay editable only for CSV.
            cmbFormat.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            getCmbDateFormat().setEnabled(ExportFormat.CSV.equals(cmbFormat.getSelectedItem()));
                            getCmbDelimiter().setEnabled(ExportFormat.CSV.equals(cmbFormat.getSelectedItem()));
                        }
                    });
                }
            });

            // Without a saved format, the dialog starts on CSV.
            if (exportSettingsResult.getExportFormat() != null) {
                cmbFormat.setSelectedItem(exportSettingsResult.getExportFormat());
            } else {
                cmbFormat.setSelectedItem(ExportFormat.CSV);
            }
        }

        return cmbFormat;
    }

}
