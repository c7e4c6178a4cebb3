package com.dorrotro.android.client.metrics;

/**
 * One time window of a metric: a counts the samples, b sums their values. Gson keeps these
 * names in the stored metric data.
 */
public class Metric {
    public long a;
    public long b;
}
