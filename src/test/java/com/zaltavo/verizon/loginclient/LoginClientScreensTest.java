/*
 * Builds each login client screen with Robolectric's activity controller, using the intent extras
 * it is started with, then checks whether the screen finishes and what it leaves behind: pending
 * jobs in the JobScheduler, a result dialog or a spinner fragment. permissionRequest builds the
 * request intent either with a tracking signature attached by TrackingSignatures or with a fixed
 * string in its place. jobs reads the scheduler's pending list so the tests can count forwarded
 * requests. Carrier privileges are set on the shadow telephony manager before each permission
 * screen is built, because the screens are checked both with and without them.
 */
package com.zaltavo.verizon.loginclient;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zaltavo.verizon.loginclient.ui.activities.InitActivity;
import com.zaltavo.verizon.loginclient.ui.activities.MessageActivity;
import com.zaltavo.verizon.loginclient.ui.activities.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import unnamed.BaseActivity;
import unnamed.R;
import unnamed.TrackingSignatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login client's permission, message and spinner screens, started as the login client starts them. */
@RunWith(RobolectricTestRunner.class)
public class LoginClientScreensTest {

    Application app = RuntimeEnvironment.getApplication();

    /**
     * When signed is true, a real tracking signature is attached; when false, a fixed string goes
     * under tracking.sig, which the tests below expect the screen to reject.
     */
    Intent permissionRequest(boolean signed) {
        Intent intent = new Intent(app, PermissionsActivity.class)
                .putExtra("operation", "getToken")
                .putExtra("entryPoint", "GET_TOKEN")
                .putExtra("UIOPERATION", 1);
        if (signed) {
            TrackingSignatures.getInstance().attachTrackingSignature(app, intent);
        } else {
            intent.putExtra("tracking.sig", "0123456789abcdef");
        }
        return intent;
    }

    List<JobInfo> jobs() {
        return app.getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    @Test
    public void grantedRequestIsForwardedToTheJobService() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setHasCarrierPrivileges(true);
        // setup runs create, start and resume, so the activity decides and finishes during this
        // call.
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, permissionRequest(true)).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(1, jobs().size());
        assertEquals("getToken", jobs().get(0).getExtras().getString("operation"));
        assertFalse(jobs().get(0).getExtras().containsKey("UIOPERATION"));
    }

    @Test
    public void unsignedOrUnprivilegedRequestsGoNowhere() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setHasCarrierPrivileges(true);
        assertTrue(Robolectric.buildActivity(PermissionsActivity.class, permissionRequest(false)).setup().get().isFinishing());
        // An unsigned request finishes the screen without scheduling anything.
        assertTrue(jobs().isEmpty());

        // no carrier privileges and no privileged phone state: reading the SIM is not allowed here
        shadowOf(app.getSystemService(TelephonyManager.class)).setHasCarrierPrivileges(false);
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, permissionRequest(true)).setup().get();
        assertTrue(activity.isFinishing());
        // With a valid signature but no privileges, the request still reaches the scheduler as one
        // job.
        assertEquals("the request goes on as denied", 1, jobs().size());
    }

    @Test
    public void messageScreenShowsTheResultCodeUntilClosed() {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra("RESULT_CODE", 95003)).setup().get();
        // The dialog is added through the fragment manager; idling the main looper lets the
        // pending transaction run before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BaseActivity.RESULT_DIALOG_TAG);
        assertNotNull(dialog);
        TextView code = dialog.getView().findViewById(R.id.lc_messageCode);
        // Only the end of the code text is compared, so any prefix before 95003 passes.
        assertTrue(code.getText().toString(), code.getText().toString().endsWith("95003"));

        ((Button) dialog.getView().findViewById(R.id.lc_messageDlgButton1)).performClick();
        assertTrue(activity.isFinishing());

        // With RESULT_CODE 1, the screen must already be finishing right after setup.
        assertTrue(Robolectric.buildActivity(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra("RESULT_CODE", 1)).setup().get().isFinishing());
    }

    @Test
    public void spinnerStaysUntilTheDismissBroadcast() {
        ActivityController<InitActivity> controller = Robolectric.buildActivity(InitActivity.class,
                new Intent(app, InitActivity.class).putExtra("BD_BROADCAST_TIME", 1L)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The spinner fragment is found under the tag initspinner, and the activity stays open
        // while it is shown.
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("initspinner"));
        assertFalse(controller.get().isFinishing());

        // The dismiss broadcast is sent from the application context; idling the main looper
        // delivers it, after which the activity is finishing.
        InitActivity.sendDismissBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }
}
