package com.dalralix.dds2.greed.console;

import com.dalralix.dds2.greed.gui.component.message.MessagePanel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The console message panels of strategies and plugins, by key. A panel is made on the first
 * request for its key; a panel whose widget was closed is kept, marked disposed, until it is
 * asked for again with re-creation.
 */
public class MessagePanelManager {

    private static final MessagePanelManager INSTANCE = new MessagePanelManager();

    private final Map<String, MessagePanelWrapper> panels = new ConcurrentHashMap<>();

    public static MessagePanelManager getInstance() {
        return INSTANCE;
    }

    public void putPanel(String key, MessagePanelWrapper wrapper) {
        panels.put(key, wrapper);
    }

    public void setPanelDisposed(String key) {
        MessagePanelWrapper wrapper = key == null ? null : panels.get(key);
        if (wrapper != null) {
            wrapper.setDisposed(true);
        }
    }

    public boolean isPanelDisposed(String key) {
        MessagePanelWrapper wrapper = key == null ? null : panels.get(key);
        return wrapper != null && wrapper.isDisposed();
    }

    /** The panel of the key, made if there is none; null for a null key (the main panel's messages). */
    public MessagePanel getPanel(String key, String title) {
        return getPanel(key, title, false);
    }

    /** As above; with recreate, a disposed panel is replaced by a new one. */
    public synchronized MessagePanel getPanel(String key, String title, boolean recreate) {
        if (key == null) {
            return null;
        }
        MessagePanelWrapper wrapper = panels.get(key);
        if (wrapper == null || (recreate && wrapper.isDisposed())) {
            MessagePanel panel = new MessagePanel(true, key, title);
            panel.build();
            wrapper = new MessagePanelWrapper(panel, -1, title);
            panels.put(key, wrapper);
        }
        return wrapper.getMessagePanel();
    }
}
