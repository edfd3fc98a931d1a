/*
 * Robolectric test that starts MainActivity and clicks each of its three list buttons. For each
 * click it checks that the started intent names the matching activity class, then fully starts
 * that activity from the same intent so each list screen must come up without throwing.
 */
package com.quavivo.smsbutler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quavivo.smsbutler.SentMessage.SentMessages;
import com.quavivo.smsbutler.activitys.AllList;
import com.quavivo.smsbutler.activitys.MainActivity;
import com.quavivo.smsbutler.autoresponder.AutoResponders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsAndOpensEachList() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int[] buttons = {R.id.btn_scheduled_messages, R.id.btn_sent_messages, R.id.btn_auto_responders};
        @SuppressWarnings("unchecked") Class<? extends android.app.Activity>[] screens = new Class[] {AllList.class, SentMessages.class, AutoResponders.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the recorded intent, so each loop pass sees only its
            // own click.
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            Robolectric.buildActivity(screens[i], opened).setup();
        }
    }
}
