package com.dalralix.dds2.greed.gui.settings;

import java.util.prefs.Preferences;

/**
 * The roots of the stored preferences.
 */
public final class MainPreferenceNodes {

    private static final String INDICATORS_NODE = "indicators";

    private MainPreferenceNodes() {
    }

    /** The user root; the workspace node and the legacy roots of old versions hang below it. */
    public static Preferences getUserRoot() {
        return Preferences.userRoot();
    }

    /** The node that holds the indicators of one chart node. */
    public static Preferences getIndicatorsNode(Preferences chartNode) {
        return chartNode.node(INDICATORS_NODE);
    }
}
