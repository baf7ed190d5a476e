/*
 * Callbacks from an export run: state changes, progress with the current instrument's caption, and
 * per-field validation results tied to an instrument and a row.
 */
package com.dalralix.dds2.greed.export.historicaldata;

import com.dalralix.api.Instrument;

public interface ExportProcessControlListener {

    void stateChanged(ExportProcessControl.State state);

    void progressChanged(int currentProgress, String instrumentCaption);

    void validated(DataField field, boolean validateSuccess,
                   Instrument instrument, int rowIndex,
                   String periodOfferSideFormat);


}
