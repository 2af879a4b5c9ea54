/*
 * Checks the splash screen's two-second timer from both ends. Left alone, it opens the search
 * screen and finishes itself; closed and destroyed before then, it starts nothing afterwards.
 */
package com.drasalin.swagger5;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drasalin.swagger5.activity.Activity_start;
import com.drasalin.swagger5.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestBase {

    @Test
    public void splashFromLauncherOpensSearchAfterTwoSecondsAndCloses() throws Exception {
        // The launcher class comes from the package's launch intent, so the test follows whatever
        // activity the manifest marks as the entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // At 1900 ms nothing has started yet. The next 100 ms crosses the two-second mark, so the
        // search screen must be queued by then.
        idle(1900);
        assertNull(shadowOf(app).peekNextStartedActivity());
        idle(100);
        next(SearchActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashClosedWithinTwoSecondsOpensNothingLater() {
        ActivityController<Activity_start> splash = Robolectric.buildActivity(Activity_start.class).setup();
        idle(1000);
        splash.get().finish();
        // The screen is destroyed at 1000 ms. Idling 2000 ms more runs past the point where the
        // timer would have fired (3000 > 2000), so any start it left pending would show up here.
        splash.pause().stop().destroy();
        idle(2000);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
