/*
 * Runs on the freeze executor for one event dispatch. It polls the time since the dispatch
 * checkpoint and, once that reaches the freeze threshold without being cancelled, builds a thread
 * dump. The dump is either printed or sent to the remote developer log. After a remote report it
 * stops the monitor, so in that mode a freeze is reported only once.
 */
package com.dalralix.dds2.greed.gui.freezemonitor;

import com.dalralix.dds2.greed.remotelog.IRemoteDevLog;
import com.dalralix.dds2.greed.remotelog.IRemoteLog;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIFreezeWatcher extends Thread {

	private static final Logger LOGGER = LoggerFactory.getLogger(UIFreezeWatcher.class);

	private final long FREEZE;
	private final IThreadsDumpCreator threadsDumpCreator;
	private final IUIFreezeDetectorMonitor uiFreezeDetectorMonitor;
	private final UIFreezeDetectorBean uiFreezeDetectorBean;
	private volatile long checkPoint;

	public UIFreezeWatcher(IUIFreezeDetectorMonitor uiFreezeDetectorMonitor, UIFreezeDetectorBean uiFreezeDetectorBean) {
		threadsDumpCreator = new ThreadsDumpCreator();
		this.uiFreezeDetectorMonitor = uiFreezeDetectorMonitor;
		this.uiFreezeDetectorBean = uiFreezeDetectorBean;
		// Converts the threshold from milliseconds to nanoseconds to match System.nanoTime; for
		// example, 3000 ms gives 3,000,000,000 ns.
		FREEZE = (long)(this.uiFreezeDetectorBean.getUiFreezeDelay()) * 1000000L;
	}


	@Override
	public void run() {
		try {
			boolean interrupted = false;
			long freeze = System.nanoTime() - checkPoint;
			// TODO any optimization possible here?
			while (isInterrupted() == false && freeze < FREEZE) {
				// Polling every 50 ms means a freeze is reported up to about 50 ms after the
				// threshold; a cancel interrupts the sleep and exits without a report.
				try {
					//TODO should smaller (<50ms) sleep time be used?
					Thread.sleep(50);
					freeze = System.nanoTime() - checkPoint;
				} catch (InterruptedException ie) {
					interrupted = true;
					break;
				}
			} // while
			
			if (freeze >= FREEZE && interrupted == false) {
				threadsDumpCreator.setFreeze(freeze);
				threadsDumpCreator.setThread(this);

				String dump = threadsDumpCreator.createAndGet();

				if (dump == null || dump.isEmpty() || isInterrupted()) {
					return;
				}

				if (uiFreezeDetectorBean.isUseLocal()) {
					System.err.println(dump);
				} else {					
					try {
						IRemoteLog remoteLog = PlatformServiceProvider.getInstance().getRemoteLog();
						// Without a remote log the dump is dropped and the monitor keeps running.
						if (remoteLog != null) {
							IRemoteDevLog remoteDevLog = remoteLog.getRemoteDevLog();
							remoteDevLog.addMessage(
									IRemoteDevLog.RemoteLogMessageType.UI_FREEZES, 
									IRemoteDevLog.RemoteLogMessageLevel.ERROR_MESSAGE, 
									dump
							);
							uiFreezeDetectorMonitor.stop();
							
						}
					} catch (Exception e) {
						LOGGER.error(e.getMessage(), e);
					}
				}

			} // if
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} // catch
	} // run

	public void setCheckPoint(long checkPoint) {
		this.checkPoint = checkPoint;
	}
}
