/*
 * Checks, under Robolectric, that the application starts as the expected Application subclass with
 * the pre-production constant set. It also checks that ConfigurationActivity, built through
 * setup(), shows its title and both buttons, and that a click on the labyrinth button starts
 * LabyrinthActivity. The Intent recorded by the shadow is passed to a second built activity, whose
 * status text must start with collection off.
 */
package com.pelvatix.mips.services;

import android.content.Intent;
import android.widget.Button;

import com.pelvatix.mips.tandc.request.SetupWizardTandCConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LabyrinthActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensLabyrinthScreen() {
        // The Application's onCreate has set the pre-production environment.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyVerizonServicesApplication);
        assertEquals("PREPROD", SetupWizardTandCConstants.TANDC_ENV);

        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        assertEquals("MIPS Services", activity.getTitle().toString());
        Button mvd = activity.findViewById(R.id.btnMVDActive);
        Button labyrinth = activity.findViewById(R.id.btnlabyrinth);
        assertTrue(mvd.isShown() && labyrinth.isShown());

        // The click does not really launch anything; the shadow records the Intent so it can be
        // read back and handed to buildActivity below.
        labyrinth.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LabyrinthActivity.class.getName(), started.getComponent().getClassName());

        LabyrinthActivity screen = Robolectric.buildActivity(LabyrinthActivity.class, started).setup().get();
        String text = ((android.widget.TextView) screen.findViewById(unnamed.R.id.labyrinthStatus)).getText().toString();
        // startsWith leaves room for text after the prefix, and the text itself is passed as the
        // failure message.
        assertTrue(text, text.startsWith("Collection: off"));
    }
}
