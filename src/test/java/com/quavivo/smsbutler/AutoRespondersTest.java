/*
 * Drives the autoresponder screens under Robolectric the way a user would, then checks what lands
 * in the database. add() opens the list, taps its add button and builds the form from the intent
 * the list started. It then fills the form, optionally sets a delay through the time picker, and
 * saves. Tests read rows back through SmsDatabaseHelper, or rebuild the list to see them. The
 * search, edit and delete tests use PendingListTest's helpers to pick row-menu items and confirm
 * dialogs, and they idle the main looper wherever the UI posts work.
 */
package com.quavivo.smsbutler;

import static com.quavivo.smsbutler.PendingListTest.answerYes;
import static com.quavivo.smsbutler.PendingListTest.pickFromRowMenu;
import static com.quavivo.smsbutler.PendingListTest.rowText;
import static com.quavivo.smsbutler.PendingListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivo.smsbutler.autoresponder.AddAutoResponder;
import com.quavivo.smsbutler.autoresponder.AutoResponders;
import com.quavivo.smsbutler.db.SmsDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AutoRespondersTest {
    /**
     * The helper opens the same application database that the activities write, so assertions see
     * whatever the UI saved.
     */
    Context context = RuntimeEnvironment.getApplication();
    SmsDatabaseHelper database = new SmsDatabaseHelper(context);

    /**
     * setup() takes the activity through create, start and resume, so its views exist before a
     * test fills them. The intent carries whatever extras the caller passes, such as the one the
     * list started for an edit.
     */
    static AddAutoResponder openForm(Intent intent) {
        return Robolectric.buildActivity(AddAutoResponder.class, intent).setup().get();
    }

    static void fill(AddAutoResponder form, String number, String name, String message) {
        ((TextView) form.findViewById(R.id.et_autores_number)).setText(number);
        ((TextView) form.findViewById(R.id.et_autores_name)).setText(name);
        ((TextView) form.findViewById(R.id.et_autores_message)).setText(message);
    }

    /** Adds a responder through the list's add button and the form, as a user does. */
    static void add(String number, String name, String message, int delayHours, int delayMinutes) {
        // A fresh list is built on each call, because the add button's intent is read back from
        // this instance's shadow.
        AutoResponders list = Robolectric.buildActivity(AutoResponders.class).setup().get();
        list.findViewById(R.id.btn_add_autoresponder).performClick();
        AddAutoResponder form = openForm(shadowOf(list).getNextStartedActivity());
        fill(form, number, name, message);
        // A negative hour skips the time picker and leaves the delay at the form's untouched
        // value. An hour of 0 or more opens the picker, sets the hour and minute, and confirms.
        if (delayHours >= 0) {
            form.findViewById(R.id.btn_delay_time).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(delayHours, delayMinutes);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        form.findViewById(R.id.btn_save_autoresponder).performClick();
        // The form closes only once it has accepted the input, so this fails if a required field
        // was refused.
        assertTrue(form.isFinishing());
    }

    @Test
    public void addStoresTheResponderWithItsDelay() {
        add("5551", "", "Busy", 1, 30);
        add("5552", "Ann", "Later", -1, 0);
        // Each row is [number, delay time, request code, name, message, type].
        ArrayList<ArrayList<String>> rows = database.getAutoResponders();
        assertEquals("5551", rows.get(0).get(0));
        // One hour and thirty minutes are stored as the zero-padded "01:30".
        assertEquals("01:30", rows.get(0).get(1));
        // The empty name passed to add comes back as null.
        assertEquals(null, rows.get(0).get(3));
        assertEquals("Busy", rows.get(0).get(4));
        // The second responder skipped the picker, so its delay column holds the button's prompt
        // text.
        assertEquals(context.getString(R.string.pick_delay_time), rows.get(1).get(1));
        // Two saves must not share a request code.
        assertFalse(rows.get(0).get(2).equals(rows.get(1).get(2)));
    }

    @Test
    public void refusesAnEmptyNumberOrMessage() {
        AddAutoResponder form = openForm(new Intent());
        fill(form, "5551", "Ann", "");
        form.findViewById(R.id.btn_save_autoresponder).performClick();
        // The empty message keeps the form open, shows the toast and writes nothing.
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.number_and_message_needed), ShadowToast.getTextOfLatestToast());
        assertTrue(database.getAutoResponders().isEmpty());
    }

    @Test
    public void listsAndSearchesByNameWithTheEmptyTextWhenNone() {
        // Built before any add, the list shows its empty text.
        AutoResponders list = Robolectric.buildActivity(AutoResponders.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_autoresponders).getVisibility());
        add("5551", "Joanna", "Busy", -1, 0);
        add("5552", "", "Away", -1, 0);
        // A new list is built because the first one loaded its rows before the adds.
        list = Robolectric.buildActivity(AutoResponders.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_autoresponders);
        assertEquals(View.GONE, list.findViewById(R.id.tv_no_autoresponders).getVisibility());
        assertEquals(2, rows.getAdapter().getCount());
        // The second responder has an empty name, so its name field shows the number instead.
        assertEquals("5552", rowText(rows, 1, R.id.tv_autores_contact_name));
        ((TextView) list.findViewById(R.id.et_search_autores)).setText("ann");
        // Idling runs the filtering that the text change posted, before the count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows.getAdapter().getCount());
        // "ann" matches inside "Joanna" regardless of case, and the nameless row drops out.
        assertEquals("Joanna", rowText(rows, 0, R.id.tv_autores_contact_name));
    }

    @Test
    public void editOpensItFilledAndSavesOverIt() {
        add("5551", "Bob", "Busy", 0, 5);
        add("5552", "Joanna", "Away", -1, 0);
        AutoResponders list = Robolectric.buildActivity(AutoResponders.class).setup().get();
        ((TextView) list.findViewById(R.id.et_search_autores)).setText("jo");
        ShadowLooper.idleMainLooper();
        // Row 0 is counted in the filtered list, which "jo" has narrowed to Joanna, so the menu
        // acts on her and not on Bob.
        pickFromRowMenu(list.findViewById(R.id.lv_autoresponders), 0, R.string.edit);
        AddAutoResponder form = openForm(shadowOf(list).getNextStartedActivity());
        assertEquals("5552", text(form, R.id.et_autores_number));
        assertEquals("Joanna", text(form, R.id.et_autores_name));
        ((TextView) form.findViewById(R.id.et_autores_message)).setText("Driving");
        form.findViewById(R.id.btn_save_autoresponder).performClick();

        ArrayList<ArrayList<String>> rows = database.getAutoResponders();
        // Saving the edited form replaces the row rather than adding one: there are still two
        // rows, and Bob's message is untouched.
        assertEquals(2, rows.size());
        assertEquals("Busy", rows.get(0).get(4));
        assertEquals("Driving", rows.get(1).get(4));
        assertEquals("Joanna", rows.get(1).get(3));
    }

    @Test
    public void deleteAfterYesRemovesItFromListAndDatabase() {
        add("5551", "Bob", "Busy", -1, 0);
        AutoResponders list = Robolectric.buildActivity(AutoResponders.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_autoresponders);
        pickFromRowMenu(rows, 0, R.string.delete);
        // Delete asks first; after yes the row leaves both the adapter and the table, and the
        // empty text returns once the last row is gone.
        answerYes();
        ShadowLooper.idleMainLooper();
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(database.getAutoResponders().isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_autoresponders).getVisibility());
    }
}
