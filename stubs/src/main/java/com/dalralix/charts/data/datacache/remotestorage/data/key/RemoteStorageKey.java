// Stand-in for the charts library's remote storage (outside code): the key of a stored file.
package com.dalralix.charts.data.datacache.remotestorage.data.key;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;

public class RemoteStorageKey {
    private Long id;
    private String name;
    private String description;
    private String hash;
    private long created;
    private long lastModified;
    private RemoteFileHeader owner;
    private RemoteStorageKeyType type;
    private RemoteStorageKeyExecutionPlatform executionPlatform;
    private RemoteStorageKeyExecutionPlace executionPlace;
    private RemoteStorageKeyStatus status;
    private String statusComment;
    private Long statusChangeDate;
    private Long from;
    private Long to;
    private Long sessionCount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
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

    public RemoteFileHeader getOwner() {
        return owner;
    }

    public void setOwner(RemoteFileHeader owner) {
        this.owner = owner;
    }

    public RemoteStorageKeyType getType() {
        return type;
    }

    public void setType(RemoteStorageKeyType type) {
        this.type = type;
    }

    public RemoteStorageKeyExecutionPlatform getExecutionPlatform() {
        return executionPlatform;
    }

    public void setExecutionPlatform(RemoteStorageKeyExecutionPlatform executionPlatform) {
        this.executionPlatform = executionPlatform;
    }

    public RemoteStorageKeyExecutionPlace getExecutionPlace() {
        return executionPlace;
    }

    public void setExecutionPlace(RemoteStorageKeyExecutionPlace executionPlace) {
        this.executionPlace = executionPlace;
    }

    public RemoteStorageKeyStatus getStatus() {
        return status;
    }

    public void setStatus(RemoteStorageKeyStatus status) {
        this.status = status;
    }

    public String getStatusComment() {
        return statusComment;
    }

    public void setStatusComment(String statusComment) {
        this.statusComment = statusComment;
    }

    public Long getStatusChangeDate() {
        return statusChangeDate;
    }

    public void setStatusChangeDate(Long statusChangeDate) {
        this.statusChangeDate = statusChangeDate;
    }

    public Long getFrom() {
        return from;
    }

    public void setFrom(Long from) {
        this.from = from;
    }

    public Long getTo() {
        return to;
    }

    public void setTo(Long to) {
        this.to = to;
    }

    public Long getSessionCount() {
        return sessionCount;
    }

    public void setSessionCount(Long sessionCount) {
        this.sessionCount = sessionCount;
    }

}
