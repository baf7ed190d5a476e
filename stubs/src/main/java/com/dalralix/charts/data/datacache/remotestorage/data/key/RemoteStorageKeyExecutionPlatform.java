// Stand-in for the charts library's remote storage (outside code): the platform that runs a stored file.
package com.dalralix.charts.data.datacache.remotestorage.data.key;

public enum RemoteStorageKeyExecutionPlatform {
    DESKTOP(1),
    WEB(2);

    private final long code;

    RemoteStorageKeyExecutionPlatform(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }

    /** The constant with this code, or null for an unknown code. */
    public static RemoteStorageKeyExecutionPlatform fromCode(long code) {
        for (RemoteStorageKeyExecutionPlatform value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
