/*
 * Launches the manifest's launcher activity and checks Home's first screen: which of its buttons
 * show, the toolbar menu, and the permissions Dexter asks for. It also checks what the on and off
 * buttons save and where the menu and the settings button lead. Each test goes through launch(),
 * which has already taken the permission request off the queue of started activities.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.karumi.dexter.DexterActivity;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities.Home;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities.SelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

public class HomeTest extends FlashAppTest {

    @Test
    public void launcherStartsHomeWithItsButtonsAndMenu() throws Exception {
        Activity home = launch();
        idle();

        assertTrue(home instanceof Home);
        // With nothing saved, the on button shows, the off button is hidden and the settings
        // button shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.test).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.test1).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.test2).getVisibility());
        assertEquals(context.getString(R.string.privacy_policy), menu(home).getItem(0).getTitle().toString());

        // Dexter asks for the three together, from its own activity.
        assertEquals(DexterActivity.class.getName(), permissionRequest.getComponent().getClassName());
        // The permissions are compared as sets, so the order in which Dexter requests them does
        // not matter.
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, permissionRequest).setup().get();
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.VIBRATE,
                        Manifest.permission.READ_PHONE_STATE)),
                new HashSet<>(Arrays.asList(shadowOf(dexter).getLastRequestedPermission().requestedPermissions)));
    }

    @Test
    public void onAndOffSaveFlashCallAndSmsTogetherAndSwapTheButtons() throws Exception {
        // All three flags start false so that the on tap can be seen setting each one.
        data().edit().putBoolean("flash_alert", false).putBoolean("call", false).putBoolean("sms", false).commit();
        Activity home = launch();
        View on = home.findViewById(R.id.test);
        View off = home.findViewById(R.id.test1);

        // One tap on saves all three keys at once and swaps which button shows; the off tap
        // reverses both.
        tap(on);
        assertTrue(data().getBoolean("flash_alert", false) && data().getBoolean("call", false)
                && data().getBoolean("sms", false));
        assertEquals(View.INVISIBLE, on.getVisibility());
        assertEquals(View.VISIBLE, off.getVisibility());
        assertEquals("Flashlight is on", ShadowToast.getTextOfLatestToast());

        tap(off);
        assertFalse(data().getBoolean("flash_alert", true) || data().getBoolean("call", true)
                || data().getBoolean("sms", true));
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.INVISIBLE, off.getVisibility());
        assertEquals("Flashlight is off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMenuOpensThePrivacyPolicyAddress() throws Exception {
        Activity home = launch();
        idle();

        // Runs the menu item by its id, as a tap on it would.
        menu(home).performIdentifierAction(R.id.action_privacy_policy, 0);

        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://app-privacy.example/privacy-policy.html", view.getDataString());
    }

    @Test
    public void theSettingsButtonOpensSelectActivityAtOnceWithNoAd() throws Exception {
        Activity home = launch();

        tap(home.findViewById(R.id.test2));

        // next() asserts that the very next started activity is SelectActivity, so nothing else
        // may be started in between.
        next(home, SelectActivity.class);
    }

    /**
     * The toolbar sits in the appcompat action_bar slot, and its menu holds the privacy policy
     * item.
     */
    private static Menu menu(Activity home) {
        return ((Toolbar) home.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }
}
