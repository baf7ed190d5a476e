// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

public interface LoadingProgressListener {
    void dataLoaded(long start, long end, long currentPosition, String information);
    void loadingFinished(boolean allDataLoaded, long start, long end, long currentPosition);
    boolean stopJob();
}
