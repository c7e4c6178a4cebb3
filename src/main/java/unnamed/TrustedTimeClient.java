/*
 * Chooses a current time source from three candidates: a network source, an NTP source, and the
 * system clock as a last resort. It records when the choice was made using elapsedRealtime and
 * saves the choice as JSON under a fixed state key through Config, restoring it on startup if it
 * is still fresh. The RefreshStatus methods delegate to the current provider and treat "no
 * provider" as not ready. Selection runs in refreshSelection and ensureFresh, persistence in
 * setProvider, and invalidation in reset and onTimeChange.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

public class TrustedTimeClient implements RefreshStatus {
    /**
     * Null until a restore or a selection succeeds; now throws while it is null.
     */
    public RefreshStatus currentProvider = null;
    public final NetworkTimeSource networkSource;
    public final NtpTimeSource ntpSource;
    /**
     * Boot-relative time of the last selection, or Long.MIN_VALUE when unset. A negative value
     * always counts as stale in isProviderFresh.
     */
    public long selectedAt;
    /**
     * True only while refreshSelection runs. ensureFresh reads it before taking the lock.
     */
    public boolean selecting;
    public final SystemTimeSource untrustedSource;

    @Override // unnamed.RefreshStatus
    public synchronized boolean isTrustworthy() {
        RefreshStatus refreshStatus = this.currentProvider;
        return refreshStatus != null && isProviderValid(refreshStatus);
    }

    @Override // unnamed.RefreshStatus
    public long now() {
        RefreshStatus timeProvider = this.currentProvider;
        IllegalStateException e = null;
        if (timeProvider == null) {
            e = new IllegalStateException("mTimeProvider is null");
        } else if (!timeProvider.isReady()) {
            e = new IllegalStateException("mTimeProvider '" + timeProvider.getName() + "' not ready");
        }
        if (e == null) {
            return timeProvider.now();
        }
        throw e;
    }

    /**
     * A null context is rejected. With autoLoad, the saved selection is restored right away.
     */
    public TrustedTimeClient(Context context, boolean autoLoad) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null on creation of TrustedTimeProvider instance");
        }
        this.networkSource = new NetworkTimeSource(context);
        this.untrustedSource = new SystemTimeSource();
        this.ntpSource = new NtpTimeSource();
        this.selectedAt = Long.MIN_VALUE;
        this.selecting = false;
        if (autoLoad) {
            loadState(context);
        }
    }

    @Override // unnamed.RefreshStatus
    public long getCacheAge() {
        RefreshStatus timeProvider = this.currentProvider;
        if (timeProvider == null) {
            // Long.MAX_VALUE stands for "no data" when there is no provider.
            return Long.MAX_VALUE;
        }
        return timeProvider.getCacheAge();
    }

    @Override // unnamed.RefreshStatus
    public boolean isPersistent() {
        RefreshStatus refreshStatus = this.currentProvider;
        return refreshStatus != null && refreshStatus.isPersistent();
    }

    public final void loadState(Context context) {
        JSONObject obj = Config.getObjectState(context, "c.m.v.se.l.t.ttp");
        restoreProvider(obj);
    }

    /**
     * All three keys must be present. The saved time must lie between 0 and the current
     * elapsedRealtime; a larger value comes from before the last boot, since that clock restarts
     * at boot. For example, a saved 5,000,000 ms with an uptime of 1,000,000 ms is rejected. Bad
     * JSON and unknown names return false.
     */
    private boolean restoreProvider(JSONObject obj) {
        if (obj == null) {
            return false;
        }
        if (obj.has("timeProviderName") && obj.has("timeProviderObj") && obj.has("providerSelectionAt")) {
            try {
                long selectedAt = obj.getLong("providerSelectionAt");
                String name = obj.getString("timeProviderName");
                JSONObject providerObject = obj.getJSONObject("timeProviderObj");
                if (selectedAt >= 0 && selectedAt <= SystemClock.elapsedRealtime()) {
                    switch (name) {
                        case "ExternalNtp":
                            return adoptProvider(ntpSource, providerObject, selectedAt);
                        case "SystemNetwork":
                            return adoptProvider(networkSource, providerObject, selectedAt);
                        case "SystemUntrusted":
                            return adoptProvider(untrustedSource, providerObject, selectedAt);
                        default:
                            return false;
                    }
                }
            } catch (JSONException jSONException) {
            }
        }
        return false;
    }

    /**
     * Persistent providers stay fresh for 432,000,000 ms and others for 25,000 ms. For example, a
     * non-persistent provider selected at 10,000 and checked at 30,000 has an age of 20,000 and is
     * fresh; checked at 40,000 it is stale. A negative age also counts as stale.
     */
    public final boolean isProviderFresh(RefreshStatus provider, long providerSelectedAt2) {
        if (providerSelectedAt2 < 0) {
            return false;
        }
        // persistent providers stay valid for five days, others for 25 seconds
        long maxAge = provider.isPersistent() ? 432000000L : 25000L;
        long age = SystemClock.elapsedRealtime() - providerSelectedAt2;
        return age >= 0 && age < maxAge;
    }

    /**
     * A serializable provider is adopted only when it is fresh and its saved data restores. The
     * saved selection time is kept, so the freshness window continues from the original choice
     * rather than starting over.
     */
    public final boolean adoptProvider(RefreshStatus provider, JSONObject providerData, long providerSelectedAt2) {
        if (!(provider instanceof SerializableProvider)) {
            return true;
        }
        if (!isProviderFresh(provider, providerSelectedAt2) || !((SerializableProvider) provider).restore(providerData)) {
            return false;
        }
        this.selectedAt = providerSelectedAt2;
        this.currentProvider = provider;
        return true;
    }

    /**
     * The shared instance loads its saved state on first creation.
     */
    public static synchronized TrustedTimeClient getInstance(Context context) {
        TrustedTimeClient instance;
        synchronized (TrustedTimeClient.class) {
            instance = getOrCreateInstance(context, true);
        }
        return instance;
    }

    /**
     * Only the first call's context and load flag take effect; later calls return the existing
     * instance.
     */
    public static synchronized TrustedTimeClient getOrCreateInstance(Context context, boolean load) {
        TrustedTimeClient trustedTimeClient;
        synchronized (TrustedTimeClient.class) {
            if (INSTANCE == null) {
                INSTANCE = new TrustedTimeClient(context, load);
            }
            trustedTimeClient = INSTANCE;
        }
        return trustedTimeClient;
    }

    /**
     * Tries the network source, then NTP, and otherwise takes the system clock unconditionally, so
     * a provider is always set afterwards. It returns whether the chosen provider is persistent.
     */
    public final synchronized boolean selectProvider(Context context) {
        String msg;
        if (tryUse(context, this.networkSource)) {
            msg = "selectTimeProvider using 1st choice " + getName();
            Log2.info("", msg);
        } else if (tryUse(context, this.ntpSource)) {
            msg = "selectTimeProvider using 2nd choice " + getName();
            Log2.info("", msg);
        } else {
            setProvider(context, this.untrustedSource);
            String msg2 = "selectTimeProvider using fallback " + getName();
            Log2.warn("", msg2);
        }
        return isPersistent();
    }

    /**
     * The saved state and the NTP data are always cleared. The selection time is reset only when
     * the current provider is ready, which then makes needsSelection report true.
     */
    public synchronized void reset(Context context) {
        boolean isReady = isReady();
        if (isReady) {
            this.selectedAt = Long.MIN_VALUE;
        }
        this.ntpSource.clear();
        Config.setObjectState(context, (JSONObject) null, "c.m.v.se.l.t.ttp");
    }

    /**
     * While this runs, ensureFresh returns true at once. Without a needed selection, the result is
     * just whether the current provider is persistent.
     */
    public synchronized boolean refreshSelection(Context context) {
        this.selecting = true;
        this.networkSource.setRefreshing(true);
        boolean result = needsSelection() ? selectProvider(context) : isPersistent();
        this.selecting = false;
        return result;
    }

    /**
     * Clears the network source's refreshing mark and tries only that source; NTP and the fallback
     * are left to selectProvider.
     */
    public final boolean tryFirstChoice(Context context) {
        synchronized (this) {
            this.networkSource.setRefreshing(false);
            if (tryUse(context, this.networkSource)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Selection is needed when there is no provider, it is not ready, it needs a refresh, or its
     * window from isProviderFresh has passed.
     */
    public final boolean needsSelection() {
        RefreshStatus refreshStatus = this.currentProvider;
        long providerSelectedAt = this.selectedAt;
        return refreshStatus == null || !refreshStatus.isReady() || refreshStatus.needsRefresh() || !isProviderFresh(refreshStatus, providerSelectedAt);
    }

    /**
     * A ready provider that needs no refresh is taken at once. A ready provider that does need a
     * refresh is still taken if it reports itself trustworthy. A provider that is not ready is
     * never taken.
     */
    public final boolean tryUse(Context context, RefreshStatus provider) {
        if (provider.isReady() && !provider.needsRefresh()) {
            setProvider(context, provider);
            return true;
        } else if (!isProviderValid(provider) || !provider.isReady()) {
            return false;
        } else {
            setProvider(context, provider);
            return true;
        }
    }

    /**
     * Each new choice gets a new timestamp and is saved immediately, so a restart can restore it.
     */
    public final void setProvider(Context context, RefreshStatus provider) {
        this.currentProvider = provider;
        this.selectedAt = SystemClock.elapsedRealtime();
        persistState(context);
    }

    /**
     * Returns the provider's isTrustworthy answer.
     */
    public final boolean isProviderValid(RefreshStatus provider) {
        provider.getName();
        provider.isReady();
        SystemClock.elapsedRealtime();
        if (provider.isReady()) {
            provider.now();
        }
        boolean valid = provider.isTrustworthy();
        SystemClock.elapsedRealtime();
        if (provider.isReady()) {
            provider.now();
        }
        return valid;
    }

    public final void persistState(Context context) {
        Config.setObjectState(context, serializeState(), "c.m.v.se.l.t.ttp");
    }

    /**
     * The selection time is always written. The name and data are added only for serializable
     * providers, and the name is the one restoreProvider switches on. A JSON error returns null,
     * which persistState then stores.
     */
    private JSONObject serializeState() {
        JSONObject result = new JSONObject();
        try {
            result.put("providerSelectionAt", this.selectedAt);
            RefreshStatus refreshStatus = this.currentProvider;
            if (refreshStatus != null) {
                RefreshStatus provider = refreshStatus;
                if (provider instanceof SerializableProvider) {
                    JSONObject obj = ((SerializableProvider) provider).serialize();
                    result.put("timeProviderName", getName());
                    result.put("timeProviderObj", obj);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return result;
    }

    /**
     * Marks the current provider for refresh only when it is ready, refreshable and a
     * RefreshableProvider. Its needsRefresh then makes needsSelection true on the next check.
     */
    public synchronized void onTimeChange() {
        RefreshStatus refreshStatus = this.currentProvider;
        if (refreshStatus != null && refreshStatus.isReady() && refreshStatus.isRefreshable()) {
            if (refreshStatus instanceof RefreshableProvider) {
                Log2.debug("", "handleTimeChange - marking current provider as refreshRequired");
                ((RefreshableProvider) refreshStatus).markRefreshRequired();
            }
        }
    }

    /**
     * Returns true when a selection is under way or the network source could not be taken. It
     * returns false when the current choice is still valid or the network source was just adopted.
     */
    public boolean ensureFresh(Context context) {
        if (this.selecting) {
            return true;
        }
        synchronized (this) {
            if (needsSelection()) {
                return !tryFirstChoice(context);
            }
            return false;
        }
    }

    @Override
    public boolean needsRefresh() {
        RefreshStatus refreshStatus = this.currentProvider;
        // With no provider a refresh is always reported as needed.
        return refreshStatus == null || refreshStatus.needsRefresh();
    }

    @Override
    public boolean isRefreshable() {
        RefreshStatus refreshStatus = this.currentProvider;
        return refreshStatus != null && refreshStatus.isRefreshable();
    }

    @Override
    public boolean isReady() {
        RefreshStatus refreshStatus = this.currentProvider;
        return refreshStatus != null && refreshStatus.isReady();
    }

    @Override
    public String getName() {
        RefreshStatus timeProvider = this.currentProvider;
        return timeProvider == null ? null : timeProvider.getName();
    }

    /**
     * Refreshes carrier privileges, then applies the current time to DozeHelper. It throws through
     * now when no ready provider exists.
     */
    public synchronized void syncTime(Context context) {
        CarrierPrivileges.refresh(context);
        System.currentTimeMillis();
        now();
        DozeHelper.getInstance().apply(context, now());
    }

    /**
     * Chosen time minus the device clock. For example, 1,000,500 against 1,000,000 gives 500,
     * meaning the device clock is 500 ms behind.
     */
    public long getOffsetMillis() {
        return now() - System.currentTimeMillis();
    }

    @Override
    public String toString() {
        long now = SystemClock.elapsedRealtime();
        if (this.currentProvider == null) {
            return "provider:NULL";
        }
        // The provider age is selectedAt minus the current uptime, so it is negative for a past
        // selection. The cache age is shown only when the provider is ready.
        return String.format("providerAge:%s provider:%s (ready:%b cacheAge:%s)", Log2.formatMillis(this.selectedAt - now), getName(), Boolean.valueOf(isReady()), isReady() ? Log2.formatMillis(getCacheAge()) : "N/A");
    }

    /**
     * Created by getOrCreateInstance and shared across callers.
     */
    public static TrustedTimeClient INSTANCE = null;

}
