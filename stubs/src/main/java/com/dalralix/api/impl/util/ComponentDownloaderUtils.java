// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl.util;

/** Fetching strategies and other components from the platform's store. */
public final class ComponentDownloaderUtils {
    /** Which file of a component to fetch. */
    public enum FileType {
        SOURCE, BINARY
    }

    private ComponentDownloaderUtils() {
    }
}
