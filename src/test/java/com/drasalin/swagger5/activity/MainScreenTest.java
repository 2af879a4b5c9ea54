/*
 * Checks how the main screen links to a Scooter stub and reacts to it: showing the first report on
 * the status page, returning to search when the eight-second scan window passes with no scooter,
 * sending gear and light commands, and handling the S1--A password check and a scooter switched
 * off mid-link. art and text read back a view's image resource id and a TextView's string, and
 * MainPagesTest imports both.
 */
package com.drasalin.swagger5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasalin.swagger5.AppTestBase;
import com.drasalin.swagger5.R;
import com.drasalin.swagger5.main.bluetooth.BluetoothUtil;
import com.drasalin.swagger5.main.data.DataManager;
import com.lannerix.core.JYDBluetoothCore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.Scooter;

/** The main screen's link to a scooter, the status page and a lost scooter. */
public class MainScreenTest extends AppTestBase {

    /**
     * An ImageView is read by its drawable and any other view by its background. The shadow gives
     * the resource id that drawable was created from, for comparison with R.mipmap ids.
     */
    static int art(View view) {
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void connectsToAnS1AAndShowsItsReport() {
        Scooter scooter = new Scooter("S1-A 7", "11:22:33:44:55:66");
        // Raw protocol values: speed 2560 is shown as "25.6", trip 1234 as "12.3", and power 64
        // picks the power60 image.
        scooter.setSpeed(2560);
        scooter.setThisTrip(1234);
        scooter.setPower(64);
        MainActivity main = openMain(scooter);

        assertFalse(main.getLoading().isShowing());
        assertTrue(BluetoothUtil.getInstance().isConnect());
        assertEquals("25.6", text(main, R.id.textSpeed));
        assertEquals("12.3", text(main, R.id.textThis));
        assertEquals(R.mipmap.power60, art(main.findViewById(R.id.imgPower)));
    }

    @Test
    public void noScooterInEightSecondsGoesBackToSearch() {
        // No scooter is on. The loading dialog shows, the screen is still open at 7900 ms, and at
        // 8000 ms it goes back to search.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getLoading().isShowing());
        idle(7900);
        assertFalse(main.isFinishing());
        idle(100);
        next(SearchActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void withBluetoothOffTheScanWindowStillEndsBackAtSearch() {
        BluetoothAdapter.getDefaultAdapter().disable();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With Bluetooth off the screen first asks to enable it, and the same eight-second window
        // still runs out to search.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
        idle(8000);
        next(SearchActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aMainScreenDestroyedDuringItsScanOpensNothingLater() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        // Destroyed at 1000 ms. Another 8000 ms passes the window's end without any start.
        main.pause().stop().destroy();
        idle(8000);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void gearAndLightReachTheScooterAndThePageFollowsItsReport() {
        Scooter scooter = new Scooter("Phantomgogo", "11:22:33:44:55:66");
        MainActivity main = openMain(scooter);

        // This model takes the gear and light taps. Both reach the scooter, and the page's art
        // follows its report a second later.
        main.findViewById(R.id.gear3).performClick();
        main.findViewById(R.id.light).performClick();
        idle(1000);
        assertEquals(3, scooter.getGear());
        assertTrue(scooter.isLight());
        assertEquals(R.mipmap.speed3, art(main.findViewById(R.id.gear)));
        assertEquals(R.mipmap.lighting, art(main.findViewById(R.id.light)));

        // The fourth menu button turns the light off again and shows the lighting1 art.
        main.findViewById(R.id.btnMenu4).performClick();
        idle(1000);
        assertFalse(scooter.isLight());
        assertEquals(R.mipmap.lighting1, art(main.findViewById(R.id.btnMenu4Image)));
    }

    @Test
    public void anS1DashDashAPassesThePasswordAndSendsCopiesOfItsState() {
        Scooter scooter = new Scooter("S1--A", "11:22:33:44:55:66");
        MainActivity main = openMain(scooter);
        assertTrue(BluetoothUtil.getInstance().isConnect());
        assertFalse(main.getLoading().isShowing());

        main.findViewById(R.id.gear2).performClick();
        // Straight after the tap the app's own state still holds gear 1. Once idle(0) runs the
        // write, the scooter has applied a CMD_SET_ALL frame carrying the whole state, not a
        // single-key set. The app reads 2 only after the next report.
        assertEquals(Integer.valueOf(1), main.swagger.getGear());
        idle(0);
        assertEquals(JYDBluetoothCore.CMD_SET_ALL, scooter.getLastCommand());
        assertEquals(2, scooter.getGear());
        idle(1000);
        assertEquals(Integer.valueOf(2), main.swagger.getGear());
    }

    @Test
    public void anS1DashDashAThatAnswersTheCheckWronglySendsTheAppBackToSearchWithoutPings() {
        Scooter scooter = new Scooter("S1--A", "11:22:33:44:55:66");
        // The stub answers the password check with the complement of the byte it got.
        scooter.setWrongPassword(true);
        MainActivity main = openMain(scooter);

        next(SearchActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(BluetoothUtil.getInstance().isConnect());
        assertFalse(main.mHandler.hasMessages(1)); // ACTION_START_PING
    }

    @Test
    public void switchedOffScooterSavesStateAndReturnsToSearch() {
        // The total trip and the MAC must be saved when the link drops with the power-off status.
        // idle(100) is enough, because the stub posts that drop at once.
        Scooter scooter = new Scooter("1PLUS", "11:22:33:44:55:66");
        scooter.setTotalTrip(4321);
        MainActivity main = openMain(scooter);

        scooter.off();
        idle(100);
        assertEquals(Integer.valueOf(4321), DataManager.getDeviceSate().getTotalTrip());
        assertEquals("11:22:33:44:55:66", DataManager.getDeviceSate().getMac());
        next(SearchActivity.class);
        assertTrue(main.isFinishing());
    }
}
