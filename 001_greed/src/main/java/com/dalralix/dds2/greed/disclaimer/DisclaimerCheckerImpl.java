package com.dalralix.dds2.greed.disclaimer;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.AvailableInstrumentProvider;
import com.dalralix.api.instrument.IInstrumentGroup;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.util.IDisclaimerDialogProvider;
import com.dalralix.dds2.greed.util.PlatformDisclaimerController;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the disclaimers an instrument needs before it is subscribed: exotic instruments, US
 * CFDs, crypto currencies and, on a reduced-exposure account, instruments with reduced exposure.
 * Each one not yet accepted is shown in turn; the check fails at the first that stays unaccepted.
 */
public class DisclaimerCheckerImpl {

    /** Outcome of a check. */
    public enum Result {
        PASSED, FAILED;

        public boolean failed() {
            return this == FAILED;
        }
    }

    private static final long CRYPTO_DISCLAIMER = 10L;
    private static final long NON_PROFESSIONAL_DISCLAIMER = 12L;
    private static final long MAXIMUM_EXPOSURE_DISCLAIMER = 13L;

    private final PlatformDisclaimerController disclaimerController;
    private final IDisclaimerDialogProvider dialogProvider;

    public DisclaimerCheckerImpl(PlatformDisclaimerController disclaimerController, IDisclaimerDialogProvider dialogProvider) {
        this.disclaimerController = disclaimerController;
        this.dialogProvider = dialogProvider;
    }

    /**
     * @param noDialogs with true an unaccepted disclaimer fails the check at once, without asking
     */
    public Result checkInstrumentDisclaimers(Instrument instrument, boolean noDialogs) {
        for (long typeId : getRequiredDisclaimers(instrument)) {
            if (!disclaimerController.isAccepted(typeId) && (noDialogs || !ask(typeId))) {
                return Result.FAILED;
            }
        }
        return Result.PASSED;
    }

    /** On a reduced-exposure account, asks for the maximum exposure disclaimer until it is accepted once. */
    public Result checkMaxExposureDisclaimer() {
        if (!PlatformServiceProvider.getInstance().isReducedExposure() || disclaimerController.isAccepted(MAXIMUM_EXPOSURE_DISCLAIMER)) {
            return Result.PASSED;
        }
        return ask(MAXIMUM_EXPOSURE_DISCLAIMER) ? Result.PASSED : Result.FAILED;
    }

    private List<Long> getRequiredDisclaimers(Instrument instrument) {
        List<Long> typeIds = new ArrayList<>();
        if (instrument.isExotic()) {
            typeIds.add(CommonContext.isDalralixPlatform() ? 5L : 8L);
        }
        if (AvailableInstrumentProvider.INSTANCE.getUsCfdInstruments().contains(instrument)) {
            typeIds.add(NON_PROFESSIONAL_DISCLAIMER);
        }
        IInstrumentGroup group = instrument.getGroup();
        if (group != null && group.isCrypto()) {
            typeIds.add(CRYPTO_DISCLAIMER);
        }
        if (PlatformServiceProvider.getInstance().isReducedExposure() && instrument.isReducedExp()) {
            typeIds.add(MAXIMUM_EXPOSURE_DISCLAIMER);
        }
        return typeIds;
    }

    /** Shows the modal dialog of the disclaimer; true when it was accepted. */
    private boolean ask(long typeId) {
        dialogProvider.getDialog(typeId).showDialog();
        return disclaimerController.isAccepted(typeId);
    }
}
