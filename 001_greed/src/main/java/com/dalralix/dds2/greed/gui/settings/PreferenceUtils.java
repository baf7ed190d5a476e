package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.dds2.greed.gui.SettingsNode;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the stored node of a SettingsNode and empties nodes.
 */
public final class PreferenceUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(PreferenceUtils.class);

    private PreferenceUtils() {
    }

    /**
     * The node at the model path of settingsNode below the user root, created when absent. A node
     * below a pattern node (one stored node per frame, per container ...) has no single path.
     */
    public static Preferences getNode(SettingsNode settingsNode) {
        if (settingsNode.isRegExp()) {
            throw new IllegalArgumentException("No single node for pattern " + settingsNode);
        }
        SettingsNode parent = settingsNode.getParent();
        Preferences parentNode = parent == null ? MainPreferenceNodes.getUserRoot() : getNode(parent);
        return parentNode.node(settingsNode.getTagTitle());
    }

    /** Removes all keys and child nodes of node; the node itself stays. */
    public static void clearNode(Preferences node) {
        try {
            for (String childName : node.childrenNames()) {
                node.node(childName).removeNode();
            }
            node.clear();
        } catch (BackingStoreException | IllegalStateException e) {
            LOGGER.error(e.getLocalizedMessage(), e);
        }
    }

    /** The names of the children of node; empty when they cannot be read. */
    public static String[] getChildrenNames(Preferences node) {
        try {
            return node.childrenNames();
        } catch (BackingStoreException | IllegalStateException e) {
            LOGGER.error(e.getLocalizedMessage(), e);
            return new String[0];
        }
    }
}
