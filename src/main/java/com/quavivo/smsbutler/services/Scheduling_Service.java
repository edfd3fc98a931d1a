/*
 * Covers the whole life of a schedule. schedule() takes a fresh request code, writes the row and
 * sets an exact wake-up alarm whose PendingIntent starts this service with the row as a
 * string-list extra. When the alarm fires, onStartCommand sends the text from that extra, and
 * scheduleNext may call schedule() again. A repeating schedule therefore becomes a chain of
 * separate rows, each with its own code and alarm, and the preference counter behind the codes is
 * shared with auto-responders.
 */
package com.quavivo.smsbutler.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.quavivo.smsbutler.R;
import com.quavivo.smsbutler.db.SmsDatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Started by the alarm that schedule() sets, with the row in its intent: sends that row's message
 * by SMS and, for a repeating row, stores and arms its next occurrence. The alarm sends even when
 * AllList has already moved the row to the sent table, as it does once the row's time has passed.
 */
public class Scheduling_Service extends Service {
    public static final String EXTRA_ROW = "row";

    /**
     * A request code no schedule or auto-responder has had: an int in text, the row's key and the
     * alarm's PendingIntent request code.
     */
    public static String newRequestCode(Context context) {
        // The counter lives in private preferences, so codes keep rising across restarts. The
        // first code is 1, and commit writes synchronously before the code is returned.
        SharedPreferences preferences = context.getSharedPreferences("request_codes", Context.MODE_PRIVATE);
        int code = preferences.getInt("next", 1);
        preferences.edit().putInt("next", code + 1).commit();
        return String.valueOf(code);
    }

    /**
     * Stores a schedule as a new row, its date and time in the device's zone, and sets its alarm.
     * AllList cancels the alarm by rebuilding the same intent and request code.
     */
    public static String schedule(Context context, Date at, String number, String message, String contactName,
                                  String repeatType, String untilDate, String title) {
        String code = newRequestCode(context);
        // Both formats use the device zone, so the stored date and time are the device's wall
        // clock at that instant; scheduleNext parses them back the same way.
        String date = new SimpleDateFormat("MM/dd/yyyy").format(at);
        String time = new SimpleDateFormat("HH:mm:ss").format(at);
        new SmsDatabaseHelper(context).insertSmsMessage(number, message, date, time,
                code, contactName, repeatType, untilDate, title);
        Intent intent = new Intent(context, Scheduling_Service.class);
        // The row as getScheduledSms() gives it, for onStartCommand
        intent.putStringArrayListExtra(EXTRA_ROW, new ArrayList<>(Arrays.asList(number, date, time, code,
                contactName, message, repeatType, untilDate, title)));
        // The request code makes each schedule's PendingIntent distinct, so alarms don't replace
        // one another; an equal intent rebuilt with the same code finds this one again.
        PendingIntent pendingIntent = PendingIntent.getService(context, Integer.parseInt(code), intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device, and setExact fires at
        // that moment.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, at.getTime(), pendingIntent);
        return code;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // [number, date, time, request code, name, message, repeat type, duration, title]
        ArrayList<String> row = intent.getStringArrayListExtra(EXTRA_ROW);
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits text too long for one SMS into parts sent as one multipart message.
        // No sent or delivery intents are passed, so the outcome isn't reported.
        smsManager.sendMultipartTextMessage(row.get(0), null, smsManager.divideMessage(row.get(5)), null, null);
        scheduleNext(row);
        // stopSelf(startId) stops the service only if no later start has arrived since.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * A daily, weekly, monthly or yearly row gets its next occurrence, one unit later at the same
     * time, when that falls on or before its until date.
     */
    private void scheduleNext(ArrayList<String> row) {
        // The two arrays line up: daily adds a day, weekly a week, monthly a month and yearly a
        // year. The type is compared to the app's strings ignoring case, so "never" or any other
        // text matches none and the chain ends.
        int[] repeats = {R.string.daily, R.string.weekly, R.string.monthly, R.string.yearly};
        int[] fields = {Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        for (int i = 0; i < repeats.length; i++) {
            if (getString(repeats[i]).equalsIgnoreCase(row.get(6))) {
                try {
                    Calendar next = Calendar.getInstance();
                    next.setTime(dateFormat.parse(row.get(1) + " " + row.get(2)));
                    next.add(fields[i], 1);
                    // The until date counts through its last second: an occurrence at 23:59:59 on
                    // that day is still scheduled, one second later is not. A null or unparsable
                    // until date throws ParseException, which is printed, and nothing is
                    // scheduled.
                    if (!next.getTime().after(dateFormat.parse(row.get(7) + " 23:59:59"))) {
                        schedule(this, next.getTime(), row.get(0), row.get(5), row.get(4), row.get(6), row.get(7),
                                row.get(8));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
