/*
 * Checks what Scheduling_Service does when a scheduled alarm fires. It sends the row's message
 * and, for repeating rows, stores and schedules the next occurrence up to the until date. Each
 * test schedules through the service. fireNextAlarm then takes the alarm from Robolectric's
 * AlarmManager and starts the service with its intent, and lastSent reads what reached SmsManager.
 * deviceHasSms runs before every test and is also called from PendingListTest.
 */
package com.quavivo.smsbutler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import com.android.internal.telephony.ISms;
import java.lang.reflect.Proxy;
import org.robolectric.shadows.ShadowServiceManager;
import android.telephony.SmsManager;

import com.quavivo.smsbutler.db.SmsDatabaseHelper;
import com.quavivo.smsbutler.services.Scheduling_Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SchedulingServiceTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Parses in the default zone, the zone in which the expected trigger times are compared.
     */
    SimpleDateFormat dateTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    /**
     * The device's SMS service, which SmsManager asks for its subscription before it divides a
     * message; Robolectric serves none.
     */
    @Before
    public void setUp() {
        deviceHasSms();
    }

    static void deviceHasSms() {
        // A dynamic proxy implements ISms. asBinder yields a new Binder, int-returning methods
        // answer 1, boolean ones false, and all others null.
        ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? 1 // the preferred subscription
                        : method.getReturnType() == boolean.class ? false : null);
        ShadowServiceManager.addBinderService("isms", ISms.class, service);
        // The sent record lives on the shared default SmsManager's shadow; clearing it makes
        // lastSent report only later sends.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** Takes the next alarm that Robolectric holds and starts the service as it would. */
    static void fireNextAlarm(Context context) {
        // getNextScheduledAlarm removes the alarm it returns, so each call fires a different one.
        // At least one alarm must be scheduled, or alarm is null.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(context).getNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // Starts the service with the intent saved in the alarm's PendingIntent, which is what the
        // system would deliver when the alarm went off.
        Robolectric.buildService(Scheduling_Service.class, intent).create().startCommand(0, 1);
    }

    static ShadowSmsManager.TextMultipartParams lastSent() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    @Test
    public void sendsTheRowsMessageToItsNumberInParts() {
        // Forty copies of "word " make 200 characters, longer than one SMS, so the message has to
        // be split.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            longText.append("word ");
        }
        Scheduling_Service.schedule(context, new Date(), "5551", longText.toString(), null, "Never", null, null);
        fireNextAlarm(context);
        ShadowSmsManager.TextMultipartParams sent = lastSent();
        assertEquals("5551", sent.getDestinationAddress());
        // Exactly two parts are sent, and they join back into the original text.
        assertEquals(2, sent.getParts().size());
        assertEquals(longText.toString(), String.join("", sent.getParts()));
        // A row that doesn't repeat gets no next occurrence.
        assertEquals(1, new SmsDatabaseHelper(context).getScheduledSms().size());
        assertTrue(alarms(context).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aRepeatingRowGetsItsNextOccurrenceUntilItsLastDate() throws Exception {
        Date first = dateTime.parse("01/31/2031 09:00:00");
        // A monthly row starts on the 31st with an until date in February.
        Scheduling_Service.schedule(context, first, "5551", "hi", "Bob", "Monthly", "02/28/2031", "T");
        fireNextAlarm(context);
        assertEquals("hi", lastSent().getParts().get(0));

        ArrayList<ArrayList<String>> rows = new SmsDatabaseHelper(context).getScheduledSms();
        assertEquals(2, rows.size());
        // [number, date, time, request code, name, message, repeat type, duration, title]
        ArrayList<String> next = rows.get(1);
        // February has no 31st, so the next occurrence lands on 02/28/2031, which is also the
        // until date.
        assertEquals("02/28/2031", next.get(1));
        assertEquals("09:00:00", next.get(2));
        assertEquals("Bob", next.get(4));
        assertEquals("Monthly", next.get(6));
        assertEquals("02/28/2031", next.get(7));
        assertEquals("T", next.get(8));
        // peek leaves the alarm in place, so the next fireNextAlarm can still take it.
        assertEquals(dateTime.parse("02/28/2031 09:00:00").getTime(),
                alarms(context).peekNextScheduledAlarm().getTriggerAtMs());

        // The occurrence on the until date is the last one.
        fireNextAlarm(context);
        // No third row and no alarm follow the occurrence on the until date.
        assertEquals(2, new SmsDatabaseHelper(context).getScheduledSms().size());
        assertTrue(alarms(context).getScheduledAlarms().isEmpty());
    }
}
