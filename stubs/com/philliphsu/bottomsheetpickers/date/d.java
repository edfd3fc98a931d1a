/*
 * Stand-in, not the real library (see a_2): a date picker dialog written from ChooseRepeatation's
 * calls alone. It shows a header and a platform DatePicker kept within the minimum and maximum
 * dates and the year range it was given, and on OK calls b.a(this, year, month, day) back with the
 * date picked (month zero-based, as Calendar.MONTH).
 */
package com.philliphsu.bottomsheetpickers.date;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.philliphsu.bottomsheetpickers.a_2;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class d extends a_2 {

    /** Receives the picked date. */
    public interface b {
        void a(d view, int year, int month, int day);
    }

    private b listener;
    private int year, month, day;
    private Calendar minDate, maxDate;
    private int minYear = 1900, maxYear = 2100;
    private int dateTextColor = 0xFFFFFFFF;
    private int okBackgroundColor = 0xFFEEEEEE;
    private int pickerBackgroundColor = 0xFFFFFFFF;
    private int yearTextColor = 0xFFFFFFFF;
    private TextView yearView, dateView;
    private DatePicker picker;

    /** A picker that starts on the given date and reports to the listener. */
    public static d a(b listener, int year, int month, int day) {
        d dialog = new d();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        return dialog;
    }

    /** The earliest date that can be picked. */
    public void a(Calendar min) {
        minDate = min;
    }

    /** The latest date that can be picked. */
    public void b(Calendar max) {
        maxDate = max;
    }

    /** The first and last year that can be picked. */
    public void b(int firstYear, int lastYear) {
        minYear = firstYear;
        maxYear = lastYear;
    }

    /** The header's date text colour. */
    public void d(int color) {
        dateTextColor = color;
    }

    /** The OK button's background colour. */
    public void e(int color) {
        okBackgroundColor = color;
    }

    /** The date picker's background colour. */
    public void f(int color) {
        pickerBackgroundColor = color;
    }

    /** The header's year text colour. */
    public void g(int color) {
        yearTextColor = color;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);

        LinearLayout header = new LinearLayout(getActivity());
        header.setOrientation(LinearLayout.VERTICAL);
        header.setBackgroundColor(headerColor);
        header.setPadding(24, 24, 24, 24);
        yearView = new TextView(getActivity());
        yearView.setTextColor(yearTextColor);
        yearView.setVisibility(showYear ? View.VISIBLE : View.GONE);
        dateView = new TextView(getActivity());
        dateView.setTextColor(dateTextColor);
        dateView.setTextSize(24);
        header.addView(yearView);
        header.addView(dateView);
        root.addView(header);

        picker = new DatePicker(getActivity());
        picker.setBackgroundColor(pickerBackgroundColor);
        Calendar first = Calendar.getInstance();
        first.set(minYear, Calendar.JANUARY, 1, 0, 0, 0);
        if (minDate != null && minDate.after(first)) {
            first = minDate;
        }
        Calendar last = Calendar.getInstance();
        last.set(maxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        if (maxDate != null && maxDate.before(last)) {
            last = maxDate;
        }
        picker.setMinDate(first.getTimeInMillis());
        picker.setMaxDate(last.getTimeInMillis());
        picker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int y, int m, int dayOfMonth) {
                showDate(y, m, dayOfMonth);
            }
        });
        showDate(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        root.addView(picker);

        Button ok = new Button(getActivity());
        ok.setText(android.R.string.ok);
        ok.setTextColor(accentColor);
        ok.setBackgroundColor(okBackgroundColor);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.a(d.this, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                dismiss();
            }
        });
        root.addView(ok);
        return root;
    }

    private void showDate(int y, int m, int dayOfMonth) {
        Calendar date = Calendar.getInstance();
        date.set(y, m, dayOfMonth);
        yearView.setText(String.valueOf(y));
        dateView.setText(new SimpleDateFormat("EEE, MMM d").format(date.getTime()));
    }
}
