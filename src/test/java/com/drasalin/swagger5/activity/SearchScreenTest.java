/*
 * Exercises the search screen against Scooter stubs that advertise through Robolectric's LE scan
 * callbacks. The helpers read whether a scan is running (any callback registered on the adapter),
 * whether the progress view spins, and the names in the list's laid-out rows. Tests cover the
 * 30-second scan window and its refresh, the permission and Bluetooth prompts that come before any
 * scan, and the two ways to the main screen: a saved scooter being seen, or a row's pair button.
 */
package com.drasalin.swagger5.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasalin.swagger5.AppTestBase;
import com.drasalin.swagger5.R;
import com.drasalin.swagger5.bean.SwaggerBean;
import com.drasalin.swagger5.main.data.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Scooter;

/** The search screen's scan, its time-out and refresh, what it asks for, and the ways to the main screen. */
public class SearchScreenTest extends AppTestBase {

    private static boolean scanning() {
        // A scan counts as running exactly while the adapter holds at least one LE scan callback.
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    private static boolean spinning(SearchActivity search) {
        return search.findViewById(R.id.searchProgress).getVisibility() == View.VISIBLE;
    }

    private static List<String> rows(SearchActivity search) {
        RecyclerView rv = search.findViewById(R.id.rv);
        List<String> names = new ArrayList<>();
        // Only the RecyclerView's attached children are read, that is, the rows laid out at the
        // time.
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.textBluetoothName)).getText().toString());
        }
        return names;
    }

    /** Opens the search screen, then switches the scooters on and lets them advertise once. */
    private static SearchActivity search(Scooter... scooters) {
        // The screen is set up before the scooters switch on, so its scan callback is already
        // registered when their first advertisement is posted. idle(100) runs that first
        // advertisement.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        for (Scooter s : scooters) {
            s.on();
        }
        idle(100);
        return search;
    }

    @Test
    public void listsSupportedScootersStopsAtTheTimeOutAndRefreshScansAgain() {
        SearchActivity search = search(new Scooter("S1-A 01", "11:22:33:44:55:01"),
                new Scooter("Foreign 03", "11:22:33:44:55:03"), new Scooter("1PLUS 02", "11:22:33:44:55:02"));
        // "Foreign 03" is seen but not listed. The two supported names appear in the order they
        // advertised.
        List<String> both = Arrays.asList("S1-A 01", "1PLUS 02");
        assertTrue(spinning(search));
        assertEquals(both, rows(search));

        // At 100 + 29800 = 29900 ms the scan still runs. At 30000 ms it stops, the spinner hides
        // and nothing opens.
        idle(29800);
        assertTrue(scanning());
        assertEquals(both, rows(search));
        idle(100);
        assertFalse(spinning(search));
        assertFalse(scanning());
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Refresh restarts the spinner and the scan at once, and the rows fill again within a
        // second.
        search.findViewById(R.id.imgRight).performClick();
        assertTrue(spinning(search));
        assertTrue(scanning());
        idle(1000);
        assertEquals(both, rows(search));
    }

    @Test
    public void refreshDuringAScanStartsANewScanWithAFullWindow() {
        SearchActivity search = search(new Scooter("Phantomgogo 04", "11:22:33:44:55:04"));
        // Refresh at 10100 ms restarts the window. It still runs at 40000 ms, past the old end at
        // 30000 ms, and stops 30000 ms after the refresh, at 40100 ms.
        idle(10000);
        search.findViewById(R.id.imgRight).performClick();
        assertTrue(scanning());
        idle(1000);
        assertEquals(Arrays.asList("Phantomgogo 04"), rows(search));
        idle(28900);
        assertTrue(scanning());
        assertTrue(spinning(search));
        idle(100);
        assertFalse(scanning());
        assertFalse(spinning(search));
    }

    @Test
    public void asksForLocationThenBluetoothAndScansNothingWithoutThem() {
        // With location denied, the screen asks for both location permissions with code 9999 and
        // neither scans nor lists anything.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SearchActivity search = search(new Scooter("S1-A 05", "11:22:33:44:55:05"));
        ShadowActivity.PermissionsRequest asked = shadowOf(search).getLastRequestedPermission();
        assertEquals(9999, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                asked.requestedPermissions);
        assertFalse(scanning());
        assertFalse(spinning(search));
        assertEquals(0, rows(search).size());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().disable();
        // Now fine location is granted but Bluetooth is off. The enable request goes out with code
        // 9998 before any scan, and no permission is asked.
        search = search();
        ShadowActivity.IntentForResult enable = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(9998, enable.requestCode);
        assertNull(shadowOf(search).getLastRequestedPermission());
        assertFalse(scanning());
        assertFalse(spinning(search));
        assertEquals(0, rows(search).size());
    }

    @Test
    public void theSavedScooterSeenOpensTheMainScreenByItself() {
        SwaggerBean saved = new SwaggerBean();
        saved.setMac("11:22:33:44:55:06");
        saved.setBluetoothName("S1--A 06");
        // The saved MAC matches the advertising scooter, so seeing it opens the main screen
        // without a tap.
        DataManager.saveDeviceSate(saved);
        SearchActivity search = search(new Scooter("S1--A 06", "11:22:33:44:55:06"));
        next(MainActivity.class);
        assertTrue(search.isFinishing());
    }

    @Test
    public void noticeShowsTheTipAndARowsPairButtonOpensTheMainScreen() {
        // A lower-case "phantomgogo" name is still listed, since its row is there for the pair
        // button below.
        SearchActivity search = search(new Scooter("phantomgogo 07", "11:22:33:44:55:07"));
        search.findViewById(R.id.imgNotic).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.textTitle);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The notice dialog's title is the searchNoti2 tip.
        assertEquals(app.getString(R.string.searchNoti2), title.getText().toString());

        ((RecyclerView) search.findViewById(R.id.rv)).getChildAt(0).findViewById(R.id.buttonPair).performClick();
        // Pairing opens the main screen, finishes the search screen and hides its spinner.
        next(MainActivity.class);
        assertTrue(search.isFinishing());
        assertFalse(spinning(search));
    }
}
