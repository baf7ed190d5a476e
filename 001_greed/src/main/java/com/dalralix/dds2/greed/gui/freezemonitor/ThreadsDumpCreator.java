/*
 * Builds a text dump of the JVM's threads for a detected freeze: a header with the freeze length
 * in nanoseconds, then the stack of each thread whose trace mentions "dalralix". Two
 * StringBuilders are reused between calls. The last result is kept, so a call that fails returns
 * the previous dump. setThread must be called before createAndGet, because the loop queries that
 * thread to abort early.
 */
package com.dalralix.dds2.greed.gui.freezemonitor;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadsDumpCreator implements IThreadsDumpCreator {
	
    private static final Logger LOGGER = LoggerFactory.getLogger(ThreadsDumpCreator.class);
    
	private final StringBuilder stackTraceBuf;
	private final StringBuilder dumpBuf;
	private String threadDump;
	private volatile Thread thread;
	private volatile long freeze;

	public ThreadsDumpCreator() {
		// TODO does it make sense to optimize the memory reserved for stacktrace and dump?
		stackTraceBuf = new StringBuilder(2048);
		dumpBuf = new StringBuilder(5120);
		threadDump = "";
	}

	@Override
	public synchronized String createAndGet() {
		try {
			Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
			Set<Map.Entry<Thread, StackTraceElement[]>> entrySet = allStackTraces.entrySet();
			dumpBuf.delete(0, dumpBuf.length());
			dumpBuf.append("EDT-Freeze: ").append(freeze).append(" nanoseconds,").append('\n');
			for (Map.Entry<Thread, StackTraceElement[]> entry : entrySet ) {
				// Checked before each thread, so an interrupted watcher stops at once and gets an
				// empty string instead of a partial dump.
				if(thread.isInterrupted()) {
					return "";
				}
				stackTraceBuf.delete(0, stackTraceBuf.length());			    	
				Thread key = entry.getKey();
				String name = key.getName();
				stackTraceBuf.append(" thread-name=").append(name).append('\n');
				StackTraceElement[] stackTrace = key.getStackTrace();
				for (StackTraceElement stackTraceElement : stackTrace) {
					String fileName = stackTraceElement.getFileName();
					String className = stackTraceElement.getClassName();
					String methodName = stackTraceElement.getMethodName();
					int lineNumber = stackTraceElement.getLineNumber();
					// Each frame is written as "    at Class.method(File.java:42)"; the part in
					// parentheses is dropped when the frame has no file name.
					stackTraceBuf.append("    at ").append(className).append('.').append(methodName);
					if (fileName != null && !fileName.isEmpty()) {
						stackTraceBuf.append('(').append(fileName).append(':').append(lineNumber).append(')');
					}
					stackTraceBuf.append('\n');
				}					
				String trace = stackTraceBuf.toString();
				// Only traces whose text, thread name included, contains "dalralix" are kept; all
				// other threads are left out of the dump.
				if (accept(trace)) {
					dumpBuf.append(trace);
				}
			} // for
			threadDump = dumpBuf.toString(); // new object
			dumpBuf.delete(0, dumpBuf.length()); // if thread is interrupted and freeze detected in parallel, prevents duplicated strings
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		// After an exception this returns the last successful dump, or the empty string set in the
		// constructor if there is none.
		return threadDump;
	}
	
	private static boolean accept(String trace) {
		if (trace.contains("dalralix")) {
			return true;
		}
		return false;
	}

	@Override
	public void setThread(Thread thread) {
		this.thread = thread;
	}

	@Override
	public void setFreeze(long freeze) {
		this.freeze = freeze;
	}	
}
