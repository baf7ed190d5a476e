/*
 * Checks user-defined price alerts against incoming market states and signals the ones that
 * trigger. It is a lazily created singleton that listens to both the alerts manager and the client
 * form's market updates. `loadAlerts` restores the notification settings and the saved alerts from
 * settings storage, and each later add, edit or delete is written back through the listener
 * callbacks. It watches the market only while alerts exist. On each market state it updates the
 * current bid or ask of matching alerts, fires those whose condition holds, then plays a possibly
 * repeating sound and optionally shows a popup.
 */
package com.dalralix.dds2.greed.gui.component.alerter;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.alerts.Alert;
import com.dalralix.dds2.greed.gui.alerts.AlertNotification;
import com.dalralix.dds2.greed.gui.alerts.AlertStatus;
import com.dalralix.dds2.greed.gui.alerts.AlertsListener;
import com.dalralix.dds2.greed.gui.alerts.AlertsManager;
import com.dalralix.dds2.greed.gui.alerts.Condition;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds2.greed.model.MarketStateWrapperListener;
import com.dalralix.dds2.greed.util.FormattedPriceUtil;
import com.dalralix.dds2.greed.util.SoundUtils;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceAlerter implements AlertsListener, MarketStateWrapperListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(PriceAlerter.class);
    /**
     * File names looked up under `/rc/sounds/` by `getSoundResources`. Files that are not found
     * are skipped.
     */
    private static final String[] ALERT_SOUND_NAMES = new String[] {"Alert.wav", "Buzz.wav", "Complete.wav", "Danger.wav",
        "Hey_you.wav", "Industrial_alarm.wav", "Pager.wav", "Phone_alert.wav", "Service_bell.wav",
        "Sine_thunderbird.wav", "Siren.wav"
    };
    private static final String ALERT_ADDITION_SOUND_NAME = "Price_alert_addition.wav";
    private static PriceAlerter instance = null;
    private final AlertsManager alertsManager;
    private final ClientForm clientForm;
    private final ClientSettingsStorage settingsStorage;
    /**
     * These defaults, the first enum constants and no sound, apply until `loadAlerts` replaces
     * them with stored values.
     */
    private AlertNotification alertEvent = AlertNotification.values()[0];
    private URL alertSound = null;
    private AlertRepeats alertRepeats = AlertRepeats.values()[0];

    private PriceAlerter() {
        alertsManager = AlertsManager.getInstance();
        clientForm = (ClientForm)GreedContext.get("clientGui");
        settingsStorage = (ClientSettingsStorage)GreedContext.get("settingsStorage");
    }

    public static synchronized PriceAlerter getInstance() {
        if (instance == null) {
            instance = new PriceAlerter();
        }
        return instance;
    }

    /**
     * Detaches the instance from its listeners and disposes the alerts manager as well, so a later
     * `getInstance` builds a fresh alerter that needs `loadAlerts` again.
     */
    public static synchronized void dispose() {
        if (instance != null) {
            instance.clear();
            AlertsManager.dispose();
            instance = null;
        }
    }

    private void clear() {
        alertsManager.unregisterAlertsListener(this);
        // Guarded so that removal happens only when this instance is actually registered as a
        // market watcher.
        if (clientForm.isMarketWatcher(this)) {
            clientForm.removeMarketWatcher(this);
        }
    }

    public void loadAlerts() {
        alertEvent = settingsStorage.restoreAlertEvent();
        alertSound = settingsStorage.restoreAlertSound();
        alertRepeats = settingsStorage.restoreAlertRepeats();
        // When no sound was stored, the first sound file that can be found becomes the default. If
        // none is found, the sound stays null.
        if (alertSound == null) {
            List<URL> sounds = getSoundResources();
            if (!sounds.isEmpty()) {
                alertSound = sounds.get(0);
            }
        }
        List<Alert> alerts = settingsStorage.restoreAllAlerts();
        if (!alerts.isEmpty()) {
            alertsManager.addAlerts(alerts);
            // Market updates are requested only when at least one alert was restored. Otherwise
            // watching starts with the first `alertAdded`.
            clientForm.addMarketWatcher(this);
        }
        // Registered after the restored alerts are added, so any notifications sent during the
        // restore do not reach this instance or re-save those alerts.
        alertsManager.registerAlertsListener(this);
    }

    public void alertAdded(Alert alert) {
        SoundUtils.playSound(ALERT_ADDITION_SOUND_NAME);
        settingsStorage.saveAlert(alert);
        if (!clientForm.isMarketWatcher(this)) {
            clientForm.addMarketWatcher(this);
        }
    }

    public void alertEdited(Alert alert) {
        // The changed flag makes repeated edits from market ticks cheap. Storage is written only
        // when the flag is set, and the flag is cleared afterwards so the next unchanged edit
        // skips saving.
        if (alert.isChanged()) {
            settingsStorage.saveAlert(alert);
            alert.setChanged(false);
        }
    }

    public void alertDeleted(Alert alert) {
        // Entries are removed by the string form of the alert's hash code, so that value must
        // match the key the storage used when saving.
        settingsStorage.removeAlert(String.valueOf(alert.hashCode()));
        if (!alertsManager.hasAlerts()) {
            clientForm.removeMarketWatcher(this);
        }
    }

    @Override
    public void onMarketState(CurrencyMarketWrapper market) {
        CurrencyOffer bestBid = market.getBestOffer(OfferSide.BID);
        CurrencyOffer bestAsk = market.getBestOffer(OfferSide.ASK);
        // A missing side of the book is treated as price zero.
        BigDecimal bestBidPrice = bestBid != null? bestBid.getPrice(): BigDecimal.ZERO;
        BigDecimal bestAskPrice = bestAsk != null? bestAsk.getPrice(): BigDecimal.ZERO;
        List<Alert> alerts = alertsManager.getAlerts();
        for (Alert alert : alerts) {
            if (alert.getInstrument().toString().equals(market.getInstrument())) {
                if (!alert.isPriceSet()) {
                    alert.resetPrice();
                }
                // Bid conditions track the best bid, and every other condition tracks the best
                // ask. For example, a `BID_GREATER` alert at 1.2000 with a best bid of 1.2005 gets
                // current price 1.2005 and fires, because 1.2005 > 1.2000.
                if (alert.getCondition() == Condition.BID_LESS || alert.getCondition() == Condition.BID_GREATER) {
                    alert.setCurrentPrice(bestBidPrice);
                } else {
                    alert.setCurrentPrice(bestAskPrice);
                }
                // Only active alerts are tested. Comparisons use doubles and are strict, so a
                // price equal to the alert price does not fire.
                if (alert.getStatus() == AlertStatus.ACTIVE) {
                    if (alert.getCondition() == Condition.BID_LESS && bestBidPrice.doubleValue() < alert.getPrice().doubleValue()) {
                        activateAlert(alert, bestBidPrice);
                    }
                    if (alert.getCondition() == Condition.BID_GREATER && bestBidPrice.doubleValue() > alert.getPrice().doubleValue()) {
                        activateAlert(alert, bestBidPrice);
                    }
                    if (alert.getCondition() == Condition.ASK_LESS && bestAskPrice.doubleValue() < alert.getPrice().doubleValue()) {
                        activateAlert(alert, bestAskPrice);
                    }
                    if (alert.getCondition() == Condition.ASK_GREATER && bestAskPrice.doubleValue() > alert.getPrice().doubleValue()) {
                        activateAlert(alert, bestAskPrice);
                    }
                }
                // Every matching alert is passed back to the manager on each update, triggered or
                // not, so the refreshed current price and any completion propagate.
                alertsManager.editAlert(alert);
            }
        }
    }

    private void activateAlert(Alert alert, BigDecimal price) {
        alert.complete();
        playSound(alert);
        // The sound always plays. The popup is shown only when the notification mode is
        // `SOUND_AND_POPUP`.
        if (alertEvent == AlertNotification.SOUND_AND_POPUP) {
            StringBuilder sb = new StringBuilder();
            sb.append(alert.getInstrument());
            sb.append(" ");
            sb.append(LocalizationManager.getTextWithArguments(alert.getCondition().getLocalizationKey(),
                new Object[] {
                    StringEscapeUtils.escapeHtml4(alert.getCondition().getLocalizationParam())
                }));
            sb.append(" ");
            sb.append(alert.getFormattedPrice());
            showPopup(LocalizationManager.getTextWithArgumentKeys("price.alert.notification",
                new Object[] {
                    sb.toString(), FormattedPriceUtil.getFormattedPrice(price)
                }));
        }
    }

    private void showPopup(String text) {
        CommonOptionPane.showInformationMessage(clientForm, LocalizationManager.getText("price.alert.title"), text, null);
    }

    /**
     * May return fewer entries than `ALERT_SOUND_NAMES`, or an empty list, because each missing
     * resource is logged and left out.
     */
    public List<URL> getSoundResources() {
        List<URL> sounds = new ArrayList<URL>();
        for (String soundName : ALERT_SOUND_NAMES) {
            URL sound = PriceAlerter.class.getResource("/rc/sounds/" + soundName);
            if (sound != null) {
                sounds.add(sound);
            } else {
                LOGGER.warn("Resource /rc/sounds/" + soundName + " not found");
            }
        }
        return sounds;
    }

    /**
     * Plays the alert sound, replaying it after a pause until the configured
     * number of repeats is reached or the alert becomes inactive.
     */
    private void playSound(final Alert alert) {
        final Clip clip = SoundUtils.playSound(alertSound, false);
        // A one-element array lets the anonymous listener keep a mutable play counter shared
        // across its calls.
        final int[] repeats = {
            0
        };
        if (clip != null) {
            clip.addLineListener(new LineListener() {
                @Override
                public void update(LineEvent event) {
                    if (event.getType() == LineEvent.Type.STOP) {
                        repeats[0]++;
                        // Each STOP event counts one finished play. For example, with 3 repeats:
                        // play, stop (1), replay, stop (2), replay, stop (3), close, which gives
                        // three plays. `LOOP` ignores the count and ends only when the alert
                        // becomes inactive.
                        if ((alertRepeats != AlertRepeats.LOOP && repeats[0] >= alertRepeats.getRepeats())
                            || alert.getStatus() == AlertStatus.INACTIVE) {
                            clip.close();
                        } else {
                            try {
                                // The one-second pause runs on the thread that delivers the line
                                // event, and an interruption only shortens it.
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                // ignored
                            }
                            // The clip is rewound because after a stop its position is at the end,
                            // and starting it again would play nothing.
                            clip.setMicrosecondPosition(0L);
                            clip.start();
                        }
                    }
                }
            });
        }
    }

    public AlertNotification getAlertEvent() {
        return alertEvent;
    }

    public void setAlertEvent(AlertNotification alertEvent) {
        // Each setter updates the in-memory value and writes it to settings storage straight away.
        this.alertEvent = alertEvent;
        settingsStorage.saveAlertEvent(alertEvent);
    }

    public URL getAlertSound() {
        return alertSound;
    }

    public void setAlertSound(URL alertSound) {
        this.alertSound = alertSound;
        settingsStorage.saveAlertSound(alertSound);
    }

    public AlertRepeats getAlertRepeats() {
        return alertRepeats;
    }

    public void setAlertRepeats(AlertRepeats alertRepeats) {
        this.alertRepeats = alertRepeats;
        settingsStorage.saveAlertRepeats(alertRepeats);
    }

}
