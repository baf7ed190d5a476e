package com.dalralix.dds2.greed.gui.freezemonitor;

/**
 * Builds a text dump of thread stacks for a detected freeze. Callers set the freeze length and the
 * watching thread before calling createAndGet.
 */
public interface IThreadsDumpCreator {
	
    /**
     * Creates threads dump and returns it as a String.
     * 
     * @return threads dump or an empty string.
     */
    String createAndGet();
    
    /**
     * Sets the thread to the threads dump creator.
     * Should be only the last thread set.
     * 
     * @param thread The thread to set.
     */
    void setThread(Thread thread);
    
    /**
     * Sets the freeze number to the threads dump creator.
     * 
     * @param freeze The freeze number to set.
     */
    void setFreeze(long freeze);
}
