/*
 * Builds disclaimer dialogs on request: getDialog maps a numeric disclaimer type id to one of the
 * factory methods, and each factory fetches its disclaimer from the controller registered with
 * PlatformServiceProvider, using the code from getLanguageCode, then wraps it in a new dialog of
 * its own class. The provider keeps no fields, so each call starts from the current controller and
 * language. The full access dialog is constructed through AWTThreadExecutor.executeAndWait, and
 * the other dialogs are constructed directly on the calling thread. The blue orange dialog gets
 * three language versions in a map rather than one, and the partial fill disclaimer is always
 * fetched with the Russian code.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.gui.component.IDisclaimerDialog;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.util.ExoticInstrumentsPlatformDisclaimer;
import com.dalralix.dds2.greed.util.IDisclaimerDialogProvider;
import com.dalralix.dds2.greed.util.IFullAccessDisclaimerDialog;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;
import com.dalralix.dds2.greed.util.PlatformDisclaimer.LANGUAGE_CODE;
import com.dalralix.dds2.greed.util.PlatformDisclaimerController;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.LocalizationManager.Language;
import com.dalralix.util.AWTThreadExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * The instance has no fields, so its synchronized methods lock only on the instance itself; calls
 * on one provider run one at a time, while a provider made by instance() has its own separate
 * lock.
 */
public class DisclaimerDialogProvider implements IDisclaimerDialogProvider {

	/**
	 * The provider registered with the service provider, or a new one while none is registered;
	 * a new one is not registered, so the first disclaimer update still sets up the checker.
	 */
	public static DisclaimerDialogProvider instance() {
		IDisclaimerDialogProvider registered = PlatformServiceProvider.getInstance().getDisclaimerDialogProvider();
		// A null registration, or a provider of another class, fails the instanceof test, so both
		// cases fall through to a new provider.
		return registered instanceof DisclaimerDialogProvider ? (DisclaimerDialogProvider) registered : new DisclaimerDialogProvider();
	}

	public synchronized EuLiveDisclaimerDialog getEuLiveDisclaimerDialog() {
		final PlatformDisclaimerController disclaimerController = getPlatformDisclaimerController();
		// The language code is read on every call, so a change of UI language applies to the next
		// dialog built.
		final PlatformDisclaimer disclaimer = disclaimerController.getEuLiveDisclaimer(getLanguageCode());
		return new EuLiveDisclaimerDialog(disclaimer);
	}
	
	public synchronized ExoticInstrDisclaimerDialog getExoticInstrDisclaimerDialog() {
		final PlatformDisclaimerController disclaimerController = getPlatformDisclaimerController();
		final ExoticInstrumentsPlatformDisclaimer exoticInstrumentDisclaimer;
						
			// The Dalralix platform gets the main exotic instrument disclaimer; every other
			// platform gets the Wl variant, in the same language.
			if (CommonContext.isDalralixPlatform()) {
				exoticInstrumentDisclaimer = disclaimerController.getExoticInstrumentDisclaimer(getLanguageCode());
			} else {				
				exoticInstrumentDisclaimer = disclaimerController.getExoticInstrumentWlDisclaimer(getLanguageCode());
			}
			return new ExoticInstrDisclaimerDialog(exoticInstrumentDisclaimer);
		
	}

	public synchronized IFullAccessDisclaimerDialog getFullAccessDisclaimerDialog() {
		final PlatformDisclaimerController disclaimerController = getPlatformDisclaimerController();
		final PlatformDisclaimer disclaimer = disclaimerController.getFullAccessDisclaimer(getLanguageCode());
		// The dialog is constructed inside the lambda passed to AWTThreadExecutor.executeAndWait,
		// and the value that call returns is what this method returns.
		return AWTThreadExecutor.executeAndWait(() -> new FullAccessDisclaimerDialog(disclaimer));
	}

	public synchronized PatternWidgetDisclaimerDialog getPatternWidgetDisclaimerDialog() {
		final PlatformDisclaimerController disclaimerController = getPlatformDisclaimerController();
		final PlatformDisclaimer disclaimer = disclaimerController.getPatternWidgetDisclaimer(getLanguageCode());
		return new PatternWidgetDisclaimerDialog(disclaimer);
	}

	public synchronized RemoteStrategyDisclaimerDialog getRemoteStrategyDisclaimerDialog() {
		final PlatformDisclaimerController disclaimerController = getPlatformDisclaimerController();
		final PlatformDisclaimer disclaimer = disclaimerController.getRemoteStrategyDisclaimer(getLanguageCode());
		return new RemoteStrategyDisclaimerDialog(disclaimer);
	}

	public synchronized StrategyDisclaimerDialog getStrategyDisclaimerDialog() {
		final PlatformDisclaimerController disclaimerController = getPlatformDisclaimerController();
		final PlatformDisclaimer disclaimer = disclaimerController.getStrategyDisclaimer(getLanguageCode());
		return new StrategyDisclaimerDialog(disclaimer);
	}

	public synchronized TesterDisclaimerDialog getTesterDisclaimerDialog() {
		final PlatformDisclaimerController disclaimerController = getPlatformDisclaimerController();
		final PlatformDisclaimer disclaimer = disclaimerController.getHistoricalTesterDisclaimer(getLanguageCode());
		return new TesterDisclaimerDialog(disclaimer);
	}

	public synchronized PluginDisclaimerDialog getPluginDisclaimerDialog() {
		final PlatformDisclaimerController disclaimerController = getPlatformDisclaimerController();
		final PlatformDisclaimer disclaimer = disclaimerController.getPluginDisclaimer(getLanguageCode());
		return new PluginDisclaimerDialog(disclaimer);
	}

	public synchronized CryptoDisclaimerDialog getCryptoDisclaimerDialog() {
		final PlatformDisclaimerController disclaimerController = getPlatformDisclaimerController();
		final PlatformDisclaimer disclaimer = disclaimerController.getCryptoDisclaimer(getLanguageCode());
		return new CryptoDisclaimerDialog(disclaimer);
	}

	/**
	 * Ignores the current UI language: the disclaimer is fetched three times, once per code, and
	 * the dialog receives all three versions.
	 */
	public synchronized BlueOrangeDisclaimerDialog getBlueOrangeDisclaimerDialog() {
		final PlatformDisclaimerController disclaimerController = getPlatformDisclaimerController();
		final String defLangCode = PlatformDisclaimer.LANGUAGE_CODE.DEFAULT.getCode();
		final String rusLangCode = PlatformDisclaimer.LANGUAGE_CODE.RUSSIAN.getCode();
		final String latLangCode = PlatformDisclaimer.LANGUAGE_CODE.LATVIAN.getCode();
		final PlatformDisclaimer englishBlueOrangeDisclaimer = disclaimerController.getBlueOrangeDisclaimer(defLangCode);
		final PlatformDisclaimer russianBlueOrangeDisclaimer = disclaimerController.getBlueOrangeDisclaimer(rusLangCode);
		final PlatformDisclaimer latvianBlueOrangeDisclaimer = disclaimerController.getBlueOrangeDisclaimer(latLangCode);

        // Keys are the language codes themselves, so for example the Russian version is stored
        // under LANGUAGE_CODE.RUSSIAN.getCode().
        Map<String, PlatformDisclaimer> platformDisclaimers =  new HashMap<>();
        platformDisclaimers.put(defLangCode, englishBlueOrangeDisclaimer);
        platformDisclaimers.put(rusLangCode, russianBlueOrangeDisclaimer);
        platformDisclaimers.put(latLangCode, latvianBlueOrangeDisclaimer);

		return new BlueOrangeDisclaimerDialog(platformDisclaimers);
	}

	public synchronized NonProfessionalDisclaimerDialog getNonProfessionalDisclaimerDialog() {
		final PlatformDisclaimerController disclaimerController = getPlatformDisclaimerController();
		final PlatformDisclaimer disclaimer = disclaimerController.getNonProfessionalDisclaimer(getLanguageCode());
		return new NonProfessionalDisclaimerDialog(disclaimer);
	}

	
    public synchronized MaximumExposureDisclaimerDialog getMaximumExposureDisclaimerDialog() {
	final PlatformDisclaimerController disclaimerController = getPlatformDisclaimerController();
	final PlatformDisclaimer disclaimer = disclaimerController.getMaximumExposureDisclaimer(getLanguageCode());
	return new MaximumExposureDisclaimerDialog(disclaimer);
}
	
	public synchronized PartialFillDisclaimerDialog getPartialFillDisclaimerDialog(){
	final PlatformDisclaimerController disclaimerController = getPlatformDisclaimerController();
	// Unlike the other factories, this always asks for the Russian code and does not consult
	// getLanguageCode.
	final PlatformDisclaimer disclaimer = disclaimerController.getPartialFillDisclaimer(PlatformDisclaimer.LANGUAGE_CODE.RUSSIAN.getCode());
	return new PartialFillDisclaimerDialog(disclaimer);
    }
	
	public synchronized PrimaryInsiderDisclaimerDialog getPrimaryInsiderDisclaimerDialog(){
	final PlatformDisclaimerController disclaimerController = getPlatformDisclaimerController();
	final PlatformDisclaimer disclaimer = disclaimerController.getPrimaryInsiderDisclaimer(getLanguageCode());
	return new PrimaryInsiderDisclaimerDialog(disclaimer);
    }
	
	/**
	 * Picks the disclaimer language in a fixed precedence. For example, on the Japan WL with a
	 * Russian UI the result is JAPANESE. On the AFT WL with an English UI it is DEFAULT, and with
	 * a Russian UI it is RUSSIAN. On any other platform a Russian UI gives RUSSIAN and every other
	 * UI language gives DEFAULT.
	 */
	public static String getLanguageCode() {
		LANGUAGE_CODE langCode = LANGUAGE_CODE.DEFAULT;
		Language currentLanguage = LocalizationManager.getLanguage();
		// The Japan WL check runs first, so it overrides the UI language, including Russian.
		if (CommonContext.isJapanWL()) {
			langCode = LANGUAGE_CODE.JAPANESE;
		} else if (CommonContext.isAftWL() && currentLanguage == Language.JAPANESE) {
			langCode = LANGUAGE_CODE.JAPANESE;
		} else if (currentLanguage == Language.RUSSIAN) {
			langCode = LANGUAGE_CODE.RUSSIAN;
		}
		// Only the code string leaves this method, and the controller getters take it as their
		// language argument.
		return langCode.getCode();
	}

	private PlatformDisclaimerController getPlatformDisclaimerController() {
		// The controller is looked up on each call rather than kept, so if the registration is
		// replaced, the new controller is used by the next dialog built.
		return PlatformServiceProvider.getInstance().getDisclaimerController();
	}

	@Override
	public IDisclaimerDialog getDialog(long id) {
		IDisclaimerDialog result;

		if (id == 1L) {
			result = getStrategyDisclaimerDialog();
		} else if (id == 2L) {
			result = getRemoteStrategyDisclaimerDialog();
		} else if (id == 3L) {
			result = getTesterDisclaimerDialog();
		} else if (id == 4L) {
			result = getFullAccessDisclaimerDialog();
		} else if (id == 5L || id == 8L) {
			result = getExoticInstrDisclaimerDialog();
		} else if (id == 6L) {
			result = getPatternWidgetDisclaimerDialog();
		} else if (id == 7L) {
			result = getEuLiveDisclaimerDialog();
		} else if (id == 9L) {
			result = getPluginDisclaimerDialog();
		} else if (id == 10L) {
			result = getCryptoDisclaimerDialog();
		} else if (id == 11L) {
			result = getBlueOrangeDisclaimerDialog();
		} else if (id == 12L) {
			result = getNonProfessionalDisclaimerDialog();
		}  else if (id == 13L) {
		    result = getMaximumExposureDisclaimerDialog();
		}
		 else if (id == 15L) {
		    result = getPartialFillDisclaimerDialog();
		} else if (id == 17L) {
		    result = getPrimaryInsiderDisclaimerDialog();
		}
		else {
			// Ids 14 and 16, zero, negatives and anything above 17 have no branch and end here,
			// with the id in the message.
			throw new IllegalArgumentException("Unknown disclaimer type id: " + id);
		}

		return result;
	}
}
