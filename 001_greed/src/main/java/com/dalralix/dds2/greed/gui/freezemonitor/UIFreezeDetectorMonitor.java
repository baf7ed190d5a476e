/*
 * Process-wide singleton that sets up and installs UI freeze detection. init reads the
 * configuration into a UIFreezeDetectorBean and, only when it is active, creates the watcher and
 * the detecting event queue. start then pushes one event queue onto the system AWT queue, and stop
 * asks the detecting queue to end monitoring. Calls must go init, then start; each step logs and
 * returns when called out of order or twice.
 */
package com.dalralix.dds2.greed.gui.freezemonitor;

import java.awt.Toolkit;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIFreezeDetectorMonitor implements IUIFreezeDetectorMonitor {
	
    private final static Logger LOGGER =  LoggerFactory.getLogger(UIFreezeDetectorMonitor.class);
	private final static UIFreezeDetectorMonitor INSTANCE = new UIFreezeDetectorMonitor();
	
    private boolean started = false;
    private boolean initialized = false;
    private FreezeDetectorEventQueue freezeDetectorEventQueue;
    private UIFreezeWatcher uiFreezeWatcher;
    private UIFreezeDetectorBean uiFreezeDetectorBean;
	
	private UIFreezeDetectorMonitor() {}

	public static UIFreezeDetectorMonitor getInstance() {
		return INSTANCE;
	}

	/**
	 * Initialize the freeze monitor. First init().
	 * Should be called only once.
	 */
	public synchronized void init() {
		if (initialized) {
			LOGGER.error("The freeze monitor is already initialized.");
			return;
		}
		uiFreezeDetectorBean = new UIFreezeDetectorBean();
		// When the bean is inactive, initialized stays false, so init may be called again and
		// start will refuse to run.
		if (uiFreezeDetectorBean.isActivate()) {
			finalizeInit();
			initialized = true;
		}
	}
	
	/**
	 * Initialize the freeze monitor with properties. 
	 * First init(). Should be called only once.
	 * 
	 * @param properties for the initialization
	 */
	public synchronized void init(Properties properties) {
		if (initialized) {
			LOGGER.error("The freeze monitor is already initialized.");
			return;
		}
		uiFreezeDetectorBean = new UIFreezeDetectorBean(properties);
		if (uiFreezeDetectorBean.isActivate()) {
			finalizeInit();
			initialized = true;
		}
	}
	
	/**
	 * The watcher gets this monitor so it can call stop after sending a remote report.
	 */
	private void finalizeInit() {
		uiFreezeWatcher = new UIFreezeWatcher(this, uiFreezeDetectorBean);
		freezeDetectorEventQueue = new FreezeDetectorEventQueue(uiFreezeWatcher);
	}

	/**
	 * Starts the freeze monitor. 
	 */
	public synchronized void start() {
	    if (!initialized) {
	        LOGGER.error("Cannot start, the freeze monitor is not initialized.");
	        return;
	    }
		if(started) {
			LOGGER.error("The freeze monitor is already started.");
			return;
		}
		LOGGER.debug("activate={}", String.valueOf(uiFreezeDetectorBean.isActivate()));
		LOGGER.debug("CheckFrequency={}", String.valueOf(uiFreezeDetectorBean.getCheckFrequency()));
		LOGGER.debug("FreezeDelay={}", String.valueOf(uiFreezeDetectorBean.getUiFreezeDelay()));
		
		if (!uiFreezeDetectorBean.isActivate()) {			
			LOGGER.error("The UI freeze monitor cannot be started.");
			return;
		}
		
		// Set before pushing, so a push that fails is logged but still counts as started.
		started = true;

		try {
			// Local mode with thread dumps and platform mode both use the watcher-based queue;
			// local mode without thread dumps uses the simple timing queue.
			if (uiFreezeDetectorBean.isUseLocal()) {
				if (uiFreezeDetectorBean.isThreadsDump()) {
					Toolkit.getDefaultToolkit().getSystemEventQueue().push(freezeDetectorEventQueue);
				} else {
					SimpleFreezeDetectorEventQueue simpleFreezeDetectorEventQueue = new SimpleFreezeDetectorEventQueue(uiFreezeDetectorBean);
					Toolkit.getDefaultToolkit().getSystemEventQueue().push(simpleFreezeDetectorEventQueue);
				}
			} else {
				Toolkit.getDefaultToolkit().getSystemEventQueue().push(freezeDetectorEventQueue);
			}
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns whether monitor is active.
	 * If the monitor is not initialized returns default (false);
	 * 
	 * @return true if is active, otherwise false.
	 */
	public synchronized boolean isActivate() {
		if (uiFreezeDetectorBean == null) {
			return false;
		}
		return uiFreezeDetectorBean.isActivate();
	}

	public synchronized boolean isStarted() {
		return started;
	}
	
	public synchronized boolean isInitialized() {
		return initialized;
	}
    
    @Override
    public synchronized void stop() {
        try {
            // Only the watcher-based queue is stopped; a pushed simple queue keeps timing events.
            // If stop is called before initialization, the queue is null and the resulting
            // exception is logged.
            freezeDetectorEventQueue.stopFreezeMonitor();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }
}
