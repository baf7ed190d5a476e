// Stand-in for the UI library's localised file chooser: a JFileChooser in the chosen language's locale.
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class JLocalizableFileChooser extends JFileChooser {

    private static final long serialVersionUID = 1L;

    protected JLocalizableFileChooser(String currentDirectoryPath, FileSystemView fileSystemView) {
        super(currentDirectoryPath, fileSystemView);
        setLocale(LocalizationManager.getSelectedLocale());
    }

    /** A chooser opened on the folder (the user's default folder when null). */
    public static JLocalizableFileChooser createFileChooser(String currentDirectoryPath, FileSystemView fileSystemView) {
        return new JLocalizableFileChooser(currentDirectoryPath, fileSystemView);
    }
}
