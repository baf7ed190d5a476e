// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl.connect.plugin;

/**
 * Holds the platform's own parameters of a plugin run: its public {@code @Configurable} fields are shown and kept in
 * presets ahead of the plugin's fields. The stand-in platform asks no such parameters, so it has none.
 */
public class PluginConfigurer {
}
