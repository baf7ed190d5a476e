/*
 * update stores each server disclaimer under its type id and language code, then spreads that
 * disclaimer's acceptance to every language of its type through acceptDisclaimer. The typed
 * getters look disclaimers up by fixed type ids. A missing entry is created as an empty
 * placeholder and kept, so a later update replaces it with a new object. Types 5 and 8 are always
 * built as ExoticInstrumentsPlatformDisclaimer, which lets their two getters cast the result.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.dds3.transport.msg.dfs.Disclaimer;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the disclaimers of the account by type id and language, and which types the user has
 * accepted. A disclaimer the server has not sent yet comes back with no text, carrying the
 * acceptance known for its type.
 */
public class PlatformDisclaimerController {

    /**
     * Keyed as "typeId/languageCode", for example "5/en".
     */
    private final Map<String, PlatformDisclaimer> disclaimers = new ConcurrentHashMap<>();
    /**
     * One flag per type, shared by all of its languages.
     */
    private final Map<Long, Boolean> acceptedTypes = new ConcurrentHashMap<>();

    public boolean isAccepted(long typeId) {
        // A type never answered counts as not accepted.
        return acceptedTypes.getOrDefault(typeId, Boolean.FALSE);
    }

    /** Records the user's answer for every disclaimer of that type, in every language. */
    public void acceptDisclaimer(Long typeId, boolean accepted) {
        // The flag is stored first, so placeholders created later start with this answer.
        acceptedTypes.put(typeId, accepted);
        for (PlatformDisclaimer disclaimer : disclaimers.values()) {
            if (typeId.equals(disclaimer.getTypeId())) {
                disclaimer.setAccepted(accepted);
            }
        }
    }

    /** Takes the disclaimers the server sent: each text by type and language, and the acceptance of its type. */
    public void update(Collection<Disclaimer> updatedDisclaimers) {
        for (Disclaimer d : updatedDisclaimers) {
            long typeId = d.getTypeId();
            // Types 5 and 8 must get the subclass, because their getters cast whatever is stored
            // under those keys.
            disclaimers.put(typeId + "/" + d.getLanguageCode(), typeId == 5L || typeId == 8L
                    ? new ExoticInstrumentsPlatformDisclaimer(d.getId(), typeId, d.getText(), d.getRevision(), d.getDetails(), d.isAccepted())
                    : new PlatformDisclaimer(d.getId(), typeId, d.getText(), d.getRevision(), d.getDetails(), d.isAccepted()));
            // Within one collection, the last disclaimer of a type decides for all its languages.
            // For example, "5/en" accepted and then "5/ru" not accepted leaves every type 5 entry
            // not accepted.
            acceptDisclaimer(typeId, d.isAccepted());
        }
    }

    public PlatformDisclaimer getStrategyDisclaimer(String languageCode) {
        return get(1L, languageCode);
    }

    public PlatformDisclaimer getRemoteStrategyDisclaimer(String languageCode) {
        return get(2L, languageCode);
    }

    public PlatformDisclaimer getHistoricalTesterDisclaimer(String languageCode) {
        return get(3L, languageCode);
    }

    public PlatformDisclaimer getFullAccessDisclaimer(String languageCode) {
        return get(4L, languageCode);
    }

    public ExoticInstrumentsPlatformDisclaimer getExoticInstrumentDisclaimer(String languageCode) {
        // The cast holds because both update and get create the subclass for type 5.
        return (ExoticInstrumentsPlatformDisclaimer) get(5L, languageCode);
    }

    public ExoticInstrumentsPlatformDisclaimer getExoticInstrumentWlDisclaimer(String languageCode) {
        return (ExoticInstrumentsPlatformDisclaimer) get(8L, languageCode);
    }

    public PlatformDisclaimer getPatternWidgetDisclaimer(String languageCode) {
        return get(6L, languageCode);
    }

    public PlatformDisclaimer getEuLiveDisclaimer(String languageCode) {
        return get(7L, languageCode);
    }

    public PlatformDisclaimer getPluginDisclaimer(String languageCode) {
        return get(9L, languageCode);
    }

    public PlatformDisclaimer getCryptoDisclaimer(String languageCode) {
        return get(10L, languageCode);
    }

    public PlatformDisclaimer getBlueOrangeDisclaimer(String languageCode) {
        return get(11L, languageCode);
    }

    public PlatformDisclaimer getNonProfessionalDisclaimer(String languageCode) {
        return get(12L, languageCode);
    }

    public PlatformDisclaimer getMaximumExposureDisclaimer(String languageCode) {
        return get(13L, languageCode);
    }

    public PlatformDisclaimer getPartialFillDisclaimer(String languageCode) {
        return get(15L, languageCode);
    }

    public PlatformDisclaimer getPrimaryInsiderDisclaimer(String languageCode) {
        return get(17L, languageCode);
    }

    private PlatformDisclaimer get(long typeId, String languageCode) {
        // computeIfAbsent stores the placeholder, so repeated calls return the same object and
        // acceptDisclaimer keeps its flag current. A caller holding a placeholder does not see a
        // text that arrives later, because update stores a new object.
        return disclaimers.computeIfAbsent(typeId + "/" + languageCode, key -> typeId == 5L || typeId == 8L
                ? new ExoticInstrumentsPlatformDisclaimer(null, typeId, null, null, null, isAccepted(typeId))
                : new PlatformDisclaimer(null, typeId, null, null, null, isAccepted(typeId)));
    }
}
