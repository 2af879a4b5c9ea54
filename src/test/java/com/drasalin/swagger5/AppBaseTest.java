package com.drasalin.swagger5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.base.main.activity.BaseActivityManager;
import com.base.util.FileUtils;
import com.base.util.StringUtil;
import com.drasalin.swagger5.activity.more.AppVersionActivity;
import com.drasalin.swagger5.activity.more.ContactActivity;
import com.drasalin.swagger5.bean.SwaggerBean;
import com.drasalin.swagger5.main.app.MyBaseApplication;
import com.drasalin.swagger5.main.data.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Alerts, the saved device state and the base library's rules. */
public class AppBaseTest extends AppTestBase {

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void alertShowsTextOrStringIdAndRemoveAlertCancels() {
        MyBaseApplication.getInstance().alert("Scooter found");
        idle(0);
        assertEquals("Scooter found", toastText());

        MyBaseApplication.getInstance().alert(R.string.settings);
        idle(0);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(app.getString(R.string.settings), toastText());

        MyBaseApplication.getInstance().removeAlert();
        idle(0);
        assertTrue(shadowOf(toast).isCancelled());
    }

    @Test
    public void deviceStateSurvivesBetweenRuns() {
        assertEquals(new SwaggerBean(), DataManager.getDeviceSate());

        SwaggerBean saved = new SwaggerBean();
        saved.setMac("11:22:33:44:55:66");
        saved.setBluetoothName("S1-A 01");
        saved.setPower(64);
        saved.setGear(3);
        saved.setUnit(true);
        DataManager.saveDeviceSate(saved);
        assertEquals(saved, DataManager.getDeviceSate());
    }

    @Test
    public void stringValidators() {
        assertTrue(StringUtil.isEmptyString("  "));
        assertTrue(StringUtil.isPassword("abc123"));
        assertFalse(StringUtil.isPassword("abc 123"));
        assertFalse(StringUtil.isPassword("abc12"));
        assertFalse(StringUtil.isPassword("密码abc123"));
        assertTrue(StringUtil.isMobileNO("1234567"));
        assertFalse(StringUtil.isMobileNO("123456"));
        assertFalse(StringUtil.isMobileNO("12345678901234"));
        assertTrue(StringUtil.isEmail("rider.one@mail.example.com"));
        assertFalse(StringUtil.isEmail("rider@localhost"));
    }

    @Test
    public void sizeThresholdsAreStrict() {
        assertEquals("1024B", FileUtils.size2string(1024));
        assertEquals("2.00K", FileUtils.size2string(2048));
        assertEquals("1024.00K", FileUtils.size2string(1024 * 1024));
        assertEquals("1.50M", FileUtils.size2string(1572864));
    }

    @Test
    public void activityManagerStartsOncePerClassAndCloses() {
        BaseActivityManager manager = BaseActivityManager.getInstance();
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertTrue(manager.startActivity(new Intent(), contact, AppVersionActivity.class));
        assertFalse(manager.startActivity(new Intent(), contact, AppVersionActivity.class));
        AppVersionActivity version = Robolectric.buildActivity(AppVersionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        manager.closeOtherActivity(ContactActivity.class);
        assertTrue(version.isFinishing());
        assertFalse(contact.isFinishing());
        assertTrue(manager.startActivity(new Intent(), contact, AppVersionActivity.class));

        manager.closeAllActivity();
        assertTrue(contact.isFinishing());
        assertTrue(manager.getActivityList().isEmpty());
    }

    @Test
    public void aScreenDestroyedWithoutFinishLeavesTheManager() {
        BaseActivityManager manager = BaseActivityManager.getInstance();
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertTrue(manager.startActivity(new Intent(), contact, AppVersionActivity.class));
        ActivityController<AppVersionActivity> version = Robolectric.buildActivity(AppVersionActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        version.recreate();
        assertEquals(Arrays.asList(contact, version.get()), manager.getActivityList());
        assertFalse(manager.startActivity(new Intent(), contact, AppVersionActivity.class));

        version.pause().stop().destroy();
        assertEquals(Arrays.asList(contact), manager.getActivityList());
        assertTrue(manager.startActivity(new Intent(), contact, AppVersionActivity.class));
    }
}
