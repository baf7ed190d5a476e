// Stand-in for the remote strategy server client library (outside code): hands the strategy server's notices to the registered listeners.
package com.dalralix.jss;

import com.dalralix.jss.nofication.JssEventsListener;
import com.dalralix.jss.nofication.bean.RemoteUserPropertiesBean;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** The notices of the strategy server (runs, stops, errors, changed parameters) for the platform's listeners. */
public class JssManager {
    private static final List<JssManager> MANAGERS = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<JssEventsListener> listeners = new CopyOnWriteArrayList<>();

    public JssManager() {
        MANAGERS.add(this);
    }

    /** Adds the listener once; a new listener is told the user's properties that the strategy server keeps. */
    public void addJssEventsListener(JssEventsListener listener) {
        if (listeners.addIfAbsent(listener)) {
            listener.onUserProperties(new RemoteUserPropertiesBean(UUID.randomUUID().toString(), new Date(),
                    stubs.SimStrategyServer.userProperties(), null));
        }
    }

    /**
     * Asks the strategy server for the parameters of the running processes of the strategy; the answer comes to the
     * listeners later. The bean is the platform's record of the strategy, which this library cannot name: its
     * getName(), less a file extension, is the strategy name that the runs were sent under.
     */
    public void requestStrategyParametersAsynch(Object strategyBean) throws JssException {
        String name;
        try {
            Object value = strategyBean == null ? null : strategyBean.getClass().getMethod("getName").invoke(strategyBean);
            name = value == null ? null : value.toString();
        } catch (ReflectiveOperationException e) {
            throw new JssException("Cannot read the strategy name of " + strategyBean, e);
        }
        if (name == null) {
            throw new JssException("The request names no strategy");
        }
        String strategyName = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        new Thread(() -> stubs.SimStrategyServer.liveParameters(strategyName), "jss-live-parameters").start();
    }

    /** The strategy server tells a notice to the listeners of every manager. */
    public static void notifyListeners(Consumer<JssEventsListener> notice) {
        for (JssManager manager : MANAGERS) {
            for (JssEventsListener listener : manager.listeners) {
                notice.accept(listener);
            }
        }
    }
}
