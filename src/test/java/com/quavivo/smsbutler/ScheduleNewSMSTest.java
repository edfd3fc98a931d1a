/*
 * Exercises the form for scheduling a message. The tests cover saving a row and its alarm,
 * refusing empty input, round-tripping the repeat choice through ChooseRepeatation, and converting
 * a picked time zone. Each test opens an empty form, types into its fields and buttons with fill,
 * presses save, and reads the result back with onlyRow. The zone test changes the JVM-wide default
 * zone, so restoreZone resets it after every test.
 */
package com.quavivo.smsbutler;

import static com.quavivo.smsbutler.PendingListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivo.smsbutler.activitys.ChooseRepeatation;
import com.quavivo.smsbutler.activitys.ScheduleNewSMS;
import com.quavivo.smsbutler.db.SmsDatabaseHelper;
import com.quavivo.smsbutler.services.Scheduling_Service;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class ScheduleNewSMSTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Saved before any test changes the JVM-wide default zone.
     */
    TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Puts the zone back so a zone set in one test doesn't shift the dates parsed in the next.
        TimeZone.setDefault(deviceZone);
    }

    static ScheduleNewSMS openEmptyForm() {
        return Robolectric.buildActivity(ScheduleNewSMS.class, new Intent().putExtra("reqcode", "")).setup().get();
    }

    /**
     * Works on buttons too, since Button extends TextView. The tests set the date and time
     * buttons' text directly, and the form reads that text when it saves.
     */
    static void fill(ScheduleNewSMS form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /**
     * Fails unless the scheduled table holds exactly one row.
     */
    ArrayList<String> onlyRow() {
        ArrayList<ArrayList<String>> rows = new SmsDatabaseHelper(context).getScheduledSms();
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void savesTheRowAndSetsItsAlarm() throws Exception {
        ScheduleNewSMS form = openEmptyForm();
        fill(form, R.id.et_number, "5551");
        fill(form, R.id.et_message, "hello");
        fill(form, R.id.et_title, "Greeting");
        fill(form, R.id.btn_date, "12/31/2030");
        fill(form, R.id.btn_time, "10:15:00");
        form.findViewById(R.id.btn_save).performClick();
        assertTrue(form.isFinishing());

        // [number, date, time, request code, name, message, repeat type, duration, title]
        ArrayList<String> row = onlyRow();
        assertEquals("5551", row.get(0));
        assertEquals("12/31/2030", row.get(1));
        assertEquals("10:15:00", row.get(2));
        // No contact name was filled, so the name column is null.
        assertNull(row.get(4));
        assertEquals("hello", row.get(5));
        // The untouched repeat button is stored as "Never".
        assertEquals("Never", row.get(6));
        assertEquals("Greeting", row.get(8));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // With no zone picked, the alarm fires at the entered date and time read in the device's
        // default zone.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse("12/31/2030 10:15:00").getTime(),
                alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Scheduling_Service.class.getName(), fired.getComponent().getClassName());
        // The whole saved row rides in the alarm's intent, and the PendingIntent's request code is
        // the row's own code, parsed from its text.
        assertEquals(row, fired.getStringArrayListExtra(Scheduling_Service.EXTRA_ROW));
        assertEquals(Integer.parseInt(row.get(3)), shadowOf(alarm.operation).getRequestCode());
    }

    @Test
    public void refusesAnEmptyNumberOrMessage() {
        ScheduleNewSMS form = openEmptyForm();
        fill(form, R.id.et_message, "hello");
        // The first attempt has an empty number.
        form.findViewById(R.id.btn_save).performClick();
        fill(form, R.id.et_number, "5551");
        // The second attempt's message is only a space, which is refused like an empty one.
        fill(form, R.id.et_message, " ");
        form.findViewById(R.id.btn_save).performClick();
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.number_and_message_needed), ShadowToast.getTextOfLatestToast());
        assertTrue(new SmsDatabaseHelper(context).getScheduledSms().isEmpty());
    }

    @Test
    public void repeatRoundTripsThroughChooseRepeatation() {
        ScheduleNewSMS form = openEmptyForm();
        form.findViewById(R.id.btn_repeat).performClick();
        Intent asked = shadowOf(form).getNextStartedActivity();
        // The form hands its current repeat value, "Never" on a new form, to the chooser.
        assertEquals("Never", asked.getStringExtra("repeatValue"));

        ChooseRepeatation repeat = Robolectric.buildActivity(ChooseRepeatation.class, asked).setup().get();
        repeat.findViewById(R.id.rl_weekly).performClick();
        repeat.findViewById(R.id.btn_repeat_date).performClick();
        ShadowLooper.idleMainLooper();
        // DatePicker months count from zero, so updateDate(2031, 0, 15) below picks January 15,
        // 2031.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((DatePicker) find(dialog, view -> view instanceof DatePicker)).updateDate(2031, 0, 15);
        find(dialog, view -> view instanceof Button && "OK".contentEquals(((Button) view).getText())).performClick();
        // Backing out is what delivers the choice as the activity result; the test expects code
        // 111 with the text in "repeat_value".
        repeat.onBackPressed();
        assertEquals(111, shadowOf(repeat).getResultCode());
        Intent answer = shadowOf(repeat).getResultIntent();
        assertEquals("Weekly, until 01/15/2031", answer.getStringExtra("repeat_value"));

        // Feeding that result back as if the chooser had returned sets the repeat button's text.
        shadowOf(form).receiveResult(asked, 111, answer);
        assertEquals("Weekly, until 01/15/2031", text(form, R.id.btn_repeat));
        fill(form, R.id.et_number, "5551");
        fill(form, R.id.et_message, "hello");
        form.findViewById(R.id.btn_save).performClick();
        ArrayList<String> row = onlyRow();
        // Saving splits that text into the repeat type and the until date.
        assertEquals("Weekly", row.get(6));
        assertEquals("01/15/2031", row.get(7));

        // The value handed back to ChooseRepeatation shows the frequency and date chosen.
        ChooseRepeatation again = Robolectric.buildActivity(ChooseRepeatation.class,
                new Intent().putExtra("repeatValue", answer.getStringExtra("repeat_value"))).setup().get();
        // Reopening the chooser with the same text restores the weekly radio button and the date.
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.radio_weekly)).isChecked());
        assertEquals("01/15/2031", text(again, R.id.btn_repeat_date));
    }

    /** The first view under root, depth first, that is wanted. */
    static View find(View root, Predicate<View> wanted) {
        // The root is tested before its children, so a matching parent wins over a matching child.
        // The search returns null when nothing in the tree matches.
        if (wanted.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void readsDateAndTimeInTheZonePickedAndStoresThemInTheDevicesZone() {
        // With UTC as the device zone, the stored values below follow from the picked zone's
        // offset alone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ScheduleNewSMS form = openEmptyForm();
        form.findViewById(R.id.btn_time_zone).performClick();
        ShadowLooper.idleMainLooper();
        // A query that matches nothing is typed first, then shortened to "kolkata". The list must
        // recover to exactly one match, found despite the lower case.
        android.app.Dialog zones = ShadowDialog.getLatestDialog();
        ((EditText) zones.findViewById(R.id.et_search_zone)).setText("kolkatax");
        ShadowLooper.idleMainLooper();
        ((EditText) zones.findViewById(R.id.et_search_zone)).setText("kolkata");
        ShadowLooper.idleMainLooper();
        ListView list = zones.findViewById(R.id.lv_time_zone);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The button shows the zone id followed by its offset.
        assertEquals("Asia/Kolkata (GMT+05:30)", text(form, R.id.btn_time_zone));

        fill(form, R.id.et_number, "5551");
        fill(form, R.id.et_message, "hello");
        fill(form, R.id.btn_date, "01/01/2031");
        fill(form, R.id.btn_time, "02:00:00");
        form.findViewById(R.id.btn_save).performClick();
        ArrayList<String> row = onlyRow();
        // 02:00 on 01/01/2031 at GMT+05:30 is 20:30 on 12/31/2030 in UTC, which crosses back over
        // both the day and the year.
        assertEquals("12/31/2030", row.get(1));
        assertEquals("20:30:00", row.get(2));
    }
}
