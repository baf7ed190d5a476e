/*
 * Copies remote storage records (versions, file headers and storage keys) to and from
 * java.util.prefs Preferences nodes as flat key/value pairs, using the string constants below as
 * keys. Nullable Long fields are written as LONG_NULL and turned back into null on load, while
 * description and status comment are written only when non-null, so a missing key reads back as
 * null. A version's parent header lives in a child node named PARENT, so saving or loading a
 * version calls the header methods with that child node. Every load builds new objects from the
 * node's current values.
 */
package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyExecutionPlace;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyExecutionPlatform;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyStatus;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyType;

import java.util.Collections;
import java.util.prefs.Preferences;

/**
 * Stores and restores remote storage objects in {@link Preferences} nodes.
 */
public class JStorePreferencesHelper {

    /** Null representation for {@link Long} */
    public final static long LONG_NULL = Long.MIN_VALUE;

    /**
     * Keys shared by each save/load pair; renaming one means values stored under the old name are
     * no longer found and the load methods fall back to their defaults.
     */
    public final static String ID = "id";
    public final static String OWNER_ID = "ownerId";
    public final static String SIZE = "size";
    public final static String VERSION = "version";
    public final static String USER_VERSION = "userVersion";
    public final static String TITLE = "title";
    public final static String NAME = "name";
    public final static String DESCRIPTION = "description";
    public final static String HASH_KEY = "hashKey";
    public final static String CREATED = "created";
    public final static String LAST_MODIFIED = "lastModified";
    public final static String TYPE_CODE = "typeCode";
    public final static String EXECUTION_PLATFORM_CODE = "executionPlatformCode";
    public final static String EXECUTION_PLACE_CODE = "executionPlaceCode";
    public final static String STATUS_CODE = "statusCode";
    public final static String STATUS_COMMENT = "statusComment";
    public final static String STATUS_CHANGE_DATE = "statusChangeDate";
    public final static String FROM = "from";
    public final static String TO = "to";
    public final static String SESSION_COUNT = "sessionCount";
    public final static String PARENT = "parent";

    /**
     * Save {@link RemoteVersion} properties in passed {@code node} of {@link Preferences}.
     * Skip all nested collections such as children.
     * @param remoteVersion
     * @param node
     */
    public static void saveRemoteVersion(RemoteVersion remoteVersion, Preferences node){
        // A real id equal to Long.MIN_VALUE would read back as null, because that value doubles as
        // the null marker.
        node.putLong(ID, null == remoteVersion.getId() ? LONG_NULL : remoteVersion.getId());
        // These are primitive longs, so they are stored as-is with no null handling.
        node.putLong(SIZE, remoteVersion.getSize());
        node.putLong(VERSION, remoteVersion.getVersion());
        node.putLong(CREATED, remoteVersion.getCreated());
        node.putLong(LAST_MODIFIED, remoteVersion.getLastModified());

        node.put(USER_VERSION, remoteVersion.getUserVersion());
        node.put(NAME, remoteVersion.getName());

        // When the description is null nothing is written, so any value already stored under
        // DESCRIPTION in this node stays and is what loadRemoteVersion returns.
        if(null != remoteVersion.getDescription())
            node.put(DESCRIPTION, remoteVersion.getDescription());

        // node(PARENT) creates the child node if it is absent; only the parent's id goes into it.
        saveRemoteFileHeader(remoteVersion.getParent(), node.node(PARENT));
    }

    /**
     * Load {@link RemoteVersion} properties from passed {@code node} of {@link Preferences}.
     * Skip all nested collection such as children.
     * @param node
     * @return new {@link RemoteVersion} object
     */
    public static RemoteVersion loadRemoteVersion(Preferences node){
        RemoteVersion remoteVersion = new RemoteVersion();

        // An absent id loads as LONG_NULL and becomes null below; absent size, version and
        // timestamps load as 0.
        long id = node.getLong(ID, LONG_NULL);
        long size = node.getLong(SIZE, 0L);
        long version = node.getLong(VERSION, 0L);
        long created = node.getLong(CREATED, 0L);
        long lastModified = node.getLong(LAST_MODIFIED, 0L);

        String userVersion = node.get(USER_VERSION, null);
        String name = node.get(NAME, null);
        String description = node.get(DESCRIPTION, null);

        remoteVersion.setId(id == LONG_NULL ? null : id);
        remoteVersion.setSize(size);
        remoteVersion.setVersion(version);
        remoteVersion.setCreated(created);
        remoteVersion.setLastModified(lastModified);
        remoteVersion.setUserVersion(userVersion);
        remoteVersion.setName(name);
        remoteVersion.setDescription(description);

        // Because node(PARENT) creates a missing child, a version saved without a parent still
        // gets a header object here, with a null id, rather than a null parent.
        RemoteFileHeader remoteFile = loadRemoteFileHeader(node.node(PARENT));
        remoteVersion.setParent(remoteFile);

        return remoteVersion;
    }

    /**
     * Save {@link RemoteFileHeader} properties in passed {@code node} of {@link Preferences}.
     * Skip all nested collections such as children.
     * @param remoteFile
     * @param node
     */
    public static void saveRemoteFileHeader(RemoteFileHeader remoteFile, Preferences node){
        // Only the id is persisted; every other header field is left at its default after loading.
        node.putLong(ID, null == remoteFile.getId() ? LONG_NULL : remoteFile.getId());
    }

    /**
     * Load {@link RemoteFileHeader} properties from passed {@code node} of {@link Preferences}.
     * Skip all nested collection such as children.
     * @param node
     * @return new {@link RemoteFileHeader} object
     */
    public static RemoteFileHeader loadRemoteFileHeader(Preferences node){
        RemoteFileHeader remoteFile = new RemoteFileHeader();

        // For example, a stored 42 gives id 42, while an absent key or a stored Long.MIN_VALUE
        // gives a null id.
        long id = node.getLong(ID, LONG_NULL);
        remoteFile.setId(id == LONG_NULL ? null : id);

        return remoteFile;
    }

    /**
     * Save {@link RemoteStorageKey} properties in passed {@code node} of {@link Preferences}.
     * Skip all nested collections such as children.
     * @param remoteKey
     * @param node
     */
    public static void saveRemoteKey(RemoteStorageKey remoteKey, Preferences node){
        node.putLong(ID, null == remoteKey.getId() ? LONG_NULL : remoteKey.getId());
        node.put(NAME, remoteKey.getName());

        if(null != remoteKey.getDescription())
            node.put(DESCRIPTION, remoteKey.getDescription());

        node.put(HASH_KEY, remoteKey.getHash());
        node.putLong(CREATED, remoteKey.getCreated());
        node.putLong(LAST_MODIFIED, remoteKey.getLastModified());
        // The owner is stored only by its id, and the type, platform and place are stored by their
        // numeric codes; loadRemoteKey rebuilds each of them from these values.
        node.putLong(OWNER_ID, remoteKey.getOwner().getId());
        node.putLong(TYPE_CODE, remoteKey.getType().getCode());
        node.putLong(EXECUTION_PLATFORM_CODE, remoteKey.getExecutionPlatform().getCode());
        node.putLong(EXECUTION_PLACE_CODE, remoteKey.getExecutionPlace().getCode());
        // Status is optional: a null status is stored as LONG_NULL, and that value is what
        // fromCode receives on load.
        node.putLong(STATUS_CODE, null == remoteKey.getStatus() ? LONG_NULL : remoteKey.getStatus().getCode());

        if(null != remoteKey.getStatusComment())
            node.put(STATUS_COMMENT, remoteKey.getStatusComment());

        // The same sentinel marks a null status change date, range bound or session count.
        node.putLong(STATUS_CHANGE_DATE, null == remoteKey.getStatusChangeDate() ? LONG_NULL : remoteKey.getStatusChangeDate());
        node.putLong(FROM, null == remoteKey.getFrom() ? LONG_NULL : remoteKey.getFrom());
        node.putLong(TO, null == remoteKey.getTo() ? LONG_NULL : remoteKey.getTo());
        node.putLong(SESSION_COUNT, null == remoteKey.getSessionCount() ? LONG_NULL : remoteKey.getSessionCount());
    }

    /**
     * Load {@link RemoteStorageKey} properties from passed {@code node} of {@link Preferences}.
     * Skip all nested collection such as children.
     * @param node
     * @return new {@link RemoteStorageKey} object
     */
    public static RemoteStorageKey loadRemoteKey(Preferences node){
        RemoteStorageKey remoteKey = new RemoteStorageKey();

        long id = node.getLong(ID, LONG_NULL);
        String name = node.get(NAME, null);
        String description = node.get(DESCRIPTION, null);
        String hashKey = node.get(HASH_KEY, null);
        // Unlike loadRemoteVersion, absent timestamps default to LONG_NULL and are passed to the
        // setters unchanged, so a missing created or lastModified loads as Long.MIN_VALUE rather
        // than null or 0.
        long created = node.getLong(CREATED, LONG_NULL);
        long lastModified = node.getLong(LAST_MODIFIED, LONG_NULL);
        // The owner id is not mapped back to null either; a missing OWNER_ID becomes a header id
        // of Long.MIN_VALUE.
        long ownerId = node.getLong(OWNER_ID, LONG_NULL);
        long typeCode = node.getLong(TYPE_CODE, LONG_NULL);
        long executionPlatformCode = node.getLong(EXECUTION_PLATFORM_CODE, LONG_NULL);
        long executionPlaceCode = node.getLong(EXECUTION_PLACE_CODE, LONG_NULL);
        long statusCode = node.getLong(STATUS_CODE, LONG_NULL);
        String statusComment = node.get(STATUS_COMMENT, null);
        long statusChangeDate = node.getLong(STATUS_CHANGE_DATE, LONG_NULL);
        long from = node.getLong(FROM, LONG_NULL);
        long to = node.getLong(TO, LONG_NULL);
        long sessionCount = node.getLong(SESSION_COUNT, LONG_NULL);

        remoteKey.setId(id == LONG_NULL ? null : id);
        remoteKey.setName(name);
        remoteKey.setDescription(description);
        remoteKey.setHash(hashKey);
        remoteKey.setCreated(created);
        remoteKey.setLastModified(lastModified);
        // Codes go back through each type's fromCode; what an unknown code or LONG_NULL maps to
        // depends on that method.
        remoteKey.setType(RemoteStorageKeyType.fromCode(typeCode));
        remoteKey.setExecutionPlatform(RemoteStorageKeyExecutionPlatform.fromCode(executionPlatformCode));
        remoteKey.setExecutionPlace(RemoteStorageKeyExecutionPlace.fromCode(executionPlaceCode));
        remoteKey.setStatus(RemoteStorageKeyStatus.fromCode(statusCode));
        remoteKey.setStatusComment(statusComment);
        remoteKey.setStatusChangeDate(statusChangeDate == LONG_NULL ? null : statusChangeDate);
        remoteKey.setFrom(from == LONG_NULL ? null : from);
        remoteKey.setTo(to == LONG_NULL ? null : to);
        remoteKey.setSessionCount(sessionCount == LONG_NULL ? null : sessionCount);

        // The owner is rebuilt as a new header holding only the stored id and linked back to this
        // key, both as its key and as the single element of its keys list.
        // Collections.singletonList is immutable, so code that later adds keys to that list will
        // get an exception.
        RemoteFileHeader remoteFile = new RemoteFileHeader();
        remoteFile.setId(ownerId);
        remoteKey.setOwner(remoteFile);
        remoteFile.setKey(remoteKey);
        remoteFile.setKeys(Collections.singletonList(remoteKey));

        return remoteKey;
    }
}
