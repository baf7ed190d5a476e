/*
 * Checked exception whose message is the localized text for a key, optionally filled with
 * MessageFormat arguments.
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer;

import com.dalralix.ui.l10n.LocalizationManager;

import java.text.MessageFormat;

public class CommitErrorException extends Exception {

    private static final long serialVersionUID = 6881109110984982524L;

    public CommitErrorException(String messageKey) {
        super(LocalizationManager.getText(messageKey));
    }

    /**
     * Only this form applies MessageFormat, so quotes and braces in the text act as format syntax
     * here.
     */
    public CommitErrorException(String messageKey, Object ... params) {
        super(MessageFormat.format(LocalizationManager.getText(messageKey), params));
    }
}
