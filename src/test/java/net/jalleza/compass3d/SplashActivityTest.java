/*
 * Robolectric tests for SplashActivity, steered by the exit value stored in shared preferences.
 * One test presses each of three buttons in turn and checks the value written back, that the
 * screen finishes, and which activity it starts. The other stores 0 first and checks that only a
 * message is shown and that the screen finishes by itself but is not destroyed until the
 * controller destroys it.
 */
package net.jalleza.compass3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * JUnit makes a new test instance for each test, so this is fetched again for every test.
     */
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("plaYaidCompass3Dexit", Context.MODE_PRIVATE);

    @Test
    public void eachButtonStoresItsChoiceAndCloses() {
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3};
        // The preferences are cleared before each press, so the default -1 would show that a
        // button wrote nothing.
        int[] stored = {0, 1, 0};
        for (int i = 0; i < buttons.length; i++) {
            prefs.edit().clear().commit();
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            activity.findViewById(buttons[i]).performClick();
            assertEquals(stored[i], prefs.getInt("compass3DExit", -1));
            assertTrue(activity.isFinishing());
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Only the first button opens another app, through a view intent for the app's store
            // page.
            if (i == 0) {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals("https://play.google.com/store/apps/details?id=net.jalleza.compass3d",
                        started.getDataString());
            } else {
                assertNull(started);
            }
        }
    }

    @Test
    public void exitScreenClosesItselfAfterTwoSeconds() throws InterruptedException {
        // With 0 stored, the screen shows just the exit message as the first child of its content,
        // without the buttons.
        prefs.edit().putInt("compass3DExit", 0).commit();
        List<String> lifecycle = Compass3DTest.lifecycle();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        assertNull(activity.findViewById(R.id.button1));
        TextView message = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.exit_message), message.getText().toString());
        assertFalse(activity.isFinishing());
        // The wait is a real sleep of 2.5 s, not a looper idle, and finishing is expected to have
        // begun within it.
        Thread.sleep(2500);
        assertTrue(activity.isFinishing());
        // Finishing alone does not destroy the activity; exactly one destroy is seen once the
        // controller runs it.
        assertFalse(lifecycle.contains("onActivityDestroyed"));
        controller.destroy();
        assertEquals(1, Collections.frequency(lifecycle, "onActivityDestroyed"));
    }
}
