/*
 * Shows every pending scheduled SMS from SmsDatabaseHelper as a list sorted by date and time, and
 * lets the user view, edit or cancel one through a context menu. onStart rebuilds the shared items
 * list from database rows each time the activity becomes visible. It also moves schedules whose
 * time has passed into the sent store, and it is called again after a cancel to refresh. The
 * search field, bound in onCreateOptionsMenu, drives the adapter filter, and onStart reapplies it
 * after each rebuild. Cancel and edit both first cancel the AlarmManager PendingIntent for
 * Scheduling_Service keyed by the schedule's numeric request code.
 */
package com.quavivo.smsbutler.activitys;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavivo.smsbutler.R;
import com.quavivo.smsbutler.adapters.ScheduleListAdapter;
import com.quavivo.smsbutler.db.SmsDatabaseHelper;
import com.quavivo.smsbutler.model.ScheduleItem;
import com.quavivo.smsbutler.services.Scheduling_Service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AllList extends AppCompatActivity {
    /**
     * Bound to listAdapter; hidden when the database has no rows, in which case the empty-state
     * card and arrow show instead.
     */
    ListView scheduleList;
    /**
     * Raw rows last read by onStart via getSmsRows; each row is a list of strings indexed by
     * column.
     */
    ArrayList<ArrayList<String>> scheduleRows;
    /**
     * Wraps items, so add, remove and sort on items appear after notifyDataSetChanged; its filter
     * follows the search text.
     */
    ScheduleListAdapter listAdapter;
    /**
     * Replaced with a new helper in every onStart; the context menu actions use whichever helper
     * the last onStart created.
     */
    SmsDatabaseHelper database;
    /**
     * Null until onCreateOptionsMenu runs, which is why onStart checks it before reapplying the
     * filter.
     */
    EditText searchField;
    /**
     * Backing list shared with listAdapter; emptied and refilled in onStart and kept in ascending
     * date-time order by DateTimeComparator.
     */
    ArrayList<ScheduleItem> items = new ArrayList<>();
    CardView upcomingCard;
    ImageView arrowImage;
    /**
     * now holds the current time cut to whole seconds; scheduledTime holds the schedule most
     * recently parsed in onStart.
     */
    Date scheduledTime, now;
    /**
     * Reassigned with the pattern MM/dd/yyyy HH:mm:ss wherever dates are parsed, including inside
     * DateTimeComparator.
     */
    SimpleDateFormat dateFormat;
    FloatingActionButton addButton;
    /**
     * Set true when the search menu item is chosen and reset to false each time the options menu
     * is built.
     */
    private boolean searchRequested;
    /**
     * Both callbacks return false, so the SearchView keeps its default handling; filtering happens
     * through the text watcher instead.
     */
    private SearchView.OnQueryTextListener queryListener
            = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (searchRequested) {
            } else {
            }
            return false;
        }
    };
    /**
     * Must run after searchField is assigned, as onCreateOptionsMenu does. Every change sends the
     * whole current text to the adapter filter, not just the edited characters.
     */
    protected void watchSearchField() {
        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                listAdapter.getFilter().filter(s);
            }
        });
    }

    /**
     * All three menu entries share one item id, so the action is chosen by comparing the item's
     * title with the same string resources used in onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Final so the dialog listeners below can still read it when the user answers later.
        final int position = info.position;
        if (item.getTitle().equals(getString(R.string.view))) {
            // position indexes the rows shown, filtered or not. The request code keys the
            // database row, whose first four columns are contact, message, date and time.
            String requestCode = ((ScheduleItem) listAdapter.getItem(position)).getRequestCode();
            ArrayList<String> rowData;
            rowData = database.findSmsMessage(requestCode);
            String contact = rowData.get(0);
            String message = rowData.get(1);
            String date = rowData.get(2);
            String time = rowData.get(3);

            Intent myIntent = new Intent(getApplicationContext(), Details.class);
            myIntent.putExtra("contact", contact);
            myIntent.putExtra("message", message);
            myIntent.putExtra("date", date);
            myIntent.putExtra("time", time);
            myIntent.putExtra("requestcode", requestCode);
            startActivity(myIntent);
        }
        // Nothing changes until the user confirms with Yes; No only dismisses the dialog.
        if (item.getTitle().equals(getString(R.string.cancel_schedule))) {

            AlertDialog.Builder updateDialog = new AlertDialog.Builder(this);
            updateDialog.setTitle(R.string.choose_action);
            updateDialog.setMessage(R.string.update_alert);
            updateDialog.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String requestCode = ((ScheduleItem) listAdapter.getItem(position)).getRequestCode();
                            // Integer.parseInt throws NumberFormatException if the stored code is
                            // not numeric.
                            int code = Integer.parseInt(requestCode);
                            Intent myIntent = new Intent(getBaseContext(), Scheduling_Service.class);

                            // AlarmManager.cancel matches by intent filter and request code,
                            // ignoring extras, so a bare Scheduling_Service intent with the same
                            // code identifies the scheduled alarm.
                            PendingIntent pendingIntent = PendingIntent.getService(getBaseContext(), code, myIntent, 0);

                            AlarmManager alarmManager = (AlarmManager) getSystemService(
                                    Context.ALARM_SERVICE);

                            alarmManager.cancel(pendingIntent);

                            // The database row goes, then the list is read again from the
                            // database with the current search applied.
                            database.deleteSmsMessage(requestCode);
                            onStart();
                            Snackbar.make(scheduleList, R.string.schedule_text_cancel, Snackbar.LENGTH_SHORT)
                                    .setAction(R.string.ok, null)
                                    .show();

                        }
                    });
            updateDialog.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alertDialog = updateDialog.create();
            alertDialog.show();

        }

        // Edit is done as cancel plus re-create: the alarm and row are removed and ScheduleNewSMS
        // opens prefilled, so saving the form makes a new schedule.
        if (item.getTitle().equals(getString(R.string.edit))) {
            AlertDialog.Builder updateDialog = new AlertDialog.Builder(this);
            updateDialog.setTitle(R.string.choose_action);
            updateDialog.setMessage(R.string.update_alert);
            updateDialog.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            String requestCode = ((ScheduleItem) listAdapter.getItem(position)).getRequestCode();
                            int code = Integer.parseInt(requestCode);
                            Intent myIntent = new Intent(getBaseContext(), Scheduling_Service.class);

                            PendingIntent pendingIntent = PendingIntent.getService(getBaseContext(), code, myIntent, 0);

                            AlarmManager alarmManager = (AlarmManager) getSystemService(
                                    Context.ALARM_SERVICE);

                            alarmManager.cancel(pendingIntent);
                            items.remove(position);
                            listAdapter.notifyDataSetChanged();
                            ArrayList<String> rowData;
                            // The row must be read before deleteSmsMessage below, since afterwards
                            // it can no longer be found; index 4 here is the contact name.
                            rowData = database.findSmsMessage(requestCode);
                            String contact = rowData.get(0);
                            String message = rowData.get(1);
                            String date = rowData.get(2);
                            String time = rowData.get(3);
                            String contactName = rowData.get(4);

                            database.deleteSmsMessage(requestCode);

                            Intent formIntent = new Intent(getApplicationContext(), ScheduleNewSMS.class);
                            formIntent.putExtra("contact", contact);
                            formIntent.putExtra("message", message);
                            formIntent.putExtra("date", date);
                            formIntent.putExtra("time", time);
                            // An empty reqcode is what the add button also passes, so the form
                            // treats this as a new schedule.
                            formIntent.putExtra("reqcode", "");
                            formIntent.putExtra("contactname", contactName);
                            startActivity(formIntent);
                        }
                    });
            updateDialog.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alertDialog = updateDialog.create();
            alertDialog.show();
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Binds views and creates the adapter over the still-empty items; the adapter is attached to
     * the list only in onStart, once rows exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_list);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        scheduleList = (ListView) findViewById(R.id.lv_upcoming_list);
        upcomingCard = (CardView) findViewById(R.id.cd_upcoming_list);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);
        listAdapter = new ScheduleListAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, items);

        addButton = (FloatingActionButton) findViewById(R.id.fab_list_add_sms);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(AllList.this, ScheduleNewSMS.class);
                myIntent.putExtra("reqcode", "");
                startActivity(myIntent);
            }
        });
    }

    /**
     * All entries carry the clicked view's id; the order values 0, 1 and 2 put Edit, View and
     * Cancel top to bottom.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.select_the_action);
        menu.add(0, v.getId(), 0, R.string.edit);
        menu.add(0, v.getId(), 1, R.string.view);
        menu.add(0, v.getId(), 2, R.string.cancel_schedule);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        SearchView searchView = (SearchView) menu.
                findItem(R.id.menu_search).getActionView();
        searchView.setQueryHint(getString(R.string.search));
        // search_src_text is the EditText inside the SearchView, reached directly so its hint
        // colour and text watcher can be set.
        searchField = (EditText) searchView.findViewById(R.id.search_src_text);
        searchField.setHintTextColor(Color.WHITE);
        searchView.setOnQueryTextListener(queryListener);
        watchSearchField();
        searchRequested = false;
        return true;
    }

    /**
     * Up acts as back and returns true; the search case deliberately falls through so the
     * superclass also handles that item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean defaultValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_search:
                this.searchRequested = true;
            default:
                defaultValue = super.onOptionsItemSelected(item);
                break;
        }
        return defaultValue;
    }

    /**
     * Clears and rebuilds the list from the database, sets empty-state visibility, and moves
     * past-due schedules to the sent store. It then reapplies the search filter and wires taps to
     * open the context menu.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //clear The ListView Items
        for (int i = items.size() - 1; i >= 0; i--) {
            items.remove(i);
            listAdapter.notifyDataSetChanged();
        }
        database = new SmsDatabaseHelper(this);
        scheduleRows = database.getSmsRows();

        scheduleList.setVisibility(View.VISIBLE);
        if (scheduleRows.isEmpty()) {
            scheduleList.setVisibility(View.GONE);
            upcomingCard.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.VISIBLE);
        } else {
            scheduleList.setVisibility(View.VISIBLE);
            upcomingCard.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
            //Current date time
            final Calendar calendar = Calendar.getInstance();
            // Formatting then parsing drops milliseconds, e.g. a clock at 10:15:30.750 gives now =
            // 10:15:30.000, so a schedule set for exactly 10:15:30 does not count as past.
            dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            String nowTime = dateFormat.format(calendar.getTime());
            try {
                now = dateFormat.parse(nowTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < scheduleRows.size(); i++) {
                // Row columns in order: number, date, time, request code, name, message, title.
                ArrayList<String> rowData = scheduleRows.get(i);
                String number = rowData.get(0);
                String date = rowData.get(1);
                String time = rowData.get(2);
                String requestCode = rowData.get(3);
                String name = rowData.get(4);
                String message = rowData.get(5);
                String title = rowData.get(6);
                items.add(new ScheduleItem(number, date, time, requestCode, name, message, title));
                // Sorting after each add leaves the whole list in ascending order once the loop
                // ends.
                Collections.sort(items, new DateTimeComparator());
                scheduleList.setAdapter(listAdapter);
            }

            // Schedules whose time has passed are moved out of the pending list
            for (int i = 0; i < items.size(); i++) {
                String scheduledTimeString = items.get(i).getTime();
                // Date and time are joined with one space to fit the MM/dd/yyyy HH:mm:ss pattern,
                // so a time stored without seconds fails to parse here.
                String scheduledDateTime = items.get(i).getDate() + " " + scheduledTimeString;
                dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                try {
                    scheduledTime = dateFormat.parse(scheduledDateTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A strictly earlier time counts as past; a schedule equal to now stays pending.
                if (scheduledTime.before(now)) {
                    String requestCode = items.get(i).getRequestCode();
                    items.remove(i);
                    listAdapter.notifyDataSetChanged();
                    ArrayList<String> rowData;

                    rowData = database.findSmsMessage(requestCode);
                    database.close();
                    // The request code is appended to the copied row before it goes into the sent
                    // store, and the pending row is deleted only after that insert.
                    rowData.add(requestCode);
                    database.insertSentMessage(rowData);
                    database.deleteSmsMessage(requestCode);
                    // Restarts the whole rebuild from the database so the list reflects the moved
                    // row.
                    onStart();
                }
            }
        }
        // Reapplies the current search text so a refreshed list still shows only matching rows.
        if (searchField != null) {
            listAdapter.getFilter().filter(searchField.getText());
        }
        registerForContextMenu(scheduleList);
        // A plain tap opens the same context menu as a long press.
        scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                openContextMenu(view);
            }
        });
    }

    /**
     * Orders schedules by their parsed date plus time, earliest first, using the same pattern as
     * onStart.
     */
    public class DateTimeComparator
            implements Comparator<ScheduleItem> {

        public int compareDates(ScheduleItem o1, ScheduleItem o2) {

            dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Date d1 = null;
            Date d2 = null;

            try {
                d1 = dateFormat.parse(o1.getDate() + " " + o1.getTime());
                d2 = dateFormat.parse(o2.getDate() + " " + o2.getTime());
            } catch (ParseException e) {
                e.printStackTrace();

            }
            return d1.compareTo(d2);
        }

        @Override
        public int compare(ScheduleItem o1, ScheduleItem o2) {
            return compareDates(o1, o2);
        }
    }
}
