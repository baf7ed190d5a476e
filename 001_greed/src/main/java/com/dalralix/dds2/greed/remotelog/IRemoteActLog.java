package com.dalralix.dds2.greed.remotelog;

import java.util.List;

/**
 * The activity log: what the user did, sent to the remote log server.
 */
public interface IRemoteActLog {

    void addMessage(String key, List<String> value);

    void add(String message);

    void add(String message, long serverTimestamp);

    void add(String message, long serverTimestamp, String platformType);
}
