package com.dalralix.dds2.greed.util;

/**
 * The disclaimer for exotic instruments (type 5 with the platform's own text, type 8 with the
 * white-label text).
 */
public class ExoticInstrumentsPlatformDisclaimer extends PlatformDisclaimer {

    public ExoticInstrumentsPlatformDisclaimer(Long id, Long typeId, String text, String revision, String details, boolean accepted) {
        super(id, typeId, text, revision, details, accepted);
    }
}
