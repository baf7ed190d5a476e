// Stand-in for the charts library's remote storage (outside code): the header of a stored file.
package com.dalralix.charts.data.datacache.remotestorage.data;

import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;

import java.util.List;

public class RemoteFileHeader {
    private Long id;
    private RemoteStorageKey key;
    private List<RemoteStorageKey> keys;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKey(RemoteStorageKey key) {
        this.key = key;
    }

    public void setKeys(List<RemoteStorageKey> keys) {
        this.keys = keys;
    }

}
