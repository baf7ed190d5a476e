// Stand-in for the charts library's remote storage (outside code): one version of a stored file.
package com.dalralix.charts.data.datacache.remotestorage.data;

public class RemoteVersion {
    private Long id;
    private long size;
    private long version;
    private long created;
    private long lastModified;
    private String userVersion;
    private String name;
    private String description;
    private RemoteFileHeader parent;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getUserVersion() {
        return userVersion;
    }

    public void setUserVersion(String userVersion) {
        this.userVersion = userVersion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public RemoteFileHeader getParent() {
        return parent;
    }

    public void setParent(RemoteFileHeader parent) {
        this.parent = parent;
    }

}
