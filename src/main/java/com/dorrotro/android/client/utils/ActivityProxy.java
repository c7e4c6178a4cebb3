/*
 * Lets a background thread run code inside an Activity and wait for the answer. Each registered
 * proxy sits in a static map under its hash code, which reaches a WorkerActivity as an Intent
 * extra or a saved-state value, and onActivityCreate uses it to find the proxy and observe its
 * liveData. executeInActivity posts a command to liveData and blocks on resultSignal until the
 * command, run by the Activity's observer, calls onResult. When the Activity really finishes,
 * onActivityDestroy unregisters the proxy and wakes any waiting thread with an
 * InterruptedException, so the waiting call fails instead of hanging.
 */
package com.dorrotro.android.client.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import unnamed.HostActivity;
import unnamed.ResultSink;

//#######################################################################################################################
public class ActivityProxy {
    //===================================================================================================================
    private final static String LOG_TAG = "ActivityProxy";
    private final static String AP_HASHCODE = "AP_HASHCODE";
    public final static HashMap<Integer,ActivityProxy> proxies = new HashMap<>();

    public final String callingPackageName;
    public final ComponentName callingComponent;
    public final Context appContext;
    /**
     * Carries the pending command to the observing Activity; onResult then posts null, which
     * runCommand ignores.
     */
    public final ResultSink liveData = new ResultSink();
    /**
     * Released once for each onResult; executeInActivity acquires it once for each command.
     */
    public final Semaphore resultSignal = new Semaphore(0, true);
    /**
     * When false, commands cannot run and startActivity falls back to the application context.
     */
    public final boolean fromActivity;
    /**
     * Only an owning proxy closes its Activity in finish.
     */
    public final boolean ownsActivity;
    public final String refAppPackageName;
    public final Uri referrer;

    /**
     * The value handed back by the last command; executeInActivity reads and clears it while
     * holding the proxy's lock.
     */
    public Object result;
    public boolean finished = false;
    public ActivityLifeCycleListener lifeCycleListener;
    public Intent intent;

    /**
     * Wraps an existing Activity; isLocalProxy decides whether finish may close it, and
     * registration makes the proxy findable by hash code.
     */
    public ActivityProxy(Activity activity, boolean isLocalProxy) {
        this.fromActivity = true;
        this.ownsActivity = isLocalProxy;
        this.appContext = activity.getApplicationContext();
        this.callingPackageName = activity.getCallingPackage();
        this.callingComponent = activity.getCallingActivity();
        this.intent = activity.getIntent();
        this.referrer = referrerOf(activity);
        this.refAppPackageName = readReferrerField(activity);
        register();
    }
    //-------------------------------------------------------------------------------------------------------------------
    public ActivityProxy(Context context,  boolean store) {
        this.fromActivity = store;
        this.ownsActivity = store;
        this.appContext = context.getApplicationContext();
        this.callingPackageName = null;
        this.callingComponent = null;
        this.intent = null;
        if (store) {
            this.referrer = buildAppUri(context);
            this.refAppPackageName = packageNameOf(context);
            register();
        } else {
            this.referrer = null;
            this.refAppPackageName = null;
        }
    }

    public static String packageNameOf(Context context) {
        return context.getPackageName();
    }

    public static Uri referrerOf(Activity activity) {
        return activity.getReferrer();
    }

    /**
     * Reads the Activity's private mReferrer field by reflection; it logs and returns null when
     * the field is absent or not accessible.
     */
    public static String readReferrerField(Activity activity) {
        String result = null;
        try {
            Field mrf = Activity.class.getDeclaredField("mReferrer");
            mrf.setAccessible(true);
            result = (String) mrf.get(activity);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger.i(LOG_TAG, "Failed to get refAppPackage");
        }
        return result;
    }

    public static Uri buildAppUri(Context context) {
        return new Uri.Builder().scheme("android-app").authority(packageNameOf(context)).build();
    }

    //-------------------------------------------------------------------------------------------------------------------
    public static ActivityProxy onActivityCreate(HostActivity activity, Bundle state) {
        ActivityProxy proxy = null;
        // The lookup tries the Intent extra set by createFromActivity or createFromAppContext,
        // then the saved state written by onActivitySaveSate, and otherwise builds a new
        // non-owning proxy. An Intent extra that points to an unregistered proxy closes the
        // Activity, while a stale saved state only returns null.
        int proxyHashcode = activity.getIntent().getIntExtra(AP_HASHCODE, 0);
        if (proxyHashcode != 0) {
            proxy = findByHashCode(proxyHashcode);
            if(proxy == null) {
                Logger.i(LOG_TAG, "Activity Proxy is not present in the hashmap. Finish Worker Activity.");
                activity.finish();
                return null;
            }
        } else if (state != null) {
            proxy = findByHashCode(state.getInt(AP_HASHCODE, 0));
            if(proxy == null) {
                Logger.i(LOG_TAG, "Activity Proxy is not present in the hashmap.");
                return null;
            }
        }
        if (proxy == null) {
            proxy = new ActivityProxy(activity, false);
        }
        Logger.i(LOG_TAG, "ActivityProxy will use Activity: " + activity.getClass().getName());
        // Each non-null value posted to liveData runs inside this Activity; the null posted by
        // onResult is skipped in runCommand.
        proxy.getLiveData().observe(activity, action -> runCommand(activity, (IActivityCommand)action));
        return proxy;
    }
    //-------------------------------------------------------------------------------------------------------------------
    public static void runCommand(HostActivity activity, IActivityCommand action) {
        if (action != null) {
            action.executeInActivity(activity);
        }
    }

    //###################################################################################################################
    public static ActivityProxy findByHashCode(int hashCode) {
        synchronized (ActivityProxy.class) {
            return proxies.get(hashCode);
        }
    }
    //-------------------------------------------------------------------------------------------------------------------
    public static ActivityProxy createFromActivity(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity is required");
        }
        Logger.i(LOG_TAG, "ActivityProxy starts new Worker Activity. Was created from: " + activity.getClass().getName());
        // The constructor registers the proxy before the Intent carries its hash code, so the
        // lookup in onActivityCreate can find it.
        ActivityProxy proxy = new ActivityProxy(activity, true);
        Intent intent = new Intent(activity, WorkerActivity.class);
        intent.putExtra(AP_HASHCODE, proxy.hashCode());
        activity.startActivity(intent);
        return proxy;
    }
    //-------------------------------------------------------------------------------------------------------------------
    public static ActivityProxy createFromAppContext(Context context, boolean createWorkerActivity) {
        if (context == null) {
            throw new IllegalArgumentException("Context is required");
        }
        ActivityProxy proxy = new ActivityProxy(context, createWorkerActivity);
        if (createWorkerActivity) {
            Intent intent = new Intent(context, WorkerActivity.class);
            // Starting an Activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(AP_HASHCODE, proxy.hashCode());
            context.startActivity(intent);
            // Kept so that getIntent returns the Intent that started the worker.
            proxy.intent = intent;
            Logger.i(LOG_TAG, "ActivityProxy starts new Worker Activity. Was created from the context");
        }
        return proxy;
    }
    //-------------------------------------------------------------------------------------------------------------------
    public static ActivityProxy find(Activity activity) {
        try {
            // Returns null for any Activity that is not a WorkerActivity.
            return ((WorkerActivity)activity).getActivityProxy();
        } catch (ClassCastException ex) {
            return null;
        }
    }
    //###################################################################################################################
    public final void register() {
        synchronized (ActivityProxy.class) {
            proxies.put(this.hashCode(), this);
        }
    }

    public void onActivitySaveSate(Bundle state) {
        state.putInt(AP_HASHCODE, this.hashCode());
    }
    //-------------------------------------------------------------------------------------------------------------------
    public void onActivityDestroy(HostActivity activity) {
        // Configuration changes such as rotation also destroy the Activity; only a real finish releases the waiting thread.
        if (activity.isFinishing() && !activity.isChangingConfigurations()) {
            // Marked finished first so that executeInActivity and finish refuse new commands.
            this.finished = true;
            synchronized (ActivityProxy.class) {
                proxies.remove(this.hashCode());
            }
            // Wakes a thread blocked in executeInActivity, which sees the InterruptedException as
            // its result and throws IllegalStateException.
            this.onResult(new InterruptedException("Activity destroyed"));
        }
        if (lifeCycleListener != null){
            lifeCycleListener.onActivityDestroy(activity);
        }
    }

    public Context getApplicationContext() {
        return this.appContext;
    }

    public ComponentName getCallingActivity() {
        return callingComponent;
    }

    public String getCallingPackage() {
        return this.callingPackageName;
    }

    public Intent getIntent() {
        return this.intent;
    }

    public ResultSink getLiveData() {
        return liveData;
    }

    public String getRefAppPackage() {
        return refAppPackageName;
    }

    public Uri getReferrer() {
        return this.referrer;
    }

    public void setIntentClass(Intent aIntent, Class<?> aClass) {
        // The Intent is changed in place; the value returned by executeInActivity is discarded.
        this.executeInActivity((Activity _Activity) -> {
            onResult(aIntent.setClass(_Activity, aClass));
        });
    }

    public Intent createIntent(Class<?> aClass) {
        IActivityCommand command = (Activity activity) -> {
            onResult(new Intent(activity, aClass));
        };
        return (Intent) executeInActivity(command);
    }

    public Activity getWorkerActivity() {
        // The command passes the Activity itself to onResult, so the blocked call returns the live
        // Activity.
        return (Activity) executeInActivity((IActivityCommand)this::onResult);
    }

    public boolean hasActivity() {
        return fromActivity;
    }

    public void setListener(ActivityLifeCycleListener listener) {
        lifeCycleListener = listener;
    }

    public interface ActivityLifeCycleListener {
        void onActivityDestroy(HostActivity activity);
    }

    public interface IActivityCommand {
        void executeInActivity(Activity activity);
    }

    public void startActivity(Intent intent) {
        // Without an Activity, the start goes through the application context with NEW_TASK and
        // CLEAR_TOP, and the call does not wait.
        if (!fromActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            appContext.startActivity(intent);
        } else {
            executeInActivity((Activity activity) -> {
                activity.startActivity(intent);
                // Signals completion so the calling thread resumes once startActivity has been
                // issued.
                onResult(null);
            });
        }
    }

    public <IN, OUT> OUT startActivityForResult(Intent intent, IN data) {
        // Blocks the calling thread until the started Activity calls
        // ActivityInOutParams.setResult; it throws if that Activity is not created within 2000 ms.
        ActivityInOutParams sd = ActivityInOutParams.publish(data, intent);
        this.startActivity(intent);
        return sd.waitForResult();
    }

    public void onResult(Object result) {
        // The result is stored before the semaphore is released so the waiting thread reads the
        // new value.
        this.result = result;
        this.liveData.postValue(null);
        this.resultSignal.release();
    }

    public void finish() {
        synchronized (this) {
            // Does nothing for a proxy that is already finished, has no Activity, or does not own
            // its Activity.
            if (this.finished || !this.fromActivity || !this.ownsActivity) {
                return;
            }
            executeInActivity((Activity activity) -> {
                activity.finish();
                // Zero resource IDs suppress the closing animation.
                activity.overridePendingTransition(0, 0);
                onResult(null);
            });
        }
    }

    public Object executeInActivity(IActivityCommand command) {
        // The command runs through the Activity's observer and this call waits for it to finish,
        // so waiting here on the main thread is refused.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Would block the Main thread");
        }
        // Holding the proxy's lock stops a second caller from posting a command while one is still
        // waiting.
        synchronized (this) {
            if (this.finished) {
                throw new IllegalStateException("Activity is finished");
            }
            if (!this.fromActivity) {
                throw new IllegalStateException("Activity Proxy was not converted from Activity");
            }
            this.liveData.postValue(command);
            try {
                this.resultSignal.acquire();
                // onActivityDestroy sets this when the Activity closes while a command is pending.
                if (this.result instanceof InterruptedException) {
                    throw (InterruptedException) result;
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException("ActivityProxy waiting thread interrupted", e);
            }
            Object activity = result;
            // Cleared so the next command starts without the old value.
            result = null;
            return activity;
        }
    }


}
