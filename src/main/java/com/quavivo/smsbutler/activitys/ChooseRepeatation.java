/*
 * Lets the user pick how a schedule repeats (never, daily, weekly, monthly or yearly) plus an end
 * date, and returns the choice to the caller as a "repeat_value" extra under result code 111.
 * onCreate splits the incoming "repeatValue" extra at commas to preselect a radio button and end
 * date. Clicking a non-never row selects it and prefills an end date, while the Never row returns
 * at once. Leaving by back or the up button builds the result from repeatValue and selectedDate.
 * The date button shows the object built by createDatePicker, and a(...) stores any date it
 * receives.
 */
package com.quavivo.smsbutler.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.philliphsu.bottomsheetpickers.date.d;
import com.quavivo.smsbutler.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ChooseRepeatation extends AppCompatActivity implements d.b {

    RelativeLayout neverLayout;
    RelativeLayout dailyLayout;
    RelativeLayout weeklyLayout;
    RelativeLayout monthlyLayout;
    RelativeLayout yearlyLayout;
    LinearLayout durationLayout;
    RadioButton neverRadio;
    RadioButton dailyRadio;
    RadioButton weeklyRadio;
    RadioButton monthlyRadio;
    RadioButton yearlyRadio;
    /**
     * durationText is greyed when Never is selected; durationTimeText shows the chosen repeat
     * kind.
     */
    TextView durationTimeText, durationText;
    Button repeatDateButton;

    /**
     * End date as MM/dd/yyyy; set from the incoming extra, by a row click, or by a(...).
     */
    String selectedDate;
    /**
     * Repeat kind taken from the string resources; the end date is appended only when the activity
     * exits.
     */
    String repeatValue = "";

    /**
     * Builds a fresh object on every call, so each click of the date button gets its own instance.
     */
    private DialogFragment getDatePicker() {
        return createDatePicker();
    }

    /**
     * Seeds the object with today's year, month and day, passes today and a calendar ten years
     * ahead, and sets colours from white, light grey and the theme's primary colours.
     */
    private DialogFragment createDatePicker() {
        final Calendar today = Calendar.getInstance();
        d dpd
                = d.a(ChooseRepeatation.this,
                today.get(Calendar.YEAR),
                today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        dpd.a(today);
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.YEAR, 10);
        dpd.b(maxDate);
        dpd.b(1970, 2032);
        dpd.d(Color.WHITE);
        dpd.e(Color.LTGRAY);
        dpd.f(Color.WHITE);
        dpd.g(Color.WHITE);
        dpd.a(true);
        dpd.a_(Color.WHITE);
        dpd.b(ContextCompat.getColor(this, R.color.colorPrimary));
        dpd.c(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        dpd.b(true);
        return dpd;
    }

    /**
     * Stores the year, month and day it receives as the end date. month goes straight into
     * Calendar.MONTH, so it is zero-based there, with 0 meaning January. Only the date part is
     * formatted, so the time of day left on the calendar does not matter.
     */
    @Override
    public void a(d view, int year, int month, int day) {
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        //STRING FORMAT FOR SHOWING DATE
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        selectedDate = dateFormat.format(cal.getTime());
        repeatDateButton.setText(dateFormat.format(cal.getTime()));
    }

    /**
     * Three outcomes: Never returns never; another kind with an empty date also falls back to
     * never; otherwise the kind, the until string and the date are returned joined together.
     */
    @Override
    public void onBackPressed() {
        if (repeatValue.equalsIgnoreCase(getString(R.string.never))) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("repeat_value", getString(R.string.never));
            setResult(111, returnIntent);
            finish();
        } else {
            if (selectedDate.isEmpty()) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("repeat_value", getString(R.string.never));
                setResult(111, returnIntent);
                finish();
            } else {
                // Appends to the field itself, which is safe only because finish follows at once.
                repeatValue = repeatValue + getString(R.string.until) + selectedDate;
                Intent returnIntent = new Intent();
                returnIntent.putExtra("repeat_value", repeatValue);
                setResult(111, returnIntent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_repeatation);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // This default is immediately replaced by the first comma-separated part of the incoming
        // value.
        repeatValue = getString(R.string.never);
        String receivedRepeatValue = getIntent().getStringExtra("repeatValue");
        // A value with no comma gives one part, so dateUntil stays empty and selectedDate is left
        // unset.
        String[] repeatValues = receivedRepeatValue.split(",");
        String dateUntil = "";
        repeatValue = repeatValues[0];
        if (repeatValues.length > 1) {
            // Takes the text after the first seven characters of the part following the comma as
            // the end date.
            dateUntil = repeatValues[1].substring(7, repeatValues[1].length());
            selectedDate = dateUntil;
        }

        neverRadio = (RadioButton) findViewById(R.id.radio_never);
        dailyRadio = (RadioButton) findViewById(R.id.radio_daily);
        weeklyRadio = (RadioButton) findViewById(R.id.radio_weekly);
        monthlyRadio = (RadioButton) findViewById(R.id.radio_monthly);
        yearlyRadio = (RadioButton) findViewById(R.id.radio_yearly);

        neverLayout = (RelativeLayout) findViewById(R.id.rl_never);
        dailyLayout = (RelativeLayout) findViewById(R.id.rl_daily);
        weeklyLayout = (RelativeLayout) findViewById(R.id.rl_weekly);
        monthlyLayout = (RelativeLayout) findViewById(R.id.rl_monthly);
        yearlyLayout = (RelativeLayout) findViewById(R.id.rl_yearly);
        durationLayout = (LinearLayout) findViewById(R.id.ll_duration);
        repeatDateButton = (Button) findViewById(R.id.btn_repeat_date);
        durationTimeText = (TextView) findViewById(R.id.tv_duration_time);
        durationText = (TextView) findViewById(R.id.tv_duration);
        durationText.setTextColor(Color.GRAY);
        durationTimeText.setText(R.string.never);
        repeatDateButton.setVisibility(View.GONE);
        // The text is set even while the button is hidden, so it is already correct if a repeating
        // kind is preselected below.
        repeatDateButton.setText(dateUntil);

        // Matching ignores case; a first part matching none of the five kinds leaves every radio
        // as laid out and keeps that part as repeatValue.
        if (repeatValues[0].equalsIgnoreCase(getString(R.string.never))) {
            neverRadio.setChecked(true);
            dailyRadio.setChecked(false);
            weeklyRadio.setChecked(false);
            monthlyRadio.setChecked(false);
            yearlyRadio.setChecked(false);
            durationText.setTextColor(Color.LTGRAY);
            durationTimeText.setText(R.string.never);
            repeatDateButton.setVisibility(View.GONE);
        } else if (repeatValues[0].equalsIgnoreCase(getString(R.string.daily))) {
            neverRadio.setChecked(false);
            dailyRadio.setChecked(true);
            weeklyRadio.setChecked(false);
            monthlyRadio.setChecked(false);
            yearlyRadio.setChecked(false);
            durationText.setTextColor(Color.BLACK);
            durationTimeText.setText(R.string.daily);
            repeatDateButton.setVisibility(View.VISIBLE);
        } else if (repeatValues[0].equalsIgnoreCase(getString(R.string.weekly))) {
            neverRadio.setChecked(false);
            dailyRadio.setChecked(false);
            weeklyRadio.setChecked(true);
            monthlyRadio.setChecked(false);
            yearlyRadio.setChecked(false);
            durationText.setTextColor(Color.BLACK);
            durationTimeText.setText(R.string.weekly);
            repeatDateButton.setVisibility(View.VISIBLE);
        } else if (repeatValues[0].equalsIgnoreCase(getString(R.string.monthly))) {
            neverRadio.setChecked(false);
            dailyRadio.setChecked(false);
            weeklyRadio.setChecked(false);
            monthlyRadio.setChecked(true);
            yearlyRadio.setChecked(false);
            durationText.setTextColor(Color.BLACK);
            durationTimeText.setText(R.string.monthly);
            repeatDateButton.setVisibility(View.VISIBLE);
        } else if (repeatValues[0].equalsIgnoreCase(getString(R.string.yearly))) {
            neverRadio.setChecked(false);
            dailyRadio.setChecked(false);
            weeklyRadio.setChecked(false);
            monthlyRadio.setChecked(false);
            yearlyRadio.setChecked(true);
            durationText.setTextColor(Color.BLACK);
            durationTimeText.setText(R.string.yearly);
            repeatDateButton.setVisibility(View.VISIBLE);
        }


        // Returns immediately with never, discarding any end date already chosen.
        neverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neverRadio.setChecked(true);
                dailyRadio.setChecked(false);
                weeklyRadio.setChecked(false);
                monthlyRadio.setChecked(false);
                yearlyRadio.setChecked(false);
                durationText.setTextColor(Color.GRAY);
                durationTimeText.setText(R.string.never);
                repeatDateButton.setVisibility(View.GONE);
                String returnRepeatValue = getString(R.string.never);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("repeat_value", returnRepeatValue);
                setResult(111, returnIntent);
                finish();
            }
        });

        /**
         * Daily: the end date defaults to 1 day from today.
         */
        dailyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neverRadio.setChecked(false);
                dailyRadio.setChecked(true);
                weeklyRadio.setChecked(false);
                monthlyRadio.setChecked(false);
                yearlyRadio.setChecked(false);
                durationText.setTextColor(Color.BLACK);
                durationTimeText.setText(R.string.daily);
                repeatDateButton.setVisibility(View.VISIBLE);
                repeatValue = getString(R.string.daily);
                // The prefilled date below replaces any earlier selection; the toast prompts the
                // user to change it with the date button.
                Toast.makeText(ChooseRepeatation.this, R.string.please_select_date, Toast.LENGTH_SHORT).show();
                final Calendar today = Calendar.getInstance();

                // Adding days rolls across month ends, e.g. from the 31st of a 31-day month this
                // gives the 1st of the next month.
                today.add(Calendar.DAY_OF_MONTH, 1);

                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                repeatDateButton.setText(dateFormat.format(today.getTime()));
                selectedDate = dateFormat.format(today.getTime());
            }
        });

        /**
         * Weekly: the end date defaults to 7 days from today.
         */
        weeklyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neverRadio.setChecked(false);
                dailyRadio.setChecked(false);
                weeklyRadio.setChecked(true);
                monthlyRadio.setChecked(false);
                yearlyRadio.setChecked(false);
                durationText.setTextColor(Color.BLACK);
                durationTimeText.setText(R.string.weekly);
                repeatDateButton.setVisibility(View.VISIBLE);
                repeatValue = getString(R.string.weekly);
                Toast.makeText(ChooseRepeatation.this, R.string.please_select_date, Toast.LENGTH_SHORT).show();
                final Calendar today = Calendar.getInstance();

                // Seven calendar days ahead, so the default end date falls on the same weekday as
                // today.
                today.add(Calendar.DAY_OF_MONTH, 7);

                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                repeatDateButton.setText(dateFormat.format(today.getTime()));
                selectedDate = dateFormat.format(today.getTime());
            }
        });

        /**
         * Monthly: the end date defaults to 30 days from today.
         */
        monthlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neverRadio.setChecked(false);
                dailyRadio.setChecked(false);
                weeklyRadio.setChecked(false);
                monthlyRadio.setChecked(true);
                yearlyRadio.setChecked(false);
                durationText.setTextColor(Color.BLACK);
                durationTimeText.setText(R.string.monthly);
                repeatDateButton.setVisibility(View.VISIBLE);
                repeatValue = getString(R.string.monthly);
                Toast.makeText(ChooseRepeatation.this, R.string.please_select_date, Toast.LENGTH_SHORT).show();
                final Calendar today = Calendar.getInstance();

                // Counts days rather than calendar months, e.g. from the 1st of a 31-day month
                // this lands on the 31st of that same month.
                today.add(Calendar.DAY_OF_MONTH, 30);
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                repeatDateButton.setText(dateFormat.format(today.getTime()));
                selectedDate = dateFormat.format(today.getTime());
            }
        });

        /**
         * Yearly: the end date defaults to 365 days from today.
         */
        yearlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neverRadio.setChecked(false);
                dailyRadio.setChecked(false);
                weeklyRadio.setChecked(false);
                monthlyRadio.setChecked(false);
                yearlyRadio.setChecked(true);
                durationText.setTextColor(Color.BLACK);
                durationTimeText.setText(R.string.yearly);
                repeatDateButton.setVisibility(View.VISIBLE);
                repeatValue = getString(R.string.yearly);
                Toast.makeText(ChooseRepeatation.this, R.string.please_select_date, Toast.LENGTH_SHORT).show();
                final Calendar today = Calendar.getInstance();

                // Counts days rather than years, so across a 29 February the result lands one
                // calendar day before today's date next year.
                today.add(Calendar.DAY_OF_MONTH, 365);
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                repeatDateButton.setText(dateFormat.format(today.getTime()));
                selectedDate = dateFormat.format(today.getTime());
            }
        });

        // Shows a newly built object each time under the fragment tag "SelectDate".
        repeatDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDatePicker().show(getSupportFragmentManager(), "SelectDate");
            }
        });
    }

    /**
     * The up button applies the same three outcomes as onBackPressed. The superclass result is
     * still returned after finish.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (repeatValue.equalsIgnoreCase(getString(R.string.never))) {
                String returnRepeatValue = getString(R.string.never);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("repeat_value", returnRepeatValue);
                setResult(111, returnIntent);
                finish();
            } else {
                if (selectedDate.isEmpty()) {
                    String returnRepeatValue = getString(R.string.never);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("repeat_value", returnRepeatValue);
                    setResult(111, returnIntent);
                    finish();
                } else {
                    repeatValue = repeatValue + getString(R.string.until) + selectedDate;
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("repeat_value", repeatValue);
                    setResult(111, returnIntent);
                    finish();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
