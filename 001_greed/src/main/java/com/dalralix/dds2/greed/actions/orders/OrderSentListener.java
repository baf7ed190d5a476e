/*
 * Measures how long a trading request takes from the user's action until the transport reports it
 * sent. When that exceeds 100 ms, it reports the breakdown to the remote log and the application
 * log. Action code stores nanoTime stamps on the listener (before and after the request) and on a
 * shared Callback (GUI update before, the action, GUI update after). messageSent and
 * Callback.setEndOfUpdateGuiAfter both lock the Callback, and whichever runs second merges the two
 * timing lists and sends the report.
 */
package com.dalralix.dds2.greed.actions.orders;

import com.dalralix.dds2.greed.remotelog.AlsMessageBean;
import com.dalralix.dds2.greed.remotelog.AlsMessageFactory;
import com.dalralix.dds2.greed.util.NotificationUtils;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds4.transport.common.mina.MessageSentListener;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderSentListener implements MessageSentListener {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(OrderSentListener.class);
	
	/** max lag in milliseconds for generate ALS msg and send to server */
	private static final int MAX_LAG = 100;
	
	private static final String LAG_DETAILS_FORMAT = "(%d, %d, %d); %dms (%d, %d, %d, %d, %d, %d)";
	
	/** start time of the request in nanoseconds */
	private long startTime;
	/**
	 * nanoTime stamps set by the action code; a zero afterRequest means it was never set.
	 */
	private long beforeRequest;
	private long afterRequest;
	private long requestSent;
	
	/** timings of the GUI updates and the action around the request */
	private final Callback actionCallback;

	public OrderSentListener(Callback actionCallback) {
		this(System.nanoTime(),	actionCallback);
	}
	
	public OrderSentListener(long startTime, Callback actionCallback) {
		setStartTime(startTime);
		this.actionCallback = actionCallback;
	}
	
	public void messageSent(ProtocolMessage message) {
		
		requestSent = System.nanoTime();
		// Example: start at 0 ns and sent at 150,000,000 ns gives 150 ms, which exceeds 100, so a
		// report is built.
		final long estimatedTime = getLagInMilliseconds(requestSent, startTime);
		if (estimatedTime > MAX_LAG) {
			final long firstPhase = getLagInMilliseconds(beforeRequest, startTime);
			// If afterRequest was never set, the second phase is 0 and the third is measured from
			// beforeRequest.
			final long secondPhase = afterRequest == 0 ? 0 : getLagInMilliseconds(afterRequest, beforeRequest);
			final long thirdPhase = getLagInMilliseconds(requestSent, afterRequest == 0 ? beforeRequest : afterRequest);
			// Order: total lag, then three phases; the Callback's seven values are appended later.
			List<Long> details = new ArrayList<Long>() {
				private static final long serialVersionUID = 1L;
				{
					add(estimatedTime);
					add(firstPhase);
					add(secondPhase);
					add(thirdPhase);
				}
			};
			
			// Locks the same monitor as the synchronized setEndOfUpdateGuiAfter. If the GUI update
			// has already ended, this side sends now; otherwise the details are parked for that
			// setter to send.
			synchronized (actionCallback) {
				// check if callback done
				if (actionCallback.getEndOfUpdateGuiAfter() > 0) {
					List<Long> callbackDetails = actionCallback.getCallbackDetails();
					details.addAll(callbackDetails);
					// send ALS msg if callback already done
					sendAlsMessage(details);
				} else {
					// register details where kept to callback, callback messages are sent after than
					actionCallback.setLagDetails(details);
				}
			}
		}
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public void setBeforeRequest(long beforeRequest) {
		this.beforeRequest = beforeRequest;
	}
	
	public void setAfterRequest(long afterRequest) {
		this.afterRequest = afterRequest;
	}
	
	/**
	 * Rounds a nanosecond difference to the nearest millisecond, for example 1,500,000 ns becomes
	 * 2 ms.
	 */
	private static long getLagInMilliseconds(long end, long start) {
		long lag = 0;
		lag = Math.round((end - start) / 1000000.0);
		return lag;
	}
	
	/**
	 * The first element is the total lag used as the ALS value. The remaining ten fill
	 * LAG_DETAILS_FORMAT: three listener phases, the callback total, then six callback phases.
	 */
	private static void sendAlsMessage(List<Long> details) {
		final long estimatedTime = details.get(0);
		details = details.subList(1, details.size());
		
		Long[] detailsArray = details.toArray(new Long[details.size()]);
		
		String lagDetails = String.format(LAG_DETAILS_FORMAT, (Object[]) detailsArray);
		
		final AlsMessageBean alsMessageBean = AlsMessageFactory.createTransportQueueALsMessage(estimatedTime, lagDetails);
		NotificationUtils.getInstance().postMessage(alsMessageBean);
		
		LOGGER.warn("Trading request was kept in outgoing transport queue {}ms {}", estimatedTime, lagDetails);
	}
	
	/**
	 * Stamps set by the action around its GUI updates and work; every stamp is measured from
	 * initTime, which is taken at construction.
	 */
	public static class Callback {
		
		private volatile long initTime;
		
		private volatile long startOfUpdateGuiBefore;
		
		private volatile long endOfUpdateGuiBefore;
		
		private volatile long startOfDoAction;
		
		private volatile long endOfDoAction;
		
		private volatile long startOfUpdateGuiAfter;
		
		private volatile long endOfUpdateGuiAfter;
		
		private volatile List<Long> lagDetails;
		
		public Callback() {
			setInitTime(System.nanoTime());
		}
		
		public void setInitTime(long startTime) {
			this.initTime = startTime;
		}

		public void setStartOfUpdateGuiBefore(long startOfUpdateGuiBefore) {
			this.startOfUpdateGuiBefore = startOfUpdateGuiBefore;
		}
		
		public void setEndOfUpdateGuiBefore(long endOfUpdateGuiBefore) {
			this.endOfUpdateGuiBefore = endOfUpdateGuiBefore;
		}


		public void setStartOfDoAction(long startOfDoAction) {
			this.startOfDoAction = startOfDoAction;
		}

		public void setEndOfDoAction(long endOfDoAction) {
			this.endOfDoAction = endOfDoAction;
		}

		public void setStartOfUpdateGuiAfter(long startOfUpdateGuiAfter) {
			this.startOfUpdateGuiAfter = startOfUpdateGuiAfter;
		}
		
		public long getEndOfUpdateGuiAfter() {
			return endOfUpdateGuiAfter;
		}
		
		/**
		 * The end time is stored before checking for parked lag details, so a later messageSent
		 * sees it as done. If details were parked, the callback timings are appended and the
		 * report is sent here.
		 */
		public synchronized void setEndOfUpdateGuiAfter(long endOfUpdateGuiAfter) {
			this.endOfUpdateGuiAfter = endOfUpdateGuiAfter;
			
			if (!ObjectUtils.isNullOrEmpty(lagDetails)) {
				// send ALS message if it was kept
				List<Long> callbackDetails = getCallbackDetails();
				lagDetails.addAll(callbackDetails);
				sendAlsMessage(lagDetails);
			}
		}
		
		public void setLagDetails(List<Long> lagDetails) {
			this.lagDetails = lagDetails;
		}
		
		/**
		 * Seven milliseconds values: the total from initTime to the end of the after-update, then
		 * six consecutive phases.
		 */
		public List<Long> getCallbackDetails() {
			List<Long> details = new ArrayList<Long>();
			details.add(getLagInMilliseconds(endOfUpdateGuiAfter, initTime));
			details.add(getLagInMilliseconds(startOfUpdateGuiBefore, initTime));
			details.add(getLagInMilliseconds(endOfUpdateGuiBefore, startOfUpdateGuiBefore));
			details.add(getLagInMilliseconds(startOfDoAction, endOfUpdateGuiBefore));
			details.add(getLagInMilliseconds(endOfDoAction, startOfDoAction));
			details.add(getLagInMilliseconds(startOfUpdateGuiAfter, endOfDoAction));
			details.add(getLagInMilliseconds(endOfUpdateGuiAfter, startOfUpdateGuiAfter));
			
			return details;
		}

	}
}
