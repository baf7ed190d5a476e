/*
 * Measures the round-trip time of one control ping through the transport client and tracks its
 * outcome in a state machine guarded by LOCK. doAPIPing, run directly or on a new thread by
 * doAPIPingAsinc, enters WAITING_PING_RESULT, sends a random payload and waits on LOCK until
 * setPingResult or cancel clears inProgress and notifies, or until the timeout expires. Callers
 * read the result through the isPing* queries and getPingTime.
 */
package com.dalralix.dds2.greed.connection;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds4.transport.msg.system.PingRequestMessage;
import com.dalralix.dds4.transport.msg.system.PingResponseMessage;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper to do the API ping using a ping request message.
 */
public class PingHelper {

	// logger
	private static final Logger LOGGER = LoggerFactory.getLogger(PingHelper.class);

	/**
	 * Once the state leaves INITIAL nothing here sets it back, so each instance performs at most
	 * one ping.
	 */
	public enum PingHelperState {
		INITIAL, WAITING_PING_RESULT, CANCELED, ERROR, TIMEOUT, OK, COMPLETED
	}

	// synchronized object
	private volatile boolean inProgress = true;
	/**
	 * Written only while LOCK is held; getPingHelperState reads it without the lock and relies on
	 * volatile.
	 */
	private volatile PingHelperState pingHelperState = PingHelperState.INITIAL;
	private final Object LOCK = new Object();

	private long timeout = 10000L;
	private String requestId = null;
	private AtomicLong pingTime = new AtomicLong(0);
	private AtomicLong pingStartTime = new AtomicLong(0);

	/**
	 * Construct the PingHelper object with a specific timeout.
	 *
	 * @param timeout the time in milliseconds to wait for the ping result
	 */
	public PingHelper(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * Starts a new thread for each call and returns at once, so callers poll the isPing* queries
	 * for the outcome.
	 */
	public void doAPIPingAsinc() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				doAPIPing();
			}
		};
		
		Thread t = new Thread(r);
		t.start();
	}
	
	/**
	 * Do the API ping in sync mode.
	 */
	public void doAPIPing() {
		
		synchronized (LOCK) {
			if (pingHelperState == PingHelperState.CANCELED) {
				LOGGER.info("The API ping has been canceled.");
				return;
			}
			if (pingHelperState != PingHelperState.INITIAL) {
				LOGGER.info("The state must be initial.");
				return;
			}
			// set before the request goes out, so an early answer or a cancel is not lost
			pingHelperState = PingHelperState.WAITING_PING_RESULT;
		}

		try {
			requestId = UUID.randomUUID().toString();
			// The payload is 50 * 1024 = 51200 random bytes, and the fresh request id lets
			// setPingResult match the response to this ping.
			byte[] pingData = new byte[50 * 1024];
			Random random = new Random();
			random.nextBytes(pingData);
			PingRequestMessage pingRequest = new PingRequestMessage();
			pingRequest.setPingData(pingData);
			pingRequest.setRequestTime(System.currentTimeMillis());
			pingRequest.setRequestId(requestId);
	
			GreedTransportClient transportClient = (GreedTransportClient)GreedContext.get("transportClient");
			// If the client is offline or terminated nothing is sent, yet the wait below still
			// runs, so the ping ends in TIMEOUT unless a response or cancel comes first.
			if (transportClient.isOnline() && !transportClient.isTerminated()) {
				// an answer that comes before the request completes is timed from here
				pingStartTime.set(System.currentTimeMillis());
				ListenableFuture<ProtocolMessage> listenableFuture = transportClient.controlRequestAsync(pingRequest);
				// wait for the request to complete before starting the measurement
				listenableFuture.get();
				pingStartTime.set(System.currentTimeMillis());
			}
			
			synchronized (LOCK) {
			
				long currentTimeout = timeout;
				long startTime = System.currentTimeMillis();
				while (inProgress) {
					try {
						// wait releases LOCK so setPingResult and cancel can enter; a timeout of
						// zero makes this wait unbounded, since wait(0) returns only on notify or
						// interrupt.
						LOCK.wait(currentTimeout);
						
						long currentTime = System.currentTimeMillis();
						// Early or spurious wakeups recompute the remaining budget: with a timeout
						// of 10000 and a wake after 4000 ms, 6000 ms remain and the loop waits
						// again.
						currentTimeout = currentTimeout - (currentTime - startTime);
						if (currentTimeout > 0) {
							startTime = System.currentTimeMillis();
							continue;
						}
						
						// The budget is spent; if nothing cleared inProgress meanwhile, the ping
						// is marked TIMEOUT.
						if (inProgress) {
							inProgress = false;
							pingHelperState = PingHelperState.TIMEOUT;
						}
					} catch (Throwable e) {
						LOGGER.error(e.getMessage(), e);
					}
				}
			}
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			// Any failure while building or sending the request, including one thrown by the
			// future's get, sets ERROR.
			synchronized (LOCK) {
				pingHelperState = PingHelperState.ERROR;
			}
		}
		
		// log the state
		try {
			// log ping result
			if (isPingTimeout()) {
				// Only a timeout is logged here, and the state then becomes COMPLETED, so after
				// doAPIPing returns a timed-out ping reads as COMPLETED rather than TIMEOUT.
				StringBuilder buf = new StringBuilder(128);
				buf.append("Timeout (").append(20000L).append("ms) of AccountInfoMessageInit.")
				.append(" ").append("API ping timeout ").append(timeout).append("ms");
				LOGGER.error(buf.toString());
				
				synchronized (LOCK) {
					pingHelperState = PingHelperState.COMPLETED;
				}
			}
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
		
	}

	/**
	 * Accepted only in WAITING_PING_RESULT, and every accepted call ends the wait; only a non-null
	 * response with the matching request id records pingTime and ends in COMPLETED, otherwise the
	 * state stays WAITING_PING_RESULT.
	 */
	public void setPingResult(final PingResponseMessage pingResponseMessage) {
		
		synchronized (LOCK) {
		
			if (pingHelperState == PingHelperState.CANCELED) {
				LOGGER.info("The ping result is ignored, the API ping has been canceled.");
				return;
			}
			if (pingHelperState != PingHelperState.WAITING_PING_RESULT) {
				LOGGER.info("The ping result is ignored, state must be WAITING_PING_RESULT, state=" + pingHelperState);
				return;
			}
			
			inProgress = false;
			if (pingResponseMessage != null) {
				String receivedRequest = pingResponseMessage.getRequestId();
				if (requestId.equals(receivedRequest)) {
					pingHelperState = PingHelperState.OK;
					long pingEndTime = System.currentTimeMillis();
					// For example, a start of 1000 and an end of 1250 give a ping time of 250 ms.
					pingTime.set(pingEndTime - pingStartTime.get());
					
					// log
					StringBuilder buf = new StringBuilder(128);
					buf.append("Timeout (").append(20000L).append("ms) of AccountInfoMessageInit.")
					.append(" ").append("API ping ").append(pingTime).append("ms");
					LOGGER.error(buf.toString());

					pingHelperState = PingHelperState.COMPLETED;
				}
			}
			// notify
			LOCK.notify();
		}
	}

	/**
	 * Has an effect only before a result: from INITIAL it makes a later doAPIPing return at once,
	 * and from WAITING_PING_RESULT it also wakes the waiting thread.
	 */
	public void cancel() {
		
		synchronized (LOCK) {
			if (pingHelperState == PingHelperState.INITIAL || pingHelperState == PingHelperState.WAITING_PING_RESULT) {
				inProgress = false;
				pingHelperState = PingHelperState.CANCELED;
				// notify
				LOCK.notify();
			}
		}
	}

	public long getPingTime() {
		return pingTime.get();
	}

	public boolean isPingOk() {
		synchronized (LOCK) {
			return (pingHelperState == PingHelperState.OK);
		}
	}

	public boolean isPingTimeout() {
		synchronized (LOCK) {
			return (pingHelperState == PingHelperState.TIMEOUT);
		}
	}

	public boolean isPingWaiting() {
		synchronized (LOCK) {
			return (pingHelperState == PingHelperState.WAITING_PING_RESULT);
		}
	}

	public boolean isPingCompleted() {
		synchronized (LOCK) {
			return (pingHelperState == PingHelperState.COMPLETED);
		}
	}

	public boolean isPingError() {
		synchronized (LOCK) {
			return (pingHelperState == PingHelperState.ERROR);
		}
	}

	public boolean isPingCanceled() {
		synchronized (LOCK) {
			return (pingHelperState == PingHelperState.CANCELED);
		}
	}

	public PingHelperState getPingHelperState() {
		return pingHelperState;
	}

	public long getTimeout() {
		return timeout;
	}
	
}
