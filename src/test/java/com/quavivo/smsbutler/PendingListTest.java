/*
 * Checks the list of upcoming scheduled messages, from ordering and search to the row menu's view,
 * edit and cancel actions. It also holds the UI helpers that the other test classes import. Rows
 * are created through Scheduling_Service.schedule via the schedule helper, so each one also gets
 * an alarm. The list is then built, and actions go through pickFromRowMenu and, where a
 * confirmation appears, answerYes. The last test links the form, the list and the service: it
 * saves through the form, returns to the list, and fires the alarm with SchedulingServiceTest's
 * helpers.
 */
package com.quavivo.smsbutler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivo.smsbutler.activitys.AllList;
import com.quavivo.smsbutler.activitys.Details;
import com.quavivo.smsbutler.activitys.ScheduleNewSMS;
import com.quavivo.smsbutler.db.SmsDatabaseHelper;
import com.quavivo.smsbutler.services.Scheduling_Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PendingListTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void findsNoRowForACodeThatNoneHasEvenBesideARowWithoutACode() {
        SmsDatabaseHelper database = new SmsDatabaseHelper(context);
        // This row is stored with all its trailing fields null. Lookups for code "7" in the
        // scheduled, sent and autoresponder tables must all come back empty beside it.
        database.insertSmsMessage("5551", "hi", "01/01/2031", "09:00:00", null, null, null, null, null);
        assertTrue(database.findSmsMessage("7").isEmpty());
        assertTrue(database.findSentMessage("7").isEmpty());
        assertTrue(database.findAutoResponderByRequestCode("7").isEmpty());
    }

    static String schedule(Context context, long fromNow, String number, String name, String message) {
        // Turns an offset in milliseconds into a Date from now: 3600000 is one hour ahead and
        // -60000 one minute past. The service takes the message before the name, the reverse of
        // this helper's parameters. The repeat is the "never" string, so nothing recurs.
        return Scheduling_Service.schedule(context, new Date(System.currentTimeMillis() + fromNow), number, message,
                name, context.getString(R.string.never), null, null);
    }

    /** Opens a list row's menu with a tap, as a user does, and picks the item with this title. */
    static void pickFromRowMenu(ListView list, int row, int title) {
        // Robolectric doesn't lay views out by itself. Without measure and layout the ListView has
        // no children and getChildAt(row) is null. The 480 by 1600 box leaves room for the few
        // rows these tests add.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        list.performItemClick(list.getChildAt(row), row, row);
        // The row menu appears as a platform AlertDialog whose adapter yields MenuItems, unlike
        // the support-library confirmation that answerYes presses.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        String wanted = list.getContext().getString(title);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // getTitle returns a CharSequence, hence contentEquals rather than equals.
            if (wanted.contentEquals(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle())) {
                items.performItemClick(null, i, i);
                // Idling lets the item's action run, such as showing a confirmation or starting an
                // activity, before the caller checks it.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no title matched, so a missing menu entry fails here rather than later
        // on a null.
        throw new AssertionError("no menu item " + wanted);
    }

    /**
     * Presses the positive button of the newest dialog, which must be the support-library
     * AlertDialog or the cast throws. It then idles so the confirmed action completes.
     */
    static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a new view of the row instead of reading a laid-out child, so it works
     * without layout and reflects the current filter.
     */
    static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsEarliestFirstAndMovesPastOnesToSent() {
        // The three rows are two hours ahead, one hour ahead, and one minute past.
        schedule(context, 7200000, "5551", "Bob", "later");
        schedule(context, 3600000, "5552", null, "sooner");
        schedule(context, -60000, "5553", "Al", "past");
        AllList list = Robolectric.buildActivity(AllList.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_upcoming_list);
        // Only the two future rows are listed.
        assertEquals(2, rows.getAdapter().getCount());
        // Rows are sorted by time, so the one-hour row comes first though it was scheduled second.
        // Having no name, it shows its number in the name field.
        assertEquals("5552", rowText(rows, 0, R.id.tv_contact_name));
        assertEquals("sooner", rowText(rows, 0, R.id.tv_message));
        assertEquals("Bob", rowText(rows, 1, R.id.tv_contact_name));
        assertEquals(View.GONE, list.findViewById(R.id.cd_upcoming_list).getVisibility());
        // Building the list moved the past row into the sent table, where column 1 holds its
        // message.
        assertEquals("past", new SmsDatabaseHelper(context).getSentMessages().get(0).get(1));
    }

    @Test
    public void showsEmptyCardAndArrowWithNoSchedules() {
        AllList list = Robolectric.buildActivity(AllList.class).setup().get();
        // With no rows, the empty card and its arrow show and the list itself is gone.
        assertEquals(View.VISIBLE, list.findViewById(R.id.cd_upcoming_list).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_arrow).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.lv_upcoming_list).getVisibility());
    }

    @Test
    public void searchFiltersByNameAndSkipsRowsWithoutOne() {
        schedule(context, 3600000, "5551", "Joanna", "a");
        schedule(context, 7200000, "5552", null, "b");
        schedule(context, 9000000, "5553", "Bob", "c");
        AllList list = Robolectric.buildActivity(AllList.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_upcoming_list);
        EditText field = openSearch(list);
        // "an" picks Joanna only; the row with a null name is skipped rather than matched.
        field.setText("an");
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Joanna", rowText(rows, 0, R.id.tv_contact_name));
        // Case is ignored, so "bob" finds Bob.
        field.setText("bob");
        ShadowLooper.idleMainLooper();
        pickFromRowMenu(rows, 0, R.string.cancel_schedule);
        // Confirming the cancel empties the filtered list.
        answerYes();
        assertEquals(0, rows.getAdapter().getCount());
        field.setText("");
        ShadowLooper.idleMainLooper();
        // Clearing the filter brings back the two remaining rows in time order, with the nameless
        // one shown by its number.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(2, new SmsDatabaseHelper(context).getSmsRows().size());
        assertEquals("Joanna", rowText(rows, 0, R.id.tv_contact_name));
        assertEquals("5552", rowText(rows, 1, R.id.tv_contact_name));
    }

    /** Taps the action bar's search icon, as a user does, and returns the search field it opens. */
    static EditText openSearch(AllList list) {
        // Idling first lets the activity build its options menu, so the search icon exists in the
        // decor view.
        ShadowLooper.idleMainLooper();
        View decor = list.getWindow().getDecorView();
        decor.findViewById(R.id.menu_search).performClick();
        ShadowLooper.idleMainLooper();
        // This is the SearchView's text field; typing into it filters the list after the looper
        // idles.
        return decor.findViewById(R.id.search_src_text);
    }

    @Test
    public void viewOpensDetailsOfTheRow() {
        schedule(context, 3600000, "5551", "Bob", "hello");
        AllList list = Robolectric.buildActivity(AllList.class).setup().get();
        pickFromRowMenu(list.findViewById(R.id.lv_upcoming_list), 0, R.string.view);
        Intent opened = shadowOf(list).getNextStartedActivity();
        // View starts Details for the chosen row.
        assertEquals(Details.class.getName(), opened.getComponent().getClassName());
        Details details = Robolectric.buildActivity(Details.class, opened).setup().get();
        assertEquals("5551", text(details, R.id.tv_details_number));
        assertEquals("hello", text(details, R.id.tv_details_message));
        // The date shown is the very string the list passed as the "date" extra.
        assertEquals(opened.getStringExtra("date"), text(details, R.id.tv_details_date));
        // Up in the action bar finishes Details.
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
    }

    @Test
    public void editCancelsAlarmDeletesRowAndOpensFilledForm() {
        schedule(context, 3600000, "5551", "Bob", "hello");
        AllList list = Robolectric.buildActivity(AllList.class).setup().get();
        pickFromRowMenu(list.findViewById(R.id.lv_upcoming_list), 0, R.string.edit);
        // Edit asks first; after yes, both the alarm and the row are gone before the form is even
        // opened.
        answerYes();
        assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertTrue(new SmsDatabaseHelper(context).getSmsRows().isEmpty());
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ScheduleNewSMS.class.getName(), opened.getComponent().getClassName());
        ScheduleNewSMS form = Robolectric.buildActivity(ScheduleNewSMS.class, opened).setup().get();
        assertEquals("5551", text(form, R.id.et_number));
        assertEquals("Bob", text(form, R.id.et_contact_name));
        assertEquals("hello", text(form, R.id.et_message));
        // The time button shows the "time" extra exactly as the list passed it.
        assertEquals(opened.getStringExtra("time"), text(form, R.id.btn_time));
    }

    @Test
    public void cancelScheduleRemovesRowAndAlarmAndSaysSo() {
        schedule(context, 3600000, "5551", "Bob", "hello");
        AllList list = Robolectric.buildActivity(AllList.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_upcoming_list);
        pickFromRowMenu(rows, 0, R.string.cancel_schedule);
        answerYes();
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(new SmsDatabaseHelper(context).getSmsRows().isEmpty());
        // Idling lets the snackbar attach to the activity's views before its text is read.
        ShadowLooper.idleMainLooper();
        TextView snackbar = list.findViewById(R.id.snackbar_text);
        assertEquals(list.getString(R.string.schedule_text_cancel), snackbar.getText().toString());
        assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void plusSchedulesWhatTheAlarmSendsOnceListedAsSentAndUpGoesBack() {
        // The controller is kept so the list can later be sent through pause, stop, restart and
        // resume.
        ActivityController<AllList> controller = Robolectric.buildActivity(AllList.class).setup();
        AllList list = controller.get();
        list.findViewById(R.id.fab_list_add_sms).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ScheduleNewSMS.class.getName(), opened.getComponent().getClassName());
        ScheduleNewSMS form = Robolectric.buildActivity(ScheduleNewSMS.class, opened).setup().get();
        ScheduleNewSMSTest.fill(form, R.id.et_number, "5556001");
        ScheduleNewSMSTest.fill(form, R.id.et_message, "On my way");
        form.findViewById(R.id.btn_save).performClick();
        // The form's default time is the current minute, so the list moves the row to sent at once.
        controller.pause().stop().restart().resume();
        // Coming back to the list moved the just-saved row into the sent table.
        assertEquals("On my way", new SmsDatabaseHelper(context).getSentMessages().get(0).get(1));
        // Registers the SMS service and clears the last sent record, so lastSent reports only what
        // this alarm sends.
        SchedulingServiceTest.deviceHasSms();
        // The row now sits in the sent table, yet its alarm is still set, and firing it sends the
        // message.
        SchedulingServiceTest.fireNextAlarm(context);
        assertEquals("5556001", SchedulingServiceTest.lastSent().getDestinationAddress());
        assertEquals("On my way", SchedulingServiceTest.lastSent().getParts().get(0));
        // Up in the action bar finishes the list.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }
}
