/*
 * Tests the sent-messages screen under Robolectric, starting each test from one message that has
 * already gone out. The setup schedules a message for Bob to 5551 that is already due and starts
 * AllList. Each test then builds a fresh SentMessages activity and checks the row and the empty
 * card, or uses the row menu. Row, menu, dialog and text lookups come from PendingListTest's
 * static helpers, so these checks depend on how those helpers find views.
 */
package com.quavivo.smsbutler;

import static com.quavivo.smsbutler.PendingListTest.answerYes;
import static com.quavivo.smsbutler.PendingListTest.pickFromRowMenu;
import static com.quavivo.smsbutler.PendingListTest.rowText;
import static com.quavivo.smsbutler.PendingListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quavivo.smsbutler.SentMessage.SentMessages;
import com.quavivo.smsbutler.activitys.AllList;
import com.quavivo.smsbutler.activitys.ScheduleNewSMS;
import com.quavivo.smsbutler.activitys.ViewSentSMS;
import com.quavivo.smsbutler.db.SmsDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SentListTest {
    /**
     * The one application context is used both for scheduling and for the direct SmsDatabaseHelper
     * calls, so the test and the activities read and write the same data.
     */
    Context context = RuntimeEnvironment.getApplication();
    /**
     * The value schedule returns; listsSentRowsAndShowsEmptyCardWithNone passes it to
     * deleteSentMessage to remove the sent row.
     */
    String code;

    /** A schedule whose time has passed, moved to the sent table by AllList's start. */
    @Before
    public void sendOne() {
        // The negative offset puts the schedule's time before now.
        code = PendingListTest.schedule(context, -60000, "5551", "Bob", "hello");
        // The built AllList is thrown away; only its side effect on the data is needed, and it
        // must happen before any test opens the sent list.
        Robolectric.buildActivity(AllList.class).setup();
    }

    SentMessages openList() {
        // Each call builds and fully sets up a new activity, so the list shows the data as it
        // stands at that moment.
        return Robolectric.buildActivity(SentMessages.class).setup().get();
    }

    @Test
    public void listsSentRowsAndShowsEmptyCardWithNone() {
        SentMessages sent = openList();
        ListView rows = sent.findViewById(R.id.lv_sent_list);
        // One row, from the single schedule made in sendOne.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Bob", rowText(rows, 0, R.id.tv_sent_contact_name));
        assertEquals("hello", rowText(rows, 0, R.id.tv_sent_message));
        assertEquals(View.GONE, sent.findViewById(R.id.cd_nosentlist).getVisibility());

        // The row is deleted behind the screen's back, and a newly opened list is checked, so the
        // result does not depend on whether the open list refreshes itself.
        new SmsDatabaseHelper(context).deleteSentMessage(code);
        assertEquals(View.VISIBLE, openList().findViewById(R.id.cd_nosentlist).getVisibility());
    }

    @Test
    public void viewShowsTheSentMessage() {
        SentMessages sent = openList();
        pickFromRowMenu(sent.findViewById(R.id.lv_sent_list), 0, R.string.view);
        // Robolectric records the started intent instead of launching it, so the test builds
        // ViewSentSMS itself from that intent, extras included.
        Intent opened = shadowOf(sent).getNextStartedActivity();
        assertEquals(ViewSentSMS.class.getName(), opened.getComponent().getClassName());
        ViewSentSMS view = Robolectric.buildActivity(ViewSentSMS.class, opened).setup().get();
        assertEquals("5551", text(view, R.id.tv_details_number));
        assertEquals("Bob", text(view, R.id.tv_details_name));
        assertEquals("hello", text(view, R.id.tv_details_message));
        shadowOf(view).clickMenuItem(android.R.id.home);
        assertTrue(view.isFinishing());
    }

    @Test
    public void rescheduleOpensTheFormWithItsCode() {
        SentMessages sent = openList();
        // The form must come up filled from the sent row, which shows the intent carried enough to
        // find it.
        pickFromRowMenu(sent.findViewById(R.id.lv_sent_list), 0, R.string.reschedule_sms);
        Intent opened = shadowOf(sent).getNextStartedActivity();
        assertEquals(ScheduleNewSMS.class.getName(), opened.getComponent().getClassName());
        ScheduleNewSMS form = Robolectric.buildActivity(ScheduleNewSMS.class, opened).setup().get();
        assertEquals("5551", text(form, R.id.et_number));
        assertEquals("Bob", text(form, R.id.et_contact_name));
        assertEquals("hello", text(form, R.id.et_message));
    }

    @Test
    public void deleteAfterYesRemovesRowFromListAndDatabase() {
        SentMessages sent = openList();
        ListView rows = sent.findViewById(R.id.lv_sent_list);
        pickFromRowMenu(rows, 0, R.string.delete);
        // Without confirming the dialog nothing is deleted, and both of the following checks would
        // fail.
        answerYes();
        // The open list's adapter is checked to see it updated in place, and then the stored sent
        // messages are checked.
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(new SmsDatabaseHelper(context).getSentMessages().isEmpty());
        shadowOf(sent).clickMenuItem(android.R.id.home);
        assertTrue(sent.isFinishing());
    }
}
