/*
 * Collects number, name, message, optional title, date, time, repeat and time zone, then passes
 * them to Scheduling_Service.schedule, which stores the row and sets its alarm. onCreate fills the
 * fields from a stored sent message when a request code comes in, or from plain extras otherwise,
 * and sets date and time to now when none are given. The buttons hold their values as text, and
 * pickedTime parses that text back into a Calendar, both to seed the pickers and, in the chosen
 * zone, at save. The repeat text comes back from ChooseRepeatation through onActivityResult, and
 * showZones sets the zone.
 */
package com.quavivo.smsbutler.activitys;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quavivo.smsbutler.R;
import com.quavivo.smsbutler.adapters.TimeZoneAdapter;
import com.quavivo.smsbutler.db.SmsDatabaseHelper;
import com.quavivo.smsbutler.model.KeyValuePair;
import com.quavivo.smsbutler.services.Scheduling_Service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The form that schedules an SMS. Empty from the + button; filled in from AllList's Edit extras, or
 * from the sent message whose request code Reschedule passes as "reqcode". The date and time are
 * read in the chosen time zone and stored in the device's.
 */
public class ScheduleNewSMS extends AppCompatActivity {
    /**
     * Request code for ChooseRepeatation, checked in onActivityResult to recognise its reply.
     */
    static final int REPEAT_REQUEST = 1;
    EditText numberField, nameField, messageField, titleField;
    Button dateButton, timeButton, repeatButton, zoneButton;
    /**
     * The repeat choice as its button shows it: either the never string, or a type and an until
     * date joined by a comma, which save() splits.
     */
    String repeatValue;
    /**
     * The zone in which the date and time text is read at save; it starts as the device's zone and
     * changes only in showZones.
     */
    TimeZone zone = TimeZone.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_new_sms);
        numberField = (EditText) findViewById(R.id.et_number);
        nameField = (EditText) findViewById(R.id.et_contact_name);
        messageField = (EditText) findViewById(R.id.et_message);
        titleField = (EditText) findViewById(R.id.et_title);
        dateButton = (Button) findViewById(R.id.btn_date);
        timeButton = (Button) findViewById(R.id.btn_time);
        repeatButton = (Button) findViewById(R.id.btn_repeat);
        zoneButton = (Button) findViewById(R.id.btn_time_zone);

        Intent intent = getIntent();
        String reqcode = intent.getStringExtra("reqcode");
        // A non-empty request code wins over the other extras: number, message and name come from
        // that sent row, while date and time still come from the extras or from now.
        if (reqcode != null && !reqcode.isEmpty()) {
            // [number, message, date, time, name]
            ArrayList<String> sent = new SmsDatabaseHelper(this).findSentMessage(reqcode);
            numberField.setText(sent.get(0));
            messageField.setText(sent.get(1));
            nameField.setText(sent.get(4));
        } else {
            numberField.setText(intent.getStringExtra("contact"));
            messageField.setText(intent.getStringExtra("message"));
            nameField.setText(intent.getStringExtra("contactname"));
        }
        // Both defaults use the device zone and the patterns pickedTime parses, so an untouched
        // form schedules for the current minute. Seconds are always 00 because digits in a
        // SimpleDateFormat pattern are literal.
        Date now = new Date();
        String date = intent.getStringExtra("date");
        String time = intent.getStringExtra("time");
        dateButton.setText(date != null ? date : new SimpleDateFormat("MM/dd/yyyy").format(now));
        timeButton.setText(time != null ? time : new SimpleDateFormat("HH:mm:00").format(now));
        repeatValue = getString(R.string.never);
        repeatButton.setText(repeatValue);
        zoneButton.setText(zone.getID());

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reading in the device zone makes the Calendar fields match the button text, so
                // the picker opens on the shown date whatever zone is chosen.
                Calendar shown = pickedTime(TimeZone.getDefault());
                new DatePickerDialog(ScheduleNewSMS.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        // The picker's month is zero-based, hence month + 1; Locale.US keeps ASCII
                        // digits so pickedTime can parse the text. For example, month 0 and day 7
                        // give "01/07/" followed by the four-digit year.
                        dateButton.setText(String.format(Locale.US, "%02d/%02d/%04d", month + 1, day, year));
                    }
                }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar shown = pickedTime(TimeZone.getDefault());
                new TimePickerDialog(ScheduleNewSMS.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hour, int minute) {
                        // Seconds are always written as 00; hour 9, minute 5 gives "09:05:00".
                        timeButton.setText(String.format(Locale.US, "%02d:%02d:00", hour, minute));
                    }
                }, shown.get(Calendar.HOUR_OF_DAY), shown.get(Calendar.MINUTE), true).show();
            }
        });
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent repeatIntent = new Intent(ScheduleNewSMS.this, ChooseRepeatation.class);
                repeatIntent.putExtra("repeatValue", repeatValue);
                startActivityForResult(repeatIntent, REPEAT_REQUEST);
            }
        });
        zoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showZones();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply to REPEAT_REQUEST with result code 111 is read for repeat_value; any other
        // result, such as backing out with RESULT_CANCELED, leaves the repeat unchanged.
        if (requestCode == REPEAT_REQUEST && resultCode == 111) {
            repeatValue = data.getStringExtra("repeat_value");
            repeatButton.setText(repeatValue);
        }
    }

    /**
     * The date and time on the buttons, read as a wall clock in the given zone.
     */
    private Calendar pickedTime(TimeZone readIn) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        dateFormat.setTimeZone(readIn);
        // The Calendar is in the device zone, so reading the text in another zone shifts its
        // fields: 10:00 read in a zone three hours ahead of the device gives 07:00. If the text
        // doesn't parse, the stack trace is printed and the Calendar keeps the current time.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(dateButton.getText() + " " + timeButton.getText()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * A searchable list of every time zone; picking one makes the date and time read in it.
     */
    private void showZones() {
        ArrayList<KeyValuePair> zones = new ArrayList<>();
        for (String id : TimeZone.getAvailableIDs()) {
            // getOffset at the current instant includes daylight saving and is in milliseconds, so
            // dividing by 60000 gives minutes. For example, -330 minutes gives sign "-", 330 / 60
            // = 5 and 330 % 60 = 30, so "GMT-05:30".
            int offset = TimeZone.getTimeZone(id).getOffset(System.currentTimeMillis()) / 60000;
            int minutes = Math.abs(offset);
            String sign = offset < 0 ? "-" : "+";
            KeyValuePair pair = new KeyValuePair();
            pair.setKey(id);
            pair.setValue(String.format(Locale.US, "GMT%s%02d:%02d", sign, minutes / 60, minutes % 60));
            zones.add(pair);
        }
        // Each pair's key is the zone ID and its value is the offset text; the search field below
        // filters this adapter as the user types.
        final TimeZoneAdapter adapter = new TimeZoneAdapter(this, zones);
        View view = getLayoutInflater().inflate(R.layout.dialog_time_zone, null);
        ListView zoneList = (ListView) view.findViewById(R.id.lv_time_zone);
        zoneList.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.time_zone).setView(view).create();
        ((EditText) view.findViewById(R.id.et_search_zone)).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }
        });
        zoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View row, int position, long id) {
                KeyValuePair picked = adapter.getZone(position);
                // The new zone affects only the button text and save; the date and time text stays
                // as typed, so it is now read in the new zone.
                zone = TimeZone.getTimeZone(picked.getKey());
                zoneButton.setText(picked.getKey() + " (" + picked.getValue() + ")");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Stops with a toast when the trimmed number or message is empty; otherwise the message is
     * sent untrimmed. An empty name or title becomes null, and a repeat text with no comma becomes
     * the whole type with a null duration.
     */
    private void save() {
        String number = numberField.getText().toString().trim();
        String message = messageField.getText().toString();
        if (number.isEmpty() || message.trim().isEmpty()) {
            Toast.makeText(this, R.string.number_and_message_needed, Toast.LENGTH_SHORT).show();
            return;
        }
        String name = nameField.getText().toString().trim();
        String title = titleField.getText().toString().trim();
        // "Daily, until 12/31/2026" is stored as repeat type "Daily" and duration "12/31/2026".
        String[] repeat = repeatValue.split(",");
        // The instant is the button text read in the chosen zone; schedule then stores it
        // formatted in the device zone.
        Scheduling_Service.schedule(this, pickedTime(zone).getTime(), number, message, name.isEmpty() ? null : name,
                repeat[0], repeat.length > 1 ? repeat[1].substring(7) : null, title.isEmpty() ? null : title);
        finish();
    }
}
