// Stand-in for the charts library's remote storage (outside code): the kind of a stored file.
package com.dalralix.charts.data.datacache.remotestorage.data.key;

public enum RemoteStorageKeyType {
    STRATEGY(1),
    INDICATOR(2),
    PLUGIN(3);

    private final long code;

    RemoteStorageKeyType(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }

    /** The constant with this code, or null for an unknown code. */
    public static RemoteStorageKeyType fromCode(long code) {
        for (RemoteStorageKeyType value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
