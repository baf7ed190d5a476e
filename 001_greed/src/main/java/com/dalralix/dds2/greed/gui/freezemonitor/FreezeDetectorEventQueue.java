/*
 * Event queue that wraps each dispatched AWT event with a watch task. Before dispatch it stamps a
 * nanosecond checkpoint and hands a UIFreezeWatcher to a single-thread executor, and after
 * dispatch it cancels that task with an interrupt. The watcher therefore reports only when a
 * single event runs past the freeze threshold. A stop request takes effect at the next dispatched
 * event.
 */
package com.dalralix.dds2.greed.gui.freezemonitor;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FreezeDetectorEventQueue extends EventQueue {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(FreezeDetectorEventQueue.class);
	
	private long checkPoint;
	private volatile Future<?> future = null;
	private final ExecutorService executor = Executors.newFixedThreadPool(1);
	private final UIFreezeWatcher uiFreezeWatcherNew;
    private AtomicBoolean freezeMonitorIsActive = new AtomicBoolean(true);
    private AtomicBoolean stopFreezeMonitor = new AtomicBoolean(false);
	
	
	public FreezeDetectorEventQueue(UIFreezeWatcher uiFreezeWatcherNew) {
		super();
		this.uiFreezeWatcherNew = uiFreezeWatcherNew;
	}

	@Override
	protected void dispatchEvent(AWTEvent event) {
	    try {
	        if (stopFreezeMonitor.get()) {
	            freezeMonitorIsActive.set(false);
                executor.shutdown();
	        }
	    } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
	    if (freezeMonitorIsActive.get()) {
    		try {
    			checkPoint = System.nanoTime();
    			// A new watch starts only when no task is pending; cancelled futures count as
    			// done, so events normally get a fresh watch.
    			if (future == null || future.isDone()) {
    				uiFreezeWatcherNew.setCheckPoint(checkPoint);
    				future = executor.submit(uiFreezeWatcherNew);
    			}
    			
    		} catch (Exception e) {
    			LOGGER.error(e.getMessage(), e);
    		}
	    }
		
		try {
			// Dispatch the event
			super.dispatchEvent(event);
		} finally {
		    if (freezeMonitorIsActive.get()) {
    			try {
    				if (future != null) {
    					// The interrupt ends the watcher's sleep loop, so an event that finishes
    					// in time produces no report.
    					future.cancel(true);
    				}
    			} catch (Exception e) {
    				// Should be no exceptions here
    			}
		    }
		}
	}
	
	public void stopFreezeMonitor() {
	    stopFreezeMonitor.set(true);
	}
}
