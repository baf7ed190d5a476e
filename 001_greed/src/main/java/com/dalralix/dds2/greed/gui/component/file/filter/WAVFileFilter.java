/*
 * Describes WAV audio files to a file chooser with a localized description and a '|'-joined list
 * of extensions. Acceptance is left to the superclass.
 */
package com.dalralix.dds2.greed.gui.component.file.filter;

import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.AbstractFileFilter;

/**
 * File filter for WAV files.
 * 
 */
public class WAVFileFilter extends AbstractFileFilter {

    /**
     * Extension.
     */
    public String getExtension() {
        return "wav|wave";
    }

    @Override
    public String getDescription() {
        return LocalizationManager.getText("wav.files");
    }
}
