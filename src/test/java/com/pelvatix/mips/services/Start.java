package com.pelvatix.mips.services;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SerialExecutorImpl;
import androidx.work.impl.utils.taskexecutor.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Executor;

import unnamed.UpdateScheduler;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric as a phone would; not a test (the normal test run skips it).
 * The Application is created, the manifest's content providers are created, the launcher activity is
 * launched and the texts of its visible views are printed. With -Dbroadcast=ACTION it also delivers
 * that system broadcast to the receivers that the manifest registers for it and prints what they started (services, activities, work).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application created: " + app.getClass().getName());
        createProviders(app);

        String action = System.getProperty("broadcast");
        if (action != null && !action.isEmpty()) {
            deliver(app, new Intent(action));
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Launcher: " + launcher.getClass().getName() + " \"" + launcher.getTitle() + "\"");
        printTexts(launcher.getWindow().getDecorView());
    }

    /** What the host does before the app's code runs: it creates each provider that the manifest declares. */
    public static void createProviders(Application app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) {
            return;
        }
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider(
                    Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            System.out.println("Provider created: " + provider.name);
        }
    }

    /** Delivers a broadcast to each receiver that the manifest registers for it, as the system would. */
    public static void deliver(Application app, Intent intent) throws Exception {
        ShadowApplication shadow = shadowOf(app);
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (!app.getPackageName().equals(info.activityInfo.packageName)) {
                continue;
            }
            BroadcastReceiver receiver = Class.forName(info.activityInfo.name)
                    .asSubclass(BroadcastReceiver.class).getDeclaredConstructor().newInstance();
            System.out.println("Broadcast " + intent.getAction() + " to " + info.activityInfo.name);
            receiver.onReceive(app, new Intent(intent));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The started services are only listed, not taken, so a test can still hand them to the service.
        for (Intent service : shadow.getAllStartedServices()) {
            System.out.println("  started service: " + service);
        }
        Intent started;
        while ((started = shadow.getNextStartedActivity()) != null) {
            System.out.println("  started activity: " + started);
        }
        if (WorkManagerImpl.getInstance() != null) {
            for (WorkInfo work : WorkManager.getInstance(app).getWorkInfos(
                    WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).get()) {
                System.out.println("  enqueued work: " + work.getTags());
            }
        }
    }

    /**
     * The host's part for WorkManager in tests: a fresh WorkManager whose work runs at once on the
     * calling thread; undone by stopWork.
     */
    public static void runWorkAtOnce(Application app) {
        SerialExecutorImpl serial = new SerialExecutorImpl(Runnable::run);
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app,
                // The app's own process is the default one (Robolectric leaves ApplicationInfo.processName
                // unset when the manifest's <application> holds meta-data, and WorkManager would then
                // take the process for a secondary one and hold back delayed work).
                new Configuration.Builder().setExecutor(Runnable::run).setDefaultProcessName(app.getPackageName()).build(),
                new TaskExecutor() {
                    @Override
                    public Executor getMainThreadExecutor() {
                        return Runnable::run;
                    }

                    @Override
                    public SerialExecutor getSerialTaskExecutor() {
                        return serial;
                    }
                }, true));
    }

    /** Waits (up to 10 s) until the unique work of that name is finished; a CoroutineWorker runs on its own dispatcher. */
    public static void awaitWork(Application app, String uniqueName) throws Exception {
        for (int i = 0; i < 200; i++) {
            java.util.List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
            if (!infos.isEmpty() && infos.get(0).getState().isFinished()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("work " + uniqueName + " did not finish");
    }

    /**
     * The host's clock passes the initial delay of the unique work of that name: its enqueue time is
     * moved back by the delay and the schedulers look at it again, so it runs now.
     */
    public static void passInitialDelay(Application app, String uniqueName) throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        for (WorkInfo info : workManager.getWorkInfosForUniqueWork(uniqueName).get()) {
            String id = info.getId().toString();
            androidx.work.impl.model.WorkSpec spec = workManager.getWorkDatabase().workSpecDao().getWorkSpec(id);
            workManager.getWorkDatabase().workSpecDao().setLastEnqueuedTime(id, spec.lastEnqueueTime - spec.initialDelay);
        }
        androidx.work.impl.Schedulers.schedule(workManager.getConfiguration(), workManager.getWorkDatabase(), workManager.getSchedulers());
    }

    public static void stopWork() {
        UpdateScheduler.instance = null;
        WorkManagerImpl.setDelegate(null);
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
