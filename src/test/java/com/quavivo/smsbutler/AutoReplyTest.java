/*
 * Robolectric tests of the auto-reply path from start to end. receive() builds raw SMS-DELIVER
 * PDUs and broadcasts them as the platform does. The tests then check the alarms AutoReplyReceiver
 * sets, the SMS sent when one fires, and what the scheduled and sent lists show.
 */
package com.quavivo.smsbutler;

import static com.quavivo.smsbutler.PendingListTest.rowText;
import static com.quavivo.smsbutler.SchedulingServiceTest.alarms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.widget.ListView;

import com.quavivo.smsbutler.SentMessage.SentMessages;
import com.quavivo.smsbutler.activitys.AllList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AutoReplyTest {
    Context context = RuntimeEnvironment.getApplication();

    /** Delivers an SMS as the platform broadcasts it: an SMS-DELIVER PDU a part, text in UCS-2. */
    void receive(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int p = 0; p < parts.length; p++) {
            byte[] body = parts[p].getBytes(StandardCharsets.UTF_16BE);
            // Size: four header bytes, the sender digits two to a byte, ten bytes for protocol,
            // coding, the seven-byte timestamp and the length, then the body. "hello" is ten UCS-2
            // bytes, so from "5551" the PDU is 4 + 2 + 10 + 10 = 26 bytes.
            byte[] pdu = new byte[4 + (from.length() + 1) / 2 + 10 + body.length];
            int i = 0;
            pdu[i++] = 0x00; // no SMSC
            pdu[i++] = 0x04; // SMS-DELIVER
            pdu[i++] = (byte) from.length();
            pdu[i++] = (byte) 0x81;
            // Digits go in swapped nibble order, with 0xF filling the high half after an odd last
            // digit: "5551" gives 0x55 0x15, and "15551" ends with 0xF1.
            for (int d = 0; d < from.length(); d += 2) {
                int high = d + 1 < from.length() ? from.charAt(d + 1) - '0' : 0xF;
                pdu[i++] = (byte) ((high << 4) | (from.charAt(d) - '0'));
            }
            pdu[i++] = 0x00; // protocol
            pdu[i++] = 0x08; // UCS-2
            byte[] timestamp = {0x62, 0x21, 0x51, 0x21, 0x43, 0x65, 0x00};
            System.arraycopy(timestamp, 0, pdu, i, 7);
            i += 7;
            // The length counts bytes of UCS-2 text, two per character.
            pdu[i++] = (byte) body.length;
            System.arraycopy(body, 0, pdu, i, body.length);
            pdus[p] = pdu;
        }
        // Each part is its own PDU in one broadcast, as a long SMS arrives; "format" tells
        // getMessagesFromIntent how to parse them.
        context.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", pdus).putExtra("format", "3gpp"));
        // Runs queued main-thread work so the receiver has handled the broadcast before the caller
        // checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aListedNumberGetsOneReplyAfterTheDelayAndAnUnlistedOneNothing() {
        AutoRespondersTest.add("5551", "Bob", "Busy", 1, 30);
        receive("5559", "hello");
        assertTrue(alarms(context).getScheduledAlarms().isEmpty());

        long before = System.currentTimeMillis();
        receive("5551", "hello, a long SMS ", "in two parts");
        // Two parts from one sender in one broadcast must still yield a single alarm.
        assertEquals(1, alarms(context).getScheduledAlarms().size());
        long due = alarms(context).peekNextScheduledAlarm().getTriggerAtMs() - before;
        // Measured from before the broadcast, the alarm must fall 90 minutes out, with five
        // seconds of slack for the test's own run time.
        assertTrue(due >= 90 * 60000 && due < 90 * 60000 + 5000);
        ListView pending = Robolectric.buildActivity(AllList.class).setup().get().findViewById(R.id.lv_upcoming_list);
        assertEquals(1, pending.getAdapter().getCount());
        // The receiver stores the reply with no contact name, and the test expects the number in
        // the name field.
        assertEquals("5551", rowText(pending, 0, R.id.tv_contact_name));
        assertEquals("Busy", rowText(pending, 0, R.id.tv_message));
    }

    @Test
    public void withNoDelayTheReplyIsSentAtOnceAndListedAsSent() throws Exception {
        SchedulingServiceTest.deviceHasSms();
        AutoRespondersTest.add("5551", "Bob", "Busy", -1, 0);
        // The sender "15551" is not the stored "5551", yet the test expects a reply, sent to
        // "15551" as received.
        receive("15551", "hello");
        assertTrue(alarms(context).peekNextScheduledAlarm().getTriggerAtMs() <= System.currentTimeMillis());
        SchedulingServiceTest.fireNextAlarm(context);
        assertEquals("Busy", SchedulingServiceTest.lastSent().getParts().get(0));
        assertEquals("15551", SchedulingServiceTest.lastSent().getDestinationAddress());

        Thread.sleep(1100); // AllList moves a schedule once its second has passed
        Robolectric.buildActivity(AllList.class).setup();
        ListView sent = Robolectric.buildActivity(SentMessages.class).setup().get().findViewById(R.id.lv_sent_list);
        assertEquals("Busy", rowText(sent, 0, R.id.tv_sent_message));
    }
}
