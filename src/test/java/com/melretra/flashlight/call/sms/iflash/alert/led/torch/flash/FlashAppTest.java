package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.karumi.dexter.Dexter;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.alert.FlashManager;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils.SharePreferenceUtils;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.utils.SharePreferenceUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs each test on a fresh app: Robolectric keeps static fields between tests, so the app's
 * singletons are cleared first. The camera keeps a log of the torch modes that the app sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlashAppTest.TorchLog.class)
public abstract class FlashAppTest {
    protected final Context context = RuntimeEnvironment.getApplication();
    /** What Home started for its permission request, kept apart from the screens it opens. */
    protected Intent permissionRequest;

    @Before
    public void freshApp() {
        // The field names are used as they stand. Clearing them makes the next getInstance start
        // over for this test.
        ReflectionHelpers.setStaticField(SharePreferenceUtils.class, "sharePreferenceUtils", null);
        ReflectionHelpers.setStaticField(SharePreferenceUtils2.class, "sharePreferenceUtils2", null);
        // Dexter keeps one instance; clearing it lets each test make its permission request
        // afresh.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        FlashManager.instance = null;
        TorchLog.modes.clear();
    }

    @After
    public void stopBlinking() throws InterruptedException {
        // Read once, so the loop keeps stopping this blinker even if the field changes.
        FlashManager blinker = FlashManager.instance;
        // A blink thread that starts just after stop() runs on: stop until it stays idle.
        for (int idle = 0; blinker != null && idle < 5; idle = blinker.isRunning() ? 0 : idle + 1) {
            // Stops until five checks in a row, 20 ms apart, find no blink running. Any running
            // check resets the count.
            blinker.stop();
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the launcher starts: the manifest's MAIN/LAUNCHER one. */
    protected Activity launch() throws ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        // The manifest must have exactly one launcher activity.
        assertEquals(1, found.size());
        intent.setClassName(context, found.get(0).activityInfo.name);
        Class<? extends Activity> start = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(start, intent).setup().get();
        // Home starts the permission request as it opens. It is taken here so next() sees only
        // screens opened later.
        permissionRequest = shadowOf(home).getNextStartedActivity();
        return home;
    }

    /** Starts the activity that {@code from} asked for last, checking that it is {@code expected}. */
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A user's tap: only a clickable view takes it. */
    protected static void tap(View view) {
        // performClick runs the listener even on a disabled view, so this check limits taps to
        // what a user could make.
        assertTrue("enabled and clickable", view.isEnabled() && view.isClickable());
        view.performClick();
        idle();
    }

    protected static void idle() {
        // Posted main-thread work runs only when the looper is idled, so handlers finish before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected SharedPreferences data() {
        // Tests read and write the app's settings directly in this file.
        return context.getSharedPreferences("data1", Context.MODE_PRIVATE);
    }

    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 500 tries 10 ms apart, about five seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits until a blink has turned the torch on. */
    protected static void waitForTorch() throws InterruptedException {
        waitFor("the torch", () -> TorchLog.modes.contains("torch"));
    }

    /** Waits until the blink thread has ended and returns the torch modes that it set, in order. */
    protected static List<String> torchAfterBlink() throws InterruptedException {
        waitFor("the camera's release", () -> TorchLog.modes.contains(TorchLog.RELEASED));
        // A copy, so modes added later by a blink thread do not change the returned list.
        return new ArrayList<>(TorchLog.modes);
    }

    /** The camera of Robolectric, noting each flash mode set and the release. */
    @Implements(Camera.class)
    public static class TorchLog extends ShadowCamera {
        public static final String RELEASED = "released";
        /**
         * Synchronized because blink threads add to it while the test thread reads.
         */
        public static final List<String> modes = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            super.setParameters(parameters);
            // At 100 entries the middle one is dropped, so the first 50 and the latest modes stay.
            if (modes.size() == 100) { // an endless blink would fill the memory: keep both ends
                modes.remove(50);
            }
            modes.add(parameters.getFlashMode());
        }

        @Implementation
        @Override
        protected void release() {
            if (!isReleased()) { // the garbage collector releases each camera once more
                super.release();
                modes.add(RELEASED);
            }
        }
    }
}
