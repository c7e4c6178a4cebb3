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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
        Activity launcher = launch(launch).get();
        System.out.println("Launcher: " + launcher.getClass().getName() + " \"" + launcher.getTitle() + "\"");
        printTexts(launcher.getWindow().getDecorView());
    }

    /** The host's part when the app starts an activity: it creates the activity of the intent. */
    public static ActivityController<? extends Activity> launch(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** launch; then, when it is the licence that the in-app UAF client shows before the first registration, the user accepts it. */
    public static ActivityController<? extends Activity> launchAcceptingEula(Intent intent) {
        ActivityController<? extends Activity> controller = launch(intent);
        if (controller.get().getString(R.string.mfac_eula).equals(intent.getStringExtra("DIALOGTITLEID"))) {
            ((android.widget.ListView) controller.get().findViewById(unnamed.R.id.list)).performItemClick(null, 0, 0);
        }
        return controller;
    }

    /**
     * The host's part for finished activities: each is destroyed a little later (after five host
     * steps), as on a phone, not in the same instant.
     */
    public static void destroyFinished(List<ActivityController<? extends Activity>> started,
                                       Map<ActivityController<? extends Activity>, Integer> finishingSteps) {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(started)) {
            if (controller.get().isFinishing() && finishingSteps.merge(controller, 1, Integer::sum) > 5) {
                controller.pause().stop().destroy();
                started.remove(controller);
                finishingSteps.remove(controller);
            }
        }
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
            // as the system does, the receiver has a pending result, so goAsync() works
            receiver.setPendingResult(org.robolectric.util.ReflectionHelpers.callStaticMethod(
                    org.robolectric.shadows.ShadowBroadcastPendingResult.class, "create",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, null),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, null),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false)));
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
        forgetJobEnqueuers();
    }

    /**
     * JobIntentService keeps each service's enqueuer, holding the JobScheduler of the app that first
     * enqueued it, in a static map; a test's app has a new JobScheduler, so the map is emptied.
     */
    public static void forgetJobEnqueuers() {
        try {
            java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            synchronized (androidx.core.app.JobIntentService.class) {
                ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The in-app UAF client's singleton (Mfac) is per process; each test's app starts without it. */
    public static void forgetUafClient() {
        try {
            java.lang.reflect.Field fido = com.garletra.android.framework.service.Mfac.class.getDeclaredField("mFido");
            fido.setAccessible(true);
            fido.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
