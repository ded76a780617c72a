package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities.Home;

import org.junit.Test;

public class HomeTest extends FlashAppTest {

    @Test
    public void launcherStartsHomeWithItsButtonsAndMenu() throws Exception {
        Activity home = launch();
        idle();

        assertTrue(home instanceof Home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.test).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.test1).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.test2).getVisibility());
        assertEquals(context.getString(R.string.privacy_policy),
                ((Toolbar) home.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().getItem(0).getTitle().toString());
    }
}
