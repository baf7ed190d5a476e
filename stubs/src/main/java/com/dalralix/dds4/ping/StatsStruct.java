// Stand-in for the transport library's ping statistics (outside code): first, last, minimum, maximum and average of samples.
package com.dalralix.dds4.ping;

public class StatsStruct {
    private long count;
    private double first;
    private double last;
    private double min;
    private double max;
    private double sum;

    public synchronized void add(double value) {
        first = count == 0 ? value : first;
        min = count == 0 ? value : Math.min(min, value);
        max = count == 0 ? value : Math.max(max, value);
        last = value;
        sum += value;
        count++;
    }

    public synchronized long getCount() { return count; }
    public synchronized double getFirst() { return first; }
    public synchronized double getLast() { return last; }
    public synchronized double getMin() { return min; }
    public synchronized double getMax() { return max; }
    public synchronized double getAverage() { return count == 0 ? 0 : sum / count; }
    public long getRoundedFirst() { return Math.round(getFirst()); }
    public long getRoundedLast() { return Math.round(getLast()); }
    public long getRoundedMin() { return Math.round(getMin()); }
    public long getRoundedMax() { return Math.round(getMax()); }
    public long getRoundedAverage() { return Math.round(getAverage()); }
}
