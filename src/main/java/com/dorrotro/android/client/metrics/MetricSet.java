/*
 * Tracks one metric as a list of Metric windows, newest at index 0, and rotateWindows shifts that
 * list as days, weeks or months pass since lastUpdate. increment and addTime touch only the newest
 * window. addTime also makes the set time-based, and from then on getMetricValues reports b
 * divided by a for each window instead of a. Tabulator rotates a set before each update, so index
 * 0 belongs to the current period, and stores the set as Gson JSON.
 */
package com.dorrotro.android.client.metrics;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Calendar;

public class MetricSet {
    private final ArrayList<Metric> metrics = new ArrayList<>();
    private boolean isTimeBased = false;
    private long lastUpdate = Calendar.getInstance().getTimeInMillis();

    public final JsonArray getMetricValues(int count)
    {
        int maxSize = metrics.size();
        JsonArray result = new JsonArray();
        // count may exceed the stored windows, and getMetricValue pads the missing indexes.
        for(int i = 0; i < count; i++)
        {
            result.add(getMetricValue(i, maxSize));
        }

        // Check if all entries are empty values. If so, return null
        long targetZeroValue = isTimeBased ? -1 : 0;
        // For example, count 3 on a counting set whose one window holds 2 gives [2,0,0], which is
        // returned, while [0,0,0] returns null; count 0 also returns null.
        for(int i = 0; i < result.size(); i++)
        {
            if(result.get(i).getAsLong() != targetZeroValue)
                return result;
        }

        return null;
    }

    public final void increment()
    {
        // The list is never empty here: the constructor adds one window and rotateWindows always
        // leaves at least one.
        metrics.get(0).a += 1;
    }

    public final void addTime(long value)
    {
        metrics.get(0).a += 1;
        metrics.get(0).b += value;
        // The flag is never cleared, so one timed entry switches the whole set to averages.
        isTimeBased = true;
    }

    public final boolean rotateWindows(TimeUnit unit, int maxWindows) {
        long currentTime = System.currentTimeMillis();
        // diff is in whole units. For example, DAY with lastUpdate on epoch day 19000 and now on
        // day 19002 gives 2, so two empty windows are pushed in front and the oldest beyond
        // maxWindows are dropped. A negative diff skips the loop but still moves lastUpdate and
        // returns true.
        int diff = getUnitsCount(currentTime, unit) - getUnitsCount(lastUpdate, unit);
        if (diff == 0) return false;
        if (diff >= maxWindows) {
            metrics.clear();
            metrics.add(new Metric());

        } else {
            for (int i = 0; i < diff; i++) {
                metrics.add(0,new Metric());
                if (metrics.size() > maxWindows) metrics.remove(metrics.size()-1);
            }
        }
        lastUpdate = currentTime;
        return true;
    }
    public MetricSet(){
        metrics.add(new Metric());
    }

    /**
     * Time-based values use integer division, so a=4 and b=10 give 2. A window with a=0 gives -1,
     * and indexes past the list give 0 or -1.
     */
    private long getMetricValue(int i ,int maxSize)
    {
        if(i< maxSize)
        {
            if(!isTimeBased)
                return metrics.get(i).a;
            else if(metrics.get(i).a!=0)
                return metrics.get(i).b/metrics.get(i).a;
            else return -1;
        }
        else
        {
            if(!isTimeBased)
                return 0;
            else return -1;
        }
    }

    private int getUnitsCount(long timeInMillis, TimeUnit unit) {
        switch (unit) {
            case MONTH:
                Calendar ms = Calendar.getInstance();
                ms.setTimeInMillis(timeInMillis);
                // Months since January 1970 in the default time zone, for example March 1971 gives
                // 12+2=14.
                return (ms.get(Calendar.YEAR) - 1970) * 12
                        + ms.get(Calendar.MONTH);
            case WEEK: // weeks counted from the epoch in UTC, starting on Monday
                // Epoch day 0 was a Thursday, so adding 3 days moves week boundaries to Monday
                // 00:00 UTC; Monday, epoch day 4, gives (4+3)/7=1.
                return (int) ((timeInMillis + 3 * DAY_IN_MILIS) / (7 * DAY_IN_MILIS));
            case DAY:
                // Whole UTC days since the epoch, unlike MONTH, which uses the local calendar.
                return (int) (timeInMillis / DAY_IN_MILIS);
            default:
                return 0; // bad unit
        }
    }

    public static final long DAY_IN_MILIS = 24 * 3600 * 1000;
    public JsonElement toJson()
    {
        // Gson writes the instance fields metrics, isTimeBased and lastUpdate, and skips the
        // static constant.
        return new Gson().toJsonTree(this);
    }


    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public enum TimeUnit {
        DAY("daily"), WEEK("weekly"), MONTH("monthly");
        /**
         * Tabulator writes this label under the "unit" key of its report.
         */
        final String value;
        TimeUnit(String str){value = str;}
    }
}
