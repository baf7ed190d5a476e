// Stand-in for the charts library's remote storage (outside code): the state of a stored key.
package com.dalralix.charts.data.datacache.remotestorage.data.key;

public enum RemoteStorageKeyStatus {
    ACTIVE(1),
    STOPPED(2),
    EXPIRED(3);

    private final long code;

    RemoteStorageKeyStatus(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }

    /** The constant with this code, or null for an unknown code. */
    public static RemoteStorageKeyStatus fromCode(long code) {
        for (RemoteStorageKeyStatus value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
