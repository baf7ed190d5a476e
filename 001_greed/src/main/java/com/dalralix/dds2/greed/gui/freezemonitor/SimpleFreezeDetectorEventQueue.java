/*
 * Event queue that times each dispatch in wall-clock milliseconds and prints any event that took
 * longer than the configured freeze delay to stderr. It uses no watcher thread and no thread dump.
 */
package com.dalralix.dds2.greed.gui.freezemonitor;

import java.awt.AWTEvent;
import java.awt.EventQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleFreezeDetectorEventQueue extends EventQueue {

	private static final Logger LOGGER = LoggerFactory.getLogger(SimpleFreezeDetectorEventQueue.class);
	
	private UIFreezeDetectorBean uiFreezeDetectorBean;
	private AWTEvent tempEvent = null;
	private long eventStartTime;
	private long eventEndTime;
	private long eventProcessingTime;
	
	public SimpleFreezeDetectorEventQueue(UIFreezeDetectorBean uiFreezeDetectorBean) {
		super();		
		this.uiFreezeDetectorBean = uiFreezeDetectorBean;
	}
	
	@Override
	protected void dispatchEvent(AWTEvent event) {
		try {
			// Only an event dispatched while no other is being timed sets the start time and is
			// remembered; a nested dispatch keeps the outer event's start.
			if (tempEvent == null) {
				eventStartTime = System.currentTimeMillis();
				tempEvent = event;
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		try {
			super.dispatchEvent(event);
		} catch (Throwable t) {
			/* catch exceptions as finally block is always executed */
			try {
				// Repeats the normal-path measurement so an event that throws is still reported
				// before the throwable is rethrown.
				eventEndTime = System.currentTimeMillis();
				eventProcessingTime = eventEndTime - eventStartTime;
				if (eventProcessingTime > uiFreezeDetectorBean.getUiFreezeDelay()) {
					System.err.println("EDT freeze : " + eventProcessingTime + " ms, event=" + tempEvent + ", hash" + tempEvent.hashCode());
				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			} finally {
				tempEvent = null;
			}
			
			throw t;
		}
		try {
			eventEndTime = System.currentTimeMillis();
			eventProcessingTime = eventEndTime - eventStartTime;
			// Example: with a delay of 3000 ms, an event taking 3500 ms prints "EDT freeze : 3500
			// ms", but an event taking exactly 3000 ms does not.
			if (eventProcessingTime > uiFreezeDetectorBean.getUiFreezeDelay()) {
				System.err.println("EDT freeze : " + eventProcessingTime + " ms, event=" + tempEvent + ", hash" + tempEvent.hashCode());
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			tempEvent = null;
		}
	}
}
