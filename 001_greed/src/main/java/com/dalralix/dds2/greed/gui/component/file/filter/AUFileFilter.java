/*
 * Describes AU audio files to a file chooser with a localized description and a '|'-joined list of
 * extensions. Acceptance is left to the superclass.
 */
package com.dalralix.dds2.greed.gui.component.file.filter;

import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.AbstractFileFilter;

/**
 * File filter for AU files.
 * 
 */
public class AUFileFilter extends AbstractFileFilter {

    /**
     * Extension.
     */
    public String getExtension() {
        return "au|snd";
    }

    @Override
    public String getDescription() {
        return LocalizationManager.getText("au.files");
    }
}
