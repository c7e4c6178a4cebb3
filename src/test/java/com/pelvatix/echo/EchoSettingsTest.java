package com.pelvatix.echo;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvatix.echo.api.SettingsAPI;
import com.pelvatix.echo.ui.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.EchoPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The EchoLib settings screen (SettingsActivity -> NavHostFragment -> SettingsFragment). */
@RunWith(RobolectricTestRunner.class)
public class EchoSettingsTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetViewModelFactory() throws Exception {
        // AndroidViewModelFactory keeps the first Application in a static: one per process on a
        // phone, but each test here has a new one
        java.lang.reflect.Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    RecyclerView open() {
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        return list(screen.get());
    }

    static RecyclerView list(SettingsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.settingTitle)).getText().toString());
        }
        return titles;
    }

    static View row(RecyclerView list, String title) {
        return list.getChildAt(titles(list).indexOf(title));
    }

    @Test
    public void userOpensTheFrcSettingsAndRaisesTheAmount() {
        RecyclerView list = open();
        assertEquals(List.of("Floating view", "Report events without asking", "Ask before starting a drive test",
                "Fast RAT change (FRC) settings"), titles(list));
        assertTrue(((Switch) row(list, "Report events without asking").findViewById(R.id.settingToggle)).isChecked());

        // the FRC row shows the two FRC numbers and the drive test duration; + on the amount stores it
        row(list, "Fast RAT change (FRC) settings").performClick();
        list = list((SettingsActivity) list.getContext());
        assertEquals(6, list.getChildCount());
        assertEquals("Drive test duration", titles(list).get(5));
        assertEquals("00:30", ((TextView) list.getChildAt(5).findViewById(R.id.settingSubtitle)).getText().toString());
        View frc = list.getChildAt(4);
        View amount = ((android.view.ViewGroup) frc.findViewById(R.id.settingValues)).getChildAt(0);
        assertEquals("3", ((TextView) amount.findViewById(R.id.valueText)).getText().toString());
        amount.findViewById(R.id.valuePlus).performClick();
        assertEquals(4, SettingsAPI.INSTANCE.getMaxRatChangesAmount(app));
        assertEquals(10, SettingsAPI.INSTANCE.getRatChangesPeriod(app));

        // opened again, the screen keeps the FRC rows with the stored value
        list = open();
        assertEquals(6, list.getChildCount());
        View again = ((android.view.ViewGroup) list.getChildAt(4).findViewById(R.id.settingValues)).getChildAt(0);
        assertEquals("4", ((TextView) again.findViewById(R.id.valueText)).getText().toString());
    }

    @Test
    public void floatingViewNeedsTheOverlayPermissionOtherTogglesAreStored() {
        RecyclerView list = open();
        ((Switch) row(list, "Report events without asking").findViewById(R.id.settingToggle)).setChecked(false);
        assertFalse(EchoPreferences.INSTANCE.getBoolean(app, "send_event_silently", true));

        // without the permission the switch asks for it; cancelling leaves the floating view off
        ((Switch) row(list, "Floating view").findViewById(R.id.settingToggle)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(EchoPreferences.INSTANCE.getBoolean(app, "floating_view", true));
        list = list((SettingsActivity) list.getContext());
        assertFalse(((Switch) row(list, "Floating view").findViewById(R.id.settingToggle)).isChecked());
    }
}
