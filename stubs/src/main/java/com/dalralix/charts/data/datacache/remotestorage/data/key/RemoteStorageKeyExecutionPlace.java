// Stand-in for the charts library's remote storage (outside code): where a stored file runs.
package com.dalralix.charts.data.datacache.remotestorage.data.key;

public enum RemoteStorageKeyExecutionPlace {
    LOCAL(1),
    REMOTE(2);

    private final long code;

    RemoteStorageKeyExecutionPlace(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }

    /** The constant with this code, or null for an unknown code. */
    public static RemoteStorageKeyExecutionPlace fromCode(long code) {
        for (RemoteStorageKeyExecutionPlace value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
