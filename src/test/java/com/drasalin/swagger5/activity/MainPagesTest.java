/*
 * Drives the main screen's bottom-menu pages against a Scooter stub linked through Robolectric's
 * Bluetooth: the path page's ride timer, the settings switches and auto-off chooser, battery
 * ratings, unit choice and the user page's links. Each test opens the main screen with openMain
 * and taps views through tap, which runs the work those clicks post. It then moves the clock on in
 * whole seconds so the scooter's reports reach the page. Most assertions are made after such a
 * wait, because the page redraws from the scooter's report rather than from the tap. The private
 * helpers read the screen back: the ride timer as seconds, text anywhere in a view tree, and the
 * chooser's rows.
 */
package com.drasalin.swagger5.activity;

import static com.drasalin.swagger5.activity.MainScreenTest.art;
import static com.drasalin.swagger5.activity.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drasalin.swagger5.AppTestBase;
import com.drasalin.swagger5.R;
import com.drasalin.swagger5.activity.more.AppVersionActivity;
import com.drasalin.swagger5.activity.more.ContactActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import stubs.Scooter;

/** The path, settings, battery, unit and user pages of the main screen and the screens they open. */
public class MainPagesTest extends AppTestBase {

    /**
     * idle(0) runs the tasks already due on the main looper without moving the clock. Effects a
     * click posts, such as navigation or a frame written to the scooter, are therefore in place
     * before the next assertion.
     */
    private static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle(0);
    }

    private static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    private static int page(MainActivity main) {
        // The current navigation destination id, which tests compare with the nav graph's
        // R.id.nav_* ids.
        return main.navController.getCurrentDestination().getId();
    }

    /** Seconds on the ride timer (mm:ss). */
    private static int ridden(MainActivity main) {
        // For example, "01:05" gives 1 * 60 + 5 = 65. Minutes past 59, as in "61:40", still parse,
        // here to 3700.
        String[] t = text(main, R.id.textRidingTime).split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    /**
     * Lets the ride go on for the given seconds and returns the timer, which must have counted one
     * second for each (or one less: the frames that redraw the page move the clock a little on, so
     * a one-second tick comes a few milliseconds late).
     */
    private static int rides(MainActivity main, int seconds) {
        int before = ridden(main);
        idle(seconds * 1000L);
        int after = ridden(main);
        // With 3 before and 3 seconds idled, after must be 5 or 6. Any other value fails, and the
        // message shows both readings.
        assertTrue(before + " -> " + after, after <= before + seconds && after >= before + seconds - 1);
        return after;
    }

    /**
     * Searches depth-first. A TextView whose text contains part matches. Otherwise each child of a
     * ViewGroup is searched in order, and any other view gives false.
     */
    private static boolean shows(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return true;
        }
        // The instanceof check comes first in the loop condition, so the cast is only reached for
        // groups. For any other view the body never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), part)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the auto-off chooser and returns its rows (the children tagged with their index). */
    private static List<View> closeTimeRows(MainActivity main) {
        tap(main, R.id.closeTime);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup list = dialog.findViewById(R.id.buttonLinearLayout);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without an Integer tag are skipped, so index i of the result is the i-th
            // tagged row.
            if (list.getChildAt(i).getTag() instanceof Integer) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    @Test
    public void pathPageTimesTheRideOnlyWhileMovingAndHandsTheMapItsOnCreate() {
        // TimeZone.setDefault is JVM-wide, so the old zone is restored in finally; otherwise the
        // zone would leak into tests that run later in the same JVM.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a half-hour offset
        try {
            timesTheRide();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Takes one ride through Go, Stop, Resume, leaving and returning, Destroy and a ride of over
     * an hour, checking when the timer counts and when it holds.
     */
    private void timesTheRide() {
        Scooter scooter = new Scooter("S1-A 7", "11:22:33:44:55:66");
        MainActivity main = openMain(scooter);
        tap(main, R.id.btnMenu2);
        // Only a MapView that got onCreate builds its content: here, with no Play services on the
        // phone, the message that the app won't run without them.
        assertTrue(shows(main.findViewById(R.id.map), "Google Play services"));

        tap(main, R.id.btnGo);
        // Go hides itself and shows Stop, and the car marker on the map is hidden.
        assertEquals(View.GONE, visibility(main, R.id.btnGo));
        assertEquals(View.VISIBLE, visibility(main, R.id.btnStop));
        assertEquals(View.GONE, visibility(main, R.id.mapCar));
        // The scooter still reports speed 0, so three seconds of reports leave the timer at 00:00.
        idle(3000);
        assertEquals("00:00", text(main, R.id.textRidingTime));

        // The raw 1250 is shown as "12.5" in km/h.
        scooter.setSpeed(1250);
        idle(1000);
        assertEquals("12.5", text(main, R.id.textSpeedMap));
        assertEquals(main.getString(R.string.unitKmH), text(main, R.id.textUnitMap));
        int riding = rides(main, 3);
        // With three seconds ridden the quotient must be 0. A timer that took on the zone's offset
        // of 5:30 would read 30 minutes or more.
        assertEquals(0, riding / 60); // no minutes from the time zone

        tap(main, R.id.btnStop);
        // Stop keeps its place but turns INVISIBLE, while Resume and Destroy appear. The next
        // three seconds must leave the timer where it stopped.
        assertEquals(View.INVISIBLE, visibility(main, R.id.btnStop));
        assertEquals(View.VISIBLE, visibility(main, R.id.btnResume));
        assertEquals(View.VISIBLE, visibility(main, R.id.btnDestory));
        idle(3000);
        assertEquals(riding, ridden(main));

        tap(main, R.id.btnResume);
        // Resume reverses the buttons, and the timer counts again from where it stood.
        assertEquals(View.VISIBLE, visibility(main, R.id.btnStop));
        assertEquals(View.INVISIBLE, visibility(main, R.id.btnResume));
        assertEquals(View.INVISIBLE, visibility(main, R.id.btnDestory));
        riding = rides(main, 3);

        // Leaving the path page mid-ride rebuilds it with Go showing; Go again keeps one timer.
        tap(main, R.id.btnMenu1);
        tap(main, R.id.btnMenu2);
        // Go on the rebuilt page must not start a second timer beside the first. If it did, the
        // timer would gain two seconds per second and rides would fail its upper bound.
        tap(main, R.id.btnGo);
        riding = rides(main, 3);

        tap(main, R.id.btnStop);
        // Destroy ends the ride: all three ride buttons are GONE, Go is back, and the timer keeps
        // its last value.
        tap(main, R.id.btnDestory);
        for (int id : new int[]{R.id.btnStop, R.id.btnResume, R.id.btnDestory}) {
            assertEquals(View.GONE, visibility(main, id));
        }
        assertEquals(View.VISIBLE, visibility(main, R.id.btnGo));
        idle(3000);
        assertEquals(riding, ridden(main));

        // Past an hour the minutes go on counting.
        tap(main, R.id.btnGo);
        // The speed stays 1250, so 3700 s of riding must push the timer past 3600. The failure
        // message is the timer's text.
        idle(3700 * 1000L);
        assertTrue(text(main, R.id.textRidingTime), ridden(main) > 3600);
    }

    @Test
    public void settingsReachAnS1AAndFollowItsReportUntilReset() {
        Scooter scooter = new Scooter("S1-A 7", "11:22:33:44:55:66");
        MainActivity main = openMain(scooter);
        tap(main, R.id.btnMenu3);
        // The zeroStart art still shows off straight after the taps. Switches change only when a
        // report carrying the new flags arrives, about a second later.
        int[] switches = {R.id.zeroStart, R.id.autoCriuse, R.id.wheelLock};
        for (int id : switches) {
            tap(main, id);
        }
        assertEquals(R.mipmap.sb_off, art(main.findViewById(R.id.zeroStart)));
        idle(1000);
        assertTrue(scooter.isZeroStart() && scooter.isCruise() && scooter.isWheelLock());
        for (int id : switches) {
            assertEquals(R.mipmap.sb_on, art(main.findViewById(id)));
        }

        List<View> rows = closeTimeRows(main);
        // This model offers 12 auto-off rows, and the last one, index 11, is 60 minutes. The label
        // follows the scooter's report.
        assertEquals(12, rows.size());
        rows.get(11).performClick();
        idle(1000);
        assertEquals(60, scooter.getCloseTime());
        assertEquals("60 min(s)", text(main, R.id.closeTime));

        // The reset row is shown for this model. Within a second the scooter is back to its
        // defaults (switches off, 5 minutes), and the page follows.
        assertEquals(View.VISIBLE, visibility(main, R.id.resetDevice));
        tap(main, R.id.resetDevice);
        idle(1000);
        assertFalse(scooter.isZeroStart() || scooter.isCruise() || scooter.isWheelLock());
        for (int id : switches) {
            assertEquals(R.mipmap.sb_off, art(main.findViewById(id)));
        }
        assertEquals("5 min(s)", text(main, R.id.closeTime));
    }

    @Test
    public void a1PlusHidesResetAndOffersZeroTo120Minutes() {
        Scooter scooter = new Scooter("1PLUS", "11:22:33:44:55:66");
        MainActivity main = openMain(scooter);
        tap(main, R.id.btnMenu3);
        // This model hides reset, and its chooser has 121 rows, one per minute from 0 to 120, so
        // index 120 is 120 minutes.
        assertEquals(View.GONE, visibility(main, R.id.resetDevice));

        List<View> rows = closeTimeRows(main);
        assertEquals(121, rows.size());
        rows.get(120).performClick();
        idle(1000);
        assertEquals(120, scooter.getCloseTime());
        assertEquals("120 min(s)", text(main, R.id.closeTime));
    }

    @Test
    public void batteryPageRatesTheReportedPowerAndGoesBackToSettings() {
        Scooter scooter = new Scooter("S1-A 7", "11:22:33:44:55:66");
        MainActivity main = openMain(scooter);
        tap(main, R.id.btnMenu3);
        tap(main, R.id.batteryStatus);
        assertEquals(R.id.nav_battery, page(main));
        // On the battery page the third menu button keeps the settings art.
        assertEquals(R.mipmap.settings, art(main.findViewById(R.id.btnMenu3Image)));

        // Each row is the power, then the art expected on battery, battery2 and battery3. 75 gives
        // the first image its own art, 74 and 25 give it to the second, and 24 to the third, so
        // both edges of each band are pinned.
        int[][] cases = {
                {75, R.mipmap.goods, R.mipmap.fairu, R.mipmap.badu},
                {74, R.mipmap.goodu, R.mipmap.fairs, R.mipmap.badu},
                {25, R.mipmap.goodu, R.mipmap.fairs, R.mipmap.badu},
                {24, R.mipmap.goodu, R.mipmap.fairu, R.mipmap.bads}};
        for (int[] c : cases) {
            scooter.setPower(c[0]);
            idle(1000);
            assertEquals(c[0], ((ProgressBar) main.findViewById(R.id.batteryNow)).getProgress());
            assertEquals(c[0] + "%", text(main, R.id.batteryNowText));
            assertEquals(c[1], art(main.findViewById(R.id.battery)));
            assertEquals(c[2], art(main.findViewById(R.id.battery2)));
            assertEquals(c[3], art(main.findViewById(R.id.battery3)));
        }

        // Back from the battery page returns to settings, not to the status page.
        tap(main, R.id.btnBack);
        assertEquals(R.id.nav_setting, page(main));
    }

    @Test
    public void a1PlusKeepsTheUnitInTheApp() {
        Scooter scooter = new Scooter("1PLUS", "11:22:33:44:55:66");
        // The raw speed is 100. For this model the app does the conversion: after miles are chosen
        // the status page shows "6.2".
        scooter.setSpeed(100);
        MainActivity main = openMain(scooter);
        tap(main, R.id.btnMenu3);
        tap(main, R.id.selectUnit);

        // Tapping km, which is already selected, keeps km.
        tap(main, R.id.kmUnitImg);
        idle(1000);
        assertEquals(R.mipmap.select, art(main.findViewById(R.id.kmUnitImg)));
        assertEquals(R.mipmap.selectu, art(main.findViewById(R.id.mileUnitImg)));

        tap(main, R.id.mileUnitImg);
        idle(1000);
        // isUnit stays true (km) after miles are chosen, so this model's scooter is never sent the
        // unit. The ticks still move within a second.
        assertTrue(scooter.isUnit());
        assertEquals(R.mipmap.selectu, art(main.findViewById(R.id.kmUnitImg)));
        assertEquals(R.mipmap.select, art(main.findViewById(R.id.mileUnitImg)));

        tap(main, R.id.btnMenu1);
        assertEquals("MPH", text(main, R.id.textUnit));
        assertEquals("6.2", text(main, R.id.textSpeed));
    }

    @Test
    public void anS1ASendsTheUnitAndFollowsItsReport() {
        Scooter scooter = new Scooter("S1-A 7", "11:22:33:44:55:66");
        scooter.setSpeed(1250);
        MainActivity main = openMain(scooter);
        tap(main, R.id.btnMenu3);
        tap(main, R.id.selectUnit);
        assertEquals(R.mipmap.select, art(main.findViewById(R.id.kmUnitImg)));

        tap(main, R.id.mileUnitImg);
        // Right after the tap the scooter has already switched to miles (false). The ticks keep km
        // until its next report a second later.
        assertFalse(scooter.isUnit());
        assertEquals(R.mipmap.select, art(main.findViewById(R.id.kmUnitImg)));
        idle(1000);
        assertEquals(R.mipmap.selectu, art(main.findViewById(R.id.kmUnitImg)));
        assertEquals(R.mipmap.select, art(main.findViewById(R.id.mileUnitImg)));

        tap(main, R.id.btnMenu1);
        assertEquals("MPH", text(main, R.id.textUnit));
        // The label becomes MPH, but "12.5" is the number as reported, with no conversion in the
        // app for this model.
        assertEquals("12.5", text(main, R.id.textSpeed));
    }

    @Test
    public void userPageOpensContactAndVersionAndGoesBackToStatus() {
        MainActivity main = openMain(new Scooter("S1-A 7", "11:22:33:44:55:66"));
        tap(main, R.id.btnUser);
        assertEquals(R.id.nav_user, page(main));
        // The user manual button is hidden on this page.
        assertEquals(View.GONE, visibility(main, R.id.btnUserManual));

        tap(main, R.id.btnContactUs);
        // next checks the class of the activity that was started and builds it from that same
        // intent.
        ContactActivity contact = next(ContactActivity.class);
        contact.findViewById(R.id.btnBack).performClick();
        assertTrue(contact.isFinishing());

        tap(main, R.id.btnVersion);
        AppVersionActivity version = next(AppVersionActivity.class);
        assertEquals("1.1.2", ((TextView) version.findViewById(R.id.appVersion)).getText().toString());
        version.findViewById(R.id.btnBack).performClick();
        assertTrue(version.isFinishing());

        // The back button on the user page returns to the status page.
        tap(main, R.id.btnBackSettings);
        assertEquals(R.id.nav_status, page(main));
    }
}
