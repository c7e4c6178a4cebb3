/*
 * Holds an NTP reference pair that is set from outside: referenceTime and referenceElapsed are
 * public, and restore is the only method here that fills them. now() extends the reference by the
 * elapsed realtime passed since it was taken, and clear() drops it. While no reference is held,
 * needsRefresh is true. The source reports itself as not refreshable, and its pair is saved and
 * loaded as JSON under "time" and "elapsed".
 */
package unnamed;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Time from an external NTP server: a saved reference of NTP time against elapsed realtime,
 * valid until cleared.
 */
public class NtpTimeSource implements RefreshStatus, SerializableProvider {

    /**
     * -1 marks no reference; clear() resets both fields to it.
     */
    public long referenceTime = -1;
    public long referenceElapsed = -1;

    public void clear() {
        referenceTime = -1;
        referenceElapsed = -1;
    }

    @Override
    public boolean needsRefresh() {
        return !isReady();
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public boolean isReady() {
        return referenceTime >= 0;
    }

    @Override
    public boolean isTrustworthy() {
        return isReady();
    }

    @Override
    public String getName() {
        return "ExternalNtp";
    }

    @Override
    public long getCacheAge() {
        return isReady() ? SystemClock.elapsedRealtime() - referenceElapsed : Long.MAX_VALUE;
    }

    @Override
    public long now() {
        return referenceTime + (SystemClock.elapsedRealtime() - referenceElapsed);
    }

    @Override
    public boolean isPersistent() {
        return true;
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
        // Refuses a negative or missing value, and an elapsed stamp later than the current elapsed
        // realtime, which cannot come from this boot.
        if (time < 0 || elapsed < 0 || elapsed > SystemClock.elapsedRealtime()) {
            return false;
        }
        referenceTime = time;
        referenceElapsed = elapsed;
        return true;
    }
}
