// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.plugins;

import com.dalralix.api.IJFRunnable;
import com.dalralix.api.JFException;

public abstract class Plugin implements IJFRunnable {
    public abstract void onStart(IPluginContext context) throws JFException;

    /** Called when the plugin is stopped; a plugin with nothing to release keeps this empty body. */
    public void onStop() throws JFException {
    }
}
