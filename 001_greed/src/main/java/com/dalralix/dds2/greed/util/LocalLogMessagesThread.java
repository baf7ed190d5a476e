/*
 * A thread drains the shared local log message queue and keeps only ERROR and FATAL entries. It
 * turns each one into a single text of logger name, message and de-duplicated stack trace lines,
 * and hands it to RemoteDevLog with a level, a message type and, for stack traces, an exception
 * group name. It also passes a second text, built from the stack lines after the first, as hash
 * input. run repeats doWork until an END_MARKER item is polled. shutdown enqueues that marker and
 * then waits for run to set canceled, so it must follow start(). The two builders are reused
 * across items and are used only by this thread.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.remotelog.IRemoteDevLog;
import com.dalralix.dds2.greed.remotelog.RemoteLogExceptionGroupBean;
import com.dalralix.login.controller.LocalLogMessageBean;
import com.dalralix.login.controller.LocalLogMessageQueue;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.ThrowableInformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Local log message thread.
 */
public class LocalLogMessagesThread extends Thread {

	private static final Logger LOGGER = LoggerFactory.getLogger(LocalLogMessagesThread.class);

	/**
	 * Created on first use and emptied at the start of each item, so text from an earlier item
	 * never leaks into the next, even one that returned early.
	 */
	private StringBuilder messageBuffer = null;

	/**
	 * Collects unique stack lines except array element 0, which in a log4j throwable
	 * representation is the exception's toString with its message. Traces that differ only in that
	 * first line therefore give the same hash text.
	 */
	private StringBuilder bufferForMessageHash = null;

	/**
	 * Set by doWork when the end marker arrives and ends the run loop. Both flags are volatile, so
	 * each thread sees the other's write.
	 */
	private volatile boolean cancel = false;

	/**
	 * Set by run after its loop ends; shutdown polls it to know the thread has finished.
	 */
	private volatile boolean canceled = false;

	public LocalLogMessagesThread() {
		setName("LocalLogMessagesThread");
	}

	@Override
	public void run() {
		while (!this.cancel) {
			doWork();
		}
		// Reached only after the end marker, so shutdown's wait ends only once the queue has
		// delivered the marker.
		this.canceled = true;
	}

	/**
	 * Do work in the thread.
	 */
	private void doWork() {
		try {
			LocalLogMessageQueue localLogMessageQueue = LocalLogMessageQueue.getInstance();

			final LocalLogMessageBean localLogMessageBean = localLogMessageQueue.poll();

			LocalLogMessageBean.LocalLogMessageBeanType localLogMessageBeanType = localLogMessageBean.getLocalLogMessageBeanType();

			if (localLogMessageBeanType == LocalLogMessageBean.LocalLogMessageBeanType.END_MARKER) {

				// stop the thread. We received end marker element
				this.cancel = true;

				// stop processing
				return;

			}

			// boolean we have stack trace in case of exception
			boolean stackTrace = false;

			if (this.messageBuffer == null) {
				this.messageBuffer = new StringBuilder(2048);
			} else {
				// it clear buffer
				this.messageBuffer.delete(0, this.messageBuffer.length());
			}

			if (this.bufferForMessageHash == null) {
				this.bufferForMessageHash = new StringBuilder(2048);
			} else {
				// it clear buffer
				this.bufferForMessageHash.delete(0, this.bufferForMessageHash.length());
			}

			// message level, ERROR, FATAL
			Level level = localLogMessageBean.getLevel();

			// only FATAL and ERROR messages are forwarded
			if (!(Level.FATAL == level || Level.ERROR == level)) {
				// below threshold
				return;

			}

			String loggerName = localLogMessageBean.getLoggerName();

			String renderedMessage = localLogMessageBean.getRenderedMessage();

			// trim before writing in the buffer

			if (loggerName != null) {
				// Blank logger names and messages are left out, so an entry with neither still
				// goes through with only its stack lines.
				loggerName = loggerName.trim();

				if (!loggerName.isEmpty()) {
					this.messageBuffer.append(loggerName);
				}
			}

			if (renderedMessage != null) {
				renderedMessage = renderedMessage.trim();

				if (!renderedMessage.isEmpty()) {
					this.messageBuffer.append(Layout.LINE_SEP);
					this.messageBuffer.append(renderedMessage);
				}

			}

			// stackTrace becomes true only for a non-empty array. Null and blank lines are dropped
			// after trimming, and repeats are dropped. For example, ["X: boom", "at A.b", "at
			// A.b", " "] puts "X: boom" and "at A.b" in the message and only "at A.b" in the hash
			// text.
			String[] throwableStrRep = localLogMessageBean.getThrowableStrRep();
			if (throwableStrRep != null) {

				if (throwableStrRep.length > 0) {
					stackTrace = true;
				}
				// must not overload remote log server with lines duplicates
				Set<String> uniqueStackTraceLines = new HashSet<String>();

				for (int i = 0; i < throwableStrRep.length; i++) {

					String throwableLine = throwableStrRep[i];

					// trim before writing in the buffer

					if (throwableLine != null) {
						throwableLine = throwableLine.trim();
					}

					if (throwableLine != null && !throwableLine.isEmpty()) {

						// we must not overload remote log server with duplicate lines

						if (!uniqueStackTraceLines.contains(throwableLine)) {

							uniqueStackTraceLines.add(throwableLine);

							this.messageBuffer.append(Layout.LINE_SEP);
							this.messageBuffer.append(throwableLine);

							// The test uses the array index, not the count of lines appended, so
							// when element 0 is blank the first line kept still goes into the hash
							// text.
							if (i > 0) {
								this.bufferForMessageHash.append(throwableLine);
							}

						}

					}

				}

			}

			IRemoteDevLog.RemoteLogMessageLevel remoteLogMessageLevel = null;

			// Only FATAL and ERROR get this far because of the threshold check above.
			if (Level.FATAL == level) {
				remoteLogMessageLevel = IRemoteDevLog.RemoteLogMessageLevel.FATAL_MESSAGE;
			} else if (Level.ERROR == level) {
				remoteLogMessageLevel = IRemoteDevLog.RemoteLogMessageLevel.ERROR_MESSAGE;
			} else {
				LogLog.error("Unsupported MessageType:" + level.toString());
			}

			IRemoteDevLog.RemoteLogMessageType remoteLogMessageType = IRemoteDevLog.RemoteLogMessageType.PLAIN_MESSAGE;

			if (stackTrace) {
				remoteLogMessageType = IRemoteDevLog.RemoteLogMessageType.STACK_TRACE;
			}

			// Recognize statistics by key phrases 

			String tempMessage = this.messageBuffer.toString();

			// The marker checks run in order and each overwrites the type, so text matching
			// several markers gets the type of the last one matched. A stack trace that matches a
			// marker loses the STACK_TRACE type and so gets no exception group below.
			if (tempMessage.contains("AccountInfoMessageInit") && tempMessage.contains("Timeout") && tempMessage.contains("ping")) {

				remoteLogMessageType = IRemoteDevLog.RemoteLogMessageType.STATISTICS;

			}

			if (tempMessage.contains("JFOREX_7071")) {

				remoteLogMessageType = IRemoteDevLog.RemoteLogMessageType.UI_STATISTICS_FREEZE;

			}

			if (tempMessage.contains("EDT-Freeze:")) {

				remoteLogMessageType = IRemoteDevLog.RemoteLogMessageType.STATISTICS;

			}

			if (tempMessage.contains("JFOREX-8316:")) {

				remoteLogMessageType = IRemoteDevLog.RemoteLogMessageType.TICKS_STATISTICS;

			}
			RemoteLogExceptionGroupBean remoteLogExceptionGroupBean = null;

			final StringBuffer exceptionClassNameSB = new StringBuffer(64);

			// The group name comes from getClazz. Any failure while reading the throwable is
			// ignored, and an absent or empty group falls back to UNKNOWN_EXCEPTION_GROUP.
			if (IRemoteDevLog.RemoteLogMessageType.STACK_TRACE == remoteLogMessageType) {
				// lets look for exception groups
				try {
					ThrowableInformation throwableInformation = localLogMessageBean.getThrowableInformation();
					if (throwableInformation != null) {
						Throwable throwable = throwableInformation.getThrowable();
						if (throwable != null) {
							// append group name
							getClazz(throwable.getClass(), exceptionClassNameSB);
							remoteLogExceptionGroupBean = new RemoteLogExceptionGroupBean(exceptionClassNameSB.toString());
						}
					}
				} catch (Throwable e) {
				}

				// if remoteLogExceptionGroupBean is null or empty, then use "UNKNOWN_EXCEPTION_GROUP" as exception group name
				if (remoteLogExceptionGroupBean == null || remoteLogExceptionGroupBean.isEmpty()) {
					remoteLogExceptionGroupBean = new RemoteLogExceptionGroupBean("UNKNOWN_EXCEPTION_GROUP");
				}

			}

			RemoteDevLog remoteDevLog = RemoteDevLog.getInstance();
			remoteDevLog.addMessage(remoteLogMessageType, remoteLogMessageLevel, remoteLogExceptionGroupBean,
			        this.messageBuffer.toString(),true,this.bufferForMessageHash.toString());

		} catch (Throwable e) {
			// A failure on one item is reported, and the run loop continues with the next.
			LogLog.error(e.getMessage(), e);
		}

	}

	/**
	 * Shut down the thread.
	 */
	public synchronized void shutdown() {

		// A NEW thread is rejected because nothing would consume the marker and the wait below
		// would never end. The method is synchronized, so a second caller waits, then finds
		// canceled set and only logs that shutdown is done.
		Thread.State state = getState();
		if (state == Thread.State.NEW) {
			LogLog.error("Cannot shutdown, the thread in NEW state.");
			return;
		}

		if (this.canceled) {
			LogLog.error("The shutdown is already done.");
			return;
		}

		LocalLogMessageQueue localLogMessageQueue = LocalLogMessageQueue.getInstance();

		LocalLogMessageBean localLogMessageBean = new LocalLogMessageBean(LocalLogMessageBean.LocalLogMessageBeanType.END_MARKER);

		localLogMessageQueue.put(localLogMessageBean);

		// Polls every 200 ms. Interruptions are swallowed, so the wait continues until run
		// finishes.
		while (!this.canceled) {
			// sleep before next check
			try {
				// sleep on 200 ms
				Thread.sleep(200);
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Walks up the superclass chain and names the class directly below a root. For example,
	 * FileNotFoundException extends IOException, which extends Exception, so the name is
	 * "IOException". IllegalArgumentException, whose superclass is RuntimeException, is named
	 * "IllegalArgumentException", and a plain Exception is named "Exception".
	 */
	private static void getClazz(Class<?> clazz, StringBuffer sb) {
		if (isBaseClass(clazz)) {
			sb.append(clazz.getSimpleName());
		} else {
			Class<?> superClazz = clazz.getSuperclass();
			if (isBaseClass(superClazz)) {
				sb.append(clazz.getSimpleName());
			} else {
				getClazz(superClazz, sb);
			}
		}
	}

	private static boolean isBaseClass(Class<?> clazz) {
		// These four classes are treated as roots, so the recursion stops at them for any
		// Throwable.
		return clazz == RuntimeException.class || clazz == Exception.class || clazz == Throwable.class || clazz == Object.class;
	}
}
