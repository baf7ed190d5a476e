package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.remotelog.CancelRequest;
import com.dalralix.dds2.greed.remotelog.DBLogMessagesHashCleanerThread;
import com.dalralix.dds2.greed.remotelog.IRemoteDevLog;
import com.dalralix.dds2.greed.remotelog.IRemoteLog;
import com.dalralix.dds2.greed.remotelog.LogMessagesFilter;
import com.dalralix.dds2.greed.remotelog.NewRemoteLogDataBean;
import com.dalralix.dds2.greed.remotelog.NewRemoteLogSendingThread;
import com.dalralix.dds2.greed.remotelog.RemoteLog;
import com.dalralix.dds2.greed.remotelog.RemoteLogExceptionGroupBean;
import com.dalralix.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It processes incoming log messages and sends them to the configured ALS service URL.<br/>
 * Sending is done by a separate thread. {@link #newRemoteLogSendingThread}<br/>
 * Only messages accepted by the {@link LogMessagesFilter} (by their hash) are sent to the ALS server.<br/>
 */
public class RemoteDevLog implements IRemoteDevLog {
	private static final Logger LOGGER = LoggerFactory.getLogger(RemoteDevLog.class);

	/**
	 * Incremented for every message that reaches addJSONObject, including ones then dropped by the
	 * queue limit, so the sequence can have gaps. It restarts at 0 for each new instance.
	 */
	private AtomicLong messageSequenceNumber = new AtomicLong(0);

	private String serviceUrl = null;

	/**
	 * Instance of the thread which sends messages and error groups to the ALS server.
	 */
	private volatile NewRemoteLogSendingThread newRemoteLogSendingThread = null;
	/**
	 * An unbounded queue. Its 1000-entry cap is enforced only by the size check in addJSONObject,
	 * and the sending thread reads from this same queue.
	 */
	private volatile LinkedBlockingQueue<NewRemoteLogDataBean> messagesToSend = null;

	private LogMessagesFilter logMessagesFilter = null;
	private DBLogMessagesHashCleanerThread dbLogMessagesHashCleanerThread = null;

	private LocalLogMessagesThread localLogMessagesThread;

	/**
	 * Static so isStarted and isTerminated work without an instance. It stays TERMINATED after
	 * flushAndTerminate until initialize builds a new instance.
	 */
	private static volatile IRemoteLog.RemoteLogState remoteLogState;

	private static volatile RemoteDevLog INSTANCE;

	/**
	 * Throws until initialize has run, and throws again once flushAndTerminate has cleared
	 * INSTANCE.
	 */
	public static synchronized RemoteDevLog getInstance() {
		if (INSTANCE == null) {
			throw new IllegalStateException("The RemoteLog is not initialized");
		}

		return INSTANCE;
	}

	/**
	 * Starts the hash cleaner and local log threads at once but no sending thread. Messages only
	 * accumulate until setServiceUrl and startSendingThread are called. The filter and cleaner
	 * share one CancelRequest.
	 */
	private RemoteDevLog() {
		messagesToSend = new LinkedBlockingQueue<NewRemoteLogDataBean>();

		CancelRequest cancelRequest = new CancelRequest();
		logMessagesFilter = new LogMessagesFilter(cancelRequest);

		dbLogMessagesHashCleanerThread = new DBLogMessagesHashCleanerThread(logMessagesFilter, cancelRequest);
		dbLogMessagesHashCleanerThread.start();

		localLogMessagesThread = new LocalLogMessagesThread();
		localLogMessagesThread.start();

		remoteLogState = IRemoteLog.RemoteLogState.STARTED;
	}

	/**
	 * Initializes the RemoteDevLog.
	 * The method must be called before the getInstance method is called.
	 */
	public static synchronized void initialize() {
		// A second call without an intervening flushAndTerminate throws. After termination, a
		// fresh instance with a new queue and counter can be created.
		if (INSTANCE == null) {
			INSTANCE = new RemoteDevLog();
		} else {
			throw new IllegalStateException("RemoteDevLog is already initialized.");
		}
	}

	public void addMessage(RemoteLogMessageType remoteLogMessageType,
						   RemoteLogMessageLevel remoteLogMessageLevel, String message, boolean fromPlatformFileAppender) {

		addMessage(remoteLogMessageType, remoteLogMessageLevel, null, message, fromPlatformFileAppender, null);
	}

	/**
	 * Adds the specified message to the queue to be send to ALS.
	 *
	 * @param remoteLogMessageType one of the constants from the {@link RemoteLogMessageType} class.
	 * @param remoteLogMessageLevel one of the constants from the {@link RemoteLogMessageLevel} class.
	 * @param message the message content to be send.
	 */
	@Override
	public void addMessage(RemoteLogMessageType remoteLogMessageType,
						   RemoteLogMessageLevel remoteLogMessageLevel, String message) {

		addMessage(remoteLogMessageType, remoteLogMessageLevel, null, message, false, null);
	}

	/**
	 * Adds the specified message to the queue to be send to ALS.
	 *
	 * @param remoteLogMessageType one of the constants from the {@link RemoteLogMessageType} class.
	 * @param remoteLogMessageLevel one of the constants from the {@link RemoteLogMessageLevel} class.
	 * @param remoteLogExceptionGroupBean the information of the remote log exception group(bean version).
	 * @param message the message to be send.
	 * @param fromPlatformFileAppender true if the message was written by the platform's logging engine directly (to avoid loopback).
	 * @param messageForHash will be used to compute the actual content hash. If it's empty/null then the
	 * message field is used for the hash computing.
	 */
	public void addMessage(RemoteLogMessageType remoteLogMessageType,
						   RemoteLogMessageLevel remoteLogMessageLevel,
						   RemoteLogExceptionGroupBean remoteLogExceptionGroupBean,
						   String message,
						   boolean fromPlatformFileAppender,
						   String messageForHash) {
		// Every failure is caught here, so adding a message never throws into the caller. Appender
		// messages report via printStackTrace, because LOGGER would route back into the appender.
		try {
			if (message != null) {
				message = message.trim();
			}

			// Only null is rejected. A blank message is trimmed to "" and still goes through the
			// filter.
			if (message == null) {
				return;
			}

			if (messageForHash != null) {
				messageForHash = messageForHash.trim();
			}

			String actualMessageForHash = "";
			if (messageForHash != null && !messageForHash.isEmpty()) {
				actualMessageForHash = messageForHash;
			} else {
				actualMessageForHash = message;
			}

			// Rejected messages are dropped before any JSON is built. The decision uses
			// messageForHash when it is non-blank, so differing messages can share one hash.
			if (!logMessagesFilter.accept(actualMessageForHash)) {
				return;
			}

			// get remote log exception group
			String exceptionGroupName = null;
			if(remoteLogExceptionGroupBean != null && !remoteLogExceptionGroupBean.isEmpty()){
				exceptionGroupName = remoteLogExceptionGroupBean.getExceptionGroupName();
			}

			JSONObject jsonObject = new JSONObject(true);

			//login name
			String loginName = getLoginName(fromPlatformFileAppender);
			if (loginName != null) {
				jsonObject.put("LOGIN", loginName);
			}

			if( remoteLogMessageType == RemoteLogMessageType.STACK_TRACE ||
					remoteLogMessageType == RemoteLogMessageType.UI_FREEZES ||
					remoteLogMessageType == RemoteLogMessageType.DEADLOCK) {
				jsonObject.put("DEOBFUSCATE", "true");
			}

			// The level must not be null, or this throws and the message is lost. A null type is
			// allowed and simply omits MESSAGE_TYPE.
			jsonObject.put("LEVEL", remoteLogMessageLevel.getMessageType());
			jsonObject.put("MSG", message);
			jsonObject.put("PLATFORM_VERSION", CommonContext.CLIENT_VERSION);

			if (exceptionGroupName != null) {
				jsonObject.put("EXCEPTION_GROUP", exceptionGroupName);
			}

			if (remoteLogMessageType != null){
				jsonObject.put("MESSAGE_TYPE", remoteLogMessageType.getRemoteLogMessageType());
			}

			addJSONObject(jsonObject, fromPlatformFileAppender);
		} catch(Throwable e) {
			if(fromPlatformFileAppender) {
				e.printStackTrace();
			} else {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void setServiceUrl(String serviceUrl) {
		if(RemoteLog.isServiceUrlValid(serviceUrl)) {
			if(serviceUrl.endsWith("/")) {
				this.serviceUrl = serviceUrl.substring(0, serviceUrl.length() - 1);
			} else {
				this.serviceUrl = serviceUrl;
			}
		} else {
			LOGGER.error("The remote dev log url is not valid:" + serviceUrl);
		}
	}

	/**
	 * Starts the remote log sending thread.
	 * Must be called after {@link #initialize()}.
	 */
	@Override
	public void startSendingThread() {
		// Needs a prior valid setServiceUrl; otherwise this only logs and no thread starts.
		if (serviceUrl == null) {
			LOGGER.error("Cannot start the <StartSendingThread>, the service URL is null.");
			return;
		}

		newRemoteLogSendingThread = new NewRemoteLogSendingThread(messagesToSend, serviceUrl);
		newRemoteLogSendingThread.start();
	}

	/**
	 * Stays silent for appender messages to avoid feeding errors back into the appender. It
	 * returns the trimmed value, so an all-blank name comes back as "", not null.
	 */
	private String getLoginName(boolean fromPlatformFileAppender) {
		String loginName = (String) CommonContext.getConfig("account_name");
		if(loginName != null) {
			loginName = loginName.trim();
		}

		if((loginName == null || loginName.isEmpty()) && !fromPlatformFileAppender) {
			LOGGER.error("Empty login name.");
		}

		return loginName;
	}

	/**
	 * Shuts down the worker threads and marks the remote log as terminated.
	 * Must be called each time if the {@link #initialize()} was called before.
	 */
	public synchronized void flushAndTerminate() {
		// If the remote log is terminated already - skip the termination.
		if (IRemoteLog.RemoteLogState.TERMINATED == remoteLogState) {
			return;
		}

		// Order: stop local logging, then flush the sending thread, then stop the hash cleaner
		// within 30 s (30000 ms). Each step has its own catch, so one failure does not skip the
		// rest.
		if (localLogMessagesThread != null) {
			try {
				localLogMessagesThread.shutdown();
			} catch (Throwable e) {
				LOGGER.error(e.getMessage(), e);
			}
		}

		if (newRemoteLogSendingThread != null) {
			try {
				newRemoteLogSendingThread.flushAndTerminate();
			} catch (Throwable e) {
				LOGGER.error(e.getMessage(), e);
			}
		}

		if (dbLogMessagesHashCleanerThread != null) {
			try {
				dbLogMessagesHashCleanerThread.shutdown(TimeUnit.SECONDS.toMillis(30));
			} catch (Throwable e) {
				LOGGER.error(e.getMessage(), e);
			}
		}

		// After this, getInstance throws and initialize may create a new instance.
		INSTANCE = null;

		remoteLogState = IRemoteLog.RemoteLogState.TERMINATED;
	}

	/**
	 * @return true if remote log is terminated
	 */
	public static synchronized boolean isTerminated() {
		return remoteLogState == IRemoteLog.RemoteLogState.TERMINATED;
	}

	/**
	 * @return true if remote log is started
	 */
	public static synchronized boolean isStarted() {
		return remoteLogState == IRemoteLog.RemoteLogState.STARTED;
	}

	/**
	 * Sends all messages from queue to remote log.
	 */
	public synchronized void flush() {
		if (newRemoteLogSendingThread != null) {
			try {
				newRemoteLogSendingThread.flush();
			} catch (Throwable e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	private void addJSONObject(JSONObject jsonObject, boolean fromPlatformFileAppender) {
		try {
			TimeBean timeBean = getClientTime();
			long timeValue = timeBean.getTime();
			boolean isServerTime = timeBean.isServerTime();

			jsonObject.put("PLATFORM_TIMESTAMP", String.valueOf(timeValue));

			String platformType = (String)jsonObject.get("platform_type");
			if(platformType == null) {
				platformType = GuiUtilsAndConstants.getPlatformName(false);
				if(platformType != null && !platformType.trim().isEmpty()){
					jsonObject.put("platform_type", platformType);
				} else {
					if(!fromPlatformFileAppender) {
						LOGGER.error("Cannot get the platform type.");
					}
				}
			}

			// MESSAGE_ID is a random UUID, "-", then this number, e.g. "<uuid>-42" for the 42nd
			// message.
			long messageSn = messageSequenceNumber.incrementAndGet();

			String messageId = String.valueOf(UUID.randomUUID());
			messageId = messageId + "-" + messageSn;
			jsonObject.put("MESSAGE_ID", messageId);

			NewRemoteLogDataBean newRemoteLogDataBean = new NewRemoteLogDataBean(messageSn, jsonObject, platformType, messageId, isServerTime);

			// With more than 1000 waiting, new messages are dropped and queued ones are kept.
			int size = messagesToSend.size();
			if (size > 1000) {
				if(!fromPlatformFileAppender) {
					LOGGER.error("Cannot send the message to ALS, queue limit(1000) exceeded.");
				}
			} else {
				messagesToSend.offer(newRemoteLogDataBean);
			}
		} catch(Throwable e) {
			if(fromPlatformFileAppender) {
				e.printStackTrace();
			} else {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Server time is used only when known and positive; otherwise the local clock is used. The
	 * flag records which one went into the bean.
	 */
	private TimeBean getClientTime(){
		Long serverTimeValue = GreedContext.getServerTime();
		boolean serverTime = serverTimeValue != null && serverTimeValue > 0;
		if (serverTime) {
			TimeBean timeBean = new TimeBean(serverTimeValue, serverTime);
			return timeBean;
		} else {
			long localTimeValue = System.currentTimeMillis();
			TimeBean timeBean = new TimeBean(localTimeValue, serverTime);
			return timeBean;
		}
	}

	private static class TimeBean{
		private long time;
		private boolean serverTimeFlag;

		public TimeBean(long time, boolean serverTimeFlag) {
			super();
			this.time = time;
			this.serverTimeFlag = serverTimeFlag;
		}

		/**
		 * @return the serverTimeFlag
		 */
		public boolean isServerTime() {
			return serverTimeFlag;
		}

		/**
		 * @param serverTimeFlag the serverTimeFlag to set
		 */
		public void setServerTimeFlag(boolean serverTimeFlag) {
			this.serverTimeFlag = serverTimeFlag;
		}

		/**
		 * @return the time
		 */
		public long getTime() {
			return time;
		}

		public String getTimeAsString(){
			return String.valueOf(time);
		}

		/**
		 * @param time the time to set
		 */
		public void setTime(long time) {
			this.time = time;
		}
	}

	/**
	 * Unlike the overload, this one neither trims the name nor checks fromPlatformFileAppender.
	 */
	private String getLoginName() {
		String loginName = (String) CommonContext.getConfig("account_name");
		if(loginName == null || loginName.trim().isEmpty()) {
			LOGGER.error("Empty login name.");
		}

		return loginName;
	}
}
