package com.drasalin.swagger5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;

import com.base.main.activity.BaseActivityManager;
import com.drasalin.swagger5.activity.MainActivity;
import com.drasalin.swagger5.main.bluetooth.BluetoothUtil;
import com.lannerix.core.JYDBluetoothCore;
import com.lannerix.service.BluetoothService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import stubs.Scooter;

/**
 * The phone for every test: a fresh application with location granted and Bluetooth on, and the
 * app's process-wide singletons dropped, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.AnimationsOff.class)
public abstract class AppTestBase {
    /**
     * View animations off, as on a test device: Robolectric's frames move its clock on, so the
     * dial's one-second turn, restarted by each second's report, would never let the clock rest.
     */
    @Implements(View.class)
    public static class AnimationsOff extends ShadowView {
        @Implementation
        protected void startAnimation(Animation animation) {
        }
    }

    protected Application app;

    @Before
    public void setUpPhone() throws Exception {
        for (Class<?> c : new Class<?>[]{BluetoothUtil.class, BluetoothService.class, JYDBluetoothCore.class, BaseActivityManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the activity that the app started last, as the phone would, after checking its class. */
    protected <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Switches the scooter on and opens the main screen, which links to it and shows its first report. */
    protected MainActivity openMain(Scooter scooter) {
        scooter.on();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2500);
        return main;
    }
}
