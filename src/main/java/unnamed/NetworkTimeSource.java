/*
 * Keeps one reference pair, a network time in milliseconds and the elapsed realtime at which it
 * was read, and answers now() by adding the elapsed realtime that has passed since then.
 * takeReference fills the pair on API 33 and later, once the system has a network time, and
 * setRefreshing calls it when a refresh starts or no reference exists yet. markRefreshRequired
 * flags the reference as stale, which makes it untrustworthy until a later successful
 * takeReference clears the flag. serialize and restore carry the pair across restarts as the JSON
 * keys "time" and "elapsed".
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.DateTimeException;

/**
 * The time that the network (NITZ / the system's network time) gave the device: a reference of
 * network time against elapsed realtime, taken from SystemClock.currentNetworkTimeClock (API 33).
 */
public class NetworkTimeSource implements RefreshStatus, SerializableProvider, RefreshableProvider {

    /**
     * -1 means no reference yet; isReady and getCacheAge test for a negative value.
     */
    public long referenceTime = -1;
    public long referenceElapsed = -1;
    public boolean refreshing = false;
    public boolean refreshRequired = false;

    public NetworkTimeSource(Context context) {
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // This also runs when refreshing is turned off, so a source that never got a reference
        // tries again, for example once the network time has become available.
        if (refreshing || referenceTime < 0) {
            takeReference();
        }
    }

    public final void takeReference() {
        if (Build.VERSION.SDK_INT < 33) {
            return;
        }
        try {
            long network = SystemClock.currentNetworkTimeClock().millis();
            // The elapsed stamp is read right after the network time so that both describe the
            // same moment; on DateTimeException neither field nor the flag changes.
            referenceElapsed = SystemClock.elapsedRealtime();
            referenceTime = network;
            refreshRequired = false;
        } catch (DateTimeException e) {
            // the network has not given a time yet
        }
    }

    @Override
    public boolean needsRefresh() {
        return refreshRequired;
    }

    @Override
    public boolean isRefreshable() {
        return true;
    }

    @Override
    public boolean isReady() {
        return referenceTime >= 0;
    }

    @Override
    public boolean isTrustworthy() {
        return isReady() && !refreshRequired;
    }

    @Override
    public String getName() {
        return "SystemNetwork";
    }

    @Override
    public long getCacheAge() {
        // Long.MAX_VALUE stands for no reference, so an age comparison treats it as the oldest
        // possible.
        return isReady() ? SystemClock.elapsedRealtime() - referenceElapsed : Long.MAX_VALUE;
    }

    @Override
    public long now() {
        // For example, a reference of 1,000,000 taken at elapsed 5,000 and read at elapsed 8,000
        // gives 1,000,000 + 3,000 = 1,003,000.
        return referenceTime + (SystemClock.elapsedRealtime() - referenceElapsed);
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void markRefreshRequired() {
        refreshRequired = true;
    }

    @Override
    public JSONObject serialize() {
        JSONObject state = new JSONObject();
        try {
            state.put("time", referenceTime);
            state.put("elapsed", referenceElapsed);
        } catch (JSONException e) {
            return null;
        }
        return state;
    }

    @Override
    public boolean restore(JSONObject state) {
        long time = state.optLong("time", -1);
        long elapsed = state.optLong("elapsed", -1);
        // Elapsed realtime restarts at zero on boot, so a saved elapsed stamp above the current
        // one cannot come from this boot; the state is refused and the fields keep their values.
        if (time < 0 || elapsed < 0 || elapsed > SystemClock.elapsedRealtime()) {
            return false;
        }
        referenceTime = time;
        referenceElapsed = elapsed;
        return true;
    }
}
