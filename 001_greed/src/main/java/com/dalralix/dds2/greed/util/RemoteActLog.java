/*
 * Forwards every activity-log call to up to two delegates, an OldRemoteActLog and a
 * NewRemoteActLog. Each is created in the constructor only for a service URL that passes
 * RemoteLog.isServiceUrlValid. The stored URL fields act as switches: a method calls a delegate
 * only when its URL was kept, so a rejected URL disables that target after one error log. The
 * constructor also initializes the shared RemoteLog once, passing null for any rejected URL.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.impl.connect.PingResult;
import com.dalralix.dds2.greed.remotelog.AlsMessageBean;
import com.dalralix.dds2.greed.remotelog.IRemoteActLog;
import com.dalralix.dds2.greed.remotelog.RemoteLog;
import com.dalralix.dds2.greed.remotelog.RemoteLogMessageType;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.types.OrderDirection;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteActLog implements IRemoteActLog {
    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteActLog.class);
    /**
     * A delegate is non-null exactly when its matching URL field is non-null. The constructor sets
     * both together, and nothing changes them afterward.
     */
    private IRemoteActLog oldRemoteActLog = null;
    private IRemoteActLog newRemoteActLog = null;
    private String oldServiceUrl = null;
    private String newServiceUrl = null;
    
    /**
     * RATE is passed unchanged to each delegate that is created.
     */
    public RemoteActLog(int RATE, String oldServiceUrl, String newServiceUrl) {
        if(RemoteLog.isServiceUrlValid(oldServiceUrl)) {
            this.oldServiceUrl = oldServiceUrl;
            oldRemoteActLog = new OldRemoteActLog(RATE);
        } else {
            LOGGER.error("The old remote log url is not valid:" + oldServiceUrl);
        }
        if(RemoteLog.isServiceUrlValid(newServiceUrl)) {
            // Only one trailing slash is removed, so a URL ending in two slashes keeps one.
            if(newServiceUrl.endsWith("/")) {
                this.newServiceUrl = newServiceUrl.substring(0, newServiceUrl.length()-1);
            } else {
                this.newServiceUrl = newServiceUrl;
            }
            newRemoteActLog = new NewRemoteActLog(RATE);
        } else {
            LOGGER.error("The new remote log url is not valid:" + newServiceUrl);
        }
        // Skipped when RemoteLog is already initialized, for example by an earlier instance, so
        // this instance's URLs are then not passed to it.
        if(!RemoteLog.isInitialized()) {
            RemoteLog.initialize(this.oldServiceUrl, this.newServiceUrl);
        }
    }
    
    /**
     * Sends to the old target first, then the new one; every method below keeps this order.
     */
    public void addMessage(String key, List<String> value) {
        if(oldServiceUrl != null) {
            oldRemoteActLog.addMessage(key, value);
        }
        if(newServiceUrl != null) {
            newRemoteActLog.addMessage(key, value);
        }
    }

    public void addPingMessage(String key, List<PingResult> pingResults) {
        if(oldServiceUrl != null) {
            oldRemoteActLog.addPingMessage(key, pingResults);
        }
        if(newServiceUrl != null) {
            newRemoteActLog.addPingMessage(key, pingResults);
        }
    }

    public void add(Object parent, OrderGroupMessage orderGroup, OrderDirection direction) {
        if(oldServiceUrl != null) {
            oldRemoteActLog.add(parent, orderGroup, direction);
        }
        if(newServiceUrl != null) {
            newRemoteActLog.add(parent, orderGroup, direction);
        }
    }

    public void add(Object parent, OrderGroupMessage orderGroup, OrderDirection direction, boolean defered, long millisId) {
        if(oldServiceUrl != null) {
            oldRemoteActLog.add(parent, orderGroup, direction, defered, millisId);
        }
        if(newServiceUrl != null) {
            newRemoteActLog.add(parent, orderGroup, direction, defered, millisId);
        }        
    }

    public void add(OrderGroupMessage prevOrderGroup, OrderGroupMessage modifiedOrderGroup) {
        if(oldServiceUrl != null) {
            oldRemoteActLog.add(prevOrderGroup, modifiedOrderGroup);
        }
        if(newServiceUrl != null) {
            newRemoteActLog.add(prevOrderGroup, modifiedOrderGroup);
        }
        
    }

    public void add(String message) {
        if(oldServiceUrl != null) {
            oldRemoteActLog.add(message);
        }
        if(newServiceUrl != null) {
            newRemoteActLog.add(message);
        }
        
    }

    /**
     * The old target is skipped only when a bean is given and its isSendToClientLog returns false;
     * a null bean goes to both targets. The new target receives the message whenever it is
     * enabled.
     */
    public void add(String message, String platformType, RemoteLogMessageType remoteLogMessageType, AlsMessageBean alsMessageBean) {
        if(oldServiceUrl != null) {
            boolean doNotSendToClientLog =  alsMessageBean != null && !alsMessageBean.isSendToClientLog();
            if(!doNotSendToClientLog) {
                oldRemoteActLog.add(message, platformType, remoteLogMessageType, alsMessageBean);
            }
        }
        if(newServiceUrl != null) {
            newRemoteActLog.add(message, platformType, remoteLogMessageType, alsMessageBean);
        }
    }

    public void add(String message, long serverTimestamp) {
        if(oldServiceUrl != null) {
            oldRemoteActLog.add(message, serverTimestamp);
        }
        if(newServiceUrl != null) {
            newRemoteActLog.add(message, serverTimestamp);
        }        
    }

    public void add(String message, long serverTimestamp, String platformType) {
        if(oldServiceUrl != null) {
            oldRemoteActLog.add(message, serverTimestamp, platformType);
        }
        if(newServiceUrl !=  null) {
            newRemoteActLog.add(message, serverTimestamp, platformType);
        }
    }

    public void add(OrderMessage cancelledOrder) {
        if(oldServiceUrl != null) {
            oldRemoteActLog.add(cancelledOrder);
        }
        if(newServiceUrl != null) {
            newRemoteActLog.add(cancelledOrder);
        }
        
    }

}
