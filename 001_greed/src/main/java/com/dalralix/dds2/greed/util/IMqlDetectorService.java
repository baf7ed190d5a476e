package com.dalralix.dds2.greed.util;

/**
 * Tells the user once that MQL strategies or indicators are used; the stored flag says whether
 * the warning is still to come.
 */
public interface IMqlDetectorService {

    /** Shows the warning when MQL sources or converted packs are among the workspace's files. */
    void showMqlWarningDialogIfMqlExists();

    void showMqlWarningDialog();

    /** Sets the stored flag and gives its previous value. */
    boolean activateMQLValidation(boolean activate);
}
