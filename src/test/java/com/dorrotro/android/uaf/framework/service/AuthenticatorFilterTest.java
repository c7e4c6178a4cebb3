package com.dorrotro.android.uaf.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.ActivityInOutParams;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;
import com.garletra.android.framework.service.Mfac;
import com.pelvatix.mips.services.Start;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.NnlMfacSelectAuthenticatorBinding;

/** The authenticator filters and the picker (SelectAuthenticatorActivity). */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorFilterTest {
    Application app;
    final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** What the user does in the picker: the row to tap, or -1 for back. */
    int userChoice;
    int pickerShown;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppSDKConfig.instance = null;
        Start.forgetUafClient();
        Mfac.init(app);
        AppSDKConfig.getInstance(app).set(AppSDKConfig.Key.asmSelectionEnabled, new JsonPrimitive(true));
        // The picker is shown once first: Robolectric loads a screen's classes slowly the first time,
        // and the client waits only 2 s for a started screen (ActivityInOutParams).
        Intent warmUp = new Intent(app, SelectAuthenticatorActivity.class);
        ActivityInOutParams.publish(GROUPS, warmUp);
        Robolectric.buildActivity(SelectAuthenticatorActivity.class, warmUp).setup().get().onCancelClick(null);
    }

    @After
    public void tearDown() {
        AppSDKConfig.instance = null;
    }

    static AuthenticatorInfo authenticator(String aaid, long userVerification) {
        AuthenticatorInfo info = new AuthenticatorInfo();
        info.aaid = aaid;
        info.title = "title " + aaid;
        info.description = "description " + aaid;
        info.userVerification = userVerification;
        info.icon = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        return info;
    }

    static final List<List<AuthenticatorInfo>> GROUPS = new ArrayList<>(Arrays.asList(
            Arrays.asList(authenticator("4e4e#4010", 2)),
            Arrays.asList(authenticator("565a#0000", 1))));

    AuthenticatorFilterInParams in(IAuthenticatorFilter.OperationType op, ActivityProxy proxy) {
        AuthenticatorFilterInParams params = new AuthenticatorFilterInParams();
        params.authenticators = GROUPS;
        params.context = app;
        params.activityProxy = proxy;
        params.operationType = op;
        return params;
    }

    /** The host's part: activities the app starts are created; the picker gets the user's tap. */
    void hostStep() {
        ShadowLooper.idleMainLooper();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ActivityController<? extends Activity> controller = Start.launch(next);
            started.add(controller);
            if (controller.get() instanceof SelectAuthenticatorActivity) {
                pickerShown++;
                SelectAuthenticatorActivity picker = (SelectAuthenticatorActivity) controller.get();
                if (userChoice < 0) {
                    picker.getOnBackPressedDispatcher().onBackPressed();
                } else {
                    ListView list = picker.findViewById(unnamed.R.id.list);
                    list.performItemClick(list.getChildAt(userChoice), userChoice, userChoice);
                }
            }
        }
        ShadowLooper.idleMainLooper();
    }

    <T> T inBackground(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = executor.submit(call);
            for (int i = 0; i < 500 && !future.isDone(); i++) {
                hostStep();
                Thread.sleep(10);
            }
            return future.get();
        } finally {
            executor.shutdown();
        }
    }

    @Test
    public void selectAndRememberAsksOnceThenReusesThePick() throws Exception {
        ActivityProxy proxy = ActivityProxy.createFromAppContext(app, true);
        userChoice = 1;
        AuthenticatorFilterOutParams out = inBackground(
                () -> new SelectAndRemember().process(in(IAuthenticatorFilter.OperationType.Auth, proxy)));
        assertEquals(1, pickerShown);
        assertEquals(1, out.mAuthenticators.size());
        assertEquals("565a#0000", out.mAuthenticators.get(0).get(0).aaid);

        // A later authentication takes the remembered set without the picker.
        out = inBackground(() -> new SelectAndRemember().process(in(IAuthenticatorFilter.OperationType.Auth, proxy)));
        assertEquals(1, pickerShown);
        assertEquals("565a#0000", out.mAuthenticators.get(0).get(0).aaid);
    }

    @Test
    public void pickerBackCancelsAndSelectionOffTakesFirst() throws Exception {
        ActivityProxy proxy = ActivityProxy.createFromAppContext(app, true);
        userChoice = -1;
        AuthenticatorFilterOutParams out = inBackground(
                () -> new UIAuthenticatorFilter().process(in(IAuthenticatorFilter.OperationType.Reg, proxy)));
        assertTrue(out.mOperationCanceled);
        assertNull(out.mAuthenticators);

        AppSDKConfig.getInstance(app).set(AppSDKConfig.Key.asmSelectionEnabled, new JsonPrimitive(false));
        out = new UIAuthenticatorFilter().process(in(IAuthenticatorFilter.OperationType.Reg, proxy));
        assertEquals("4e4e#4010", out.mAuthenticators.get(0).get(0).aaid);
        assertFalse(out.mOperationCanceled);
        assertEquals(1, pickerShown);
    }

    @Test
    public void criteriaMatchUserVerificationBitsOrAaid() {
        AuthenticatorFilterInParams params = in(IAuthenticatorFilter.OperationType.Auth, null);
        List<List<AuthenticatorInfo>> kept = new CriteriaAuthenticatorFilter(
                JsonParser.parseString("[2]").getAsJsonArray()).process(params).mAuthenticators;
        assertEquals(1, kept.size());
        assertEquals("4e4e#4010", kept.get(0).get(0).aaid);

        kept = new CriteriaAuthenticatorFilter(
                JsonParser.parseString("[\"565A#0000\"]").getAsJsonArray()).process(params).mAuthenticators;
        assertEquals(1, kept.size());
        assertEquals("565a#0000", kept.get(0).get(0).aaid);

        assertNotNull(new CriteriaAuthenticatorFilter(new JsonArray()).process(params).mAuthenticators);
    }
}
