/*
 * Accumulates timings for one named test. Each addRun call adds the time to a running total,
 * updates the minimum and maximum, and increments the count. The getters report those values, and
 * the average is derived from the total and the count.
 */
package com.dalralix.dds2.greed;

class TestRecorder {

    String test;
    long totalTime = 0;
    /**
     * The minimum starts at the largest long and the maximum at the smallest, so the first addRun
     * replaces both.
     */
    long minTime = Long.MAX_VALUE;
    long maxTime = Long.MIN_VALUE;
    int runCount = 0;

    public final long getMaxTime() {
        return maxTime;
    }

    public final long getMinTime() {
        return minTime;
    }

    public final String getTestName() {
        return test;
    }

    /**
     * Integer division truncates, so a total of 10 over 3 runs gives 3. With no runs recorded,
     * this throws ArithmeticException.
     */
    public final long getAverage() {
        return totalTime / runCount;
    }

    public TestRecorder(String testName) {
        test = testName;
    }

    public void addRun(long time) {
        totalTime += time;
        if (minTime > time) {
            minTime = time;
        }
        if (maxTime < time) {
            maxTime = time;
        }
        runCount++;
    }
}
