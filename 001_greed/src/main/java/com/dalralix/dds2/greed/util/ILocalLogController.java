package com.dalralix.dds2.greed.util;

/**
 * Knows the folder of the platform's local log files.
 */
public interface ILocalLogController {

    /** The absolute log folder; null when it cannot be found. */
    String getLocalLogDirectory();
}
