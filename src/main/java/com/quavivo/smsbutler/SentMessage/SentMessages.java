/*
 * Shows the sent messages stored in the database as a list and lets the user view, reschedule or
 * delete each one through a context menu. onCreate reads the rows from SmsDatabaseHelper and
 * builds a SentSms from each into sentMessages, which the adapter shows by reference. When nothing
 * was loaded, an empty card replaces the list. A tap or a long press opens the same three-item
 * menu. View and reschedule pass the item's request code to another activity under the extra
 * "reqcode", while delete asks for confirmation before removing the item from both the list and
 * the database.
 */
package com.quavivo.smsbutler.SentMessage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavivo.smsbutler.R;
import com.quavivo.smsbutler.activitys.ScheduleNewSMS;
import com.quavivo.smsbutler.activitys.ViewSentSMS;
import com.quavivo.smsbutler.db.SmsDatabaseHelper;
import com.quavivo.smsbutler.model.SentSms;

import java.util.ArrayList;

public class SentMessages extends AppCompatActivity {
  ListView listView;
  ArrayList<SentSms> sentMessages = new ArrayList<SentSms>();
  SentMessageAdapter adapter;
  SmsDatabaseHelper database;
  ArrayList<ArrayList<String>> sentRows; //To get the rows of sentItem from database, matches columns, rows. These are temporary values.
  CardView emptyCard;// This will show when empty.

  @Override
  public void onBackPressed() {
    this.finish();

  }

  @Override
  public boolean onContextItemSelected(final MenuItem item) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    // position is final so that the delete dialog's listener, which runs later, can still read it.
    final int position = info.position;

    // All three menu items share the list view's id, so the choice is told apart by comparing
    // titles with the same string resources used in onCreateContextMenu.
    if (item.getTitle().equals(getString(R.string.view))) {
      String reqcode = sentMessages.get(position).getReqCode();
      Intent intent = new Intent(getApplicationContext(), ViewSentSMS.class);
      intent.putExtra("reqcode", reqcode);
      startActivity(intent);
    }

    if (item.getTitle().equals(getString(R.string.reschedule_sms))){

      String reqCode=sentMessages.get(position).getReqCode();

      Intent intent=new Intent(SentMessages.this, ScheduleNewSMS.class);
      intent.putExtra("reqcode",reqCode);
      startActivity(intent);

    }

    if (item.getTitle().equals(getString(R.string.delete))) {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
      alertDialogBuilder.setTitle(R.string.select_the_action);
      alertDialogBuilder.setMessage(R.string.do_you_want_to_delete);
      alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          // The request code is read before the element is removed, because remove shifts later
          // items and position would then point at the next message.
          String reqCode = sentMessages.get(position).getReqCode();
          sentMessages.remove(position);
          adapter.notifyDataSetChanged();
          database.deleteSentMessage(reqCode);
          database.close();
        }


      });

      alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      alertDialogBuilder.create().show();
    }
    return super.onContextItemSelected(item);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sent_messages);

    ActionBar ab = getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    ab.setHomeButtonEnabled(true);

    database = new SmsDatabaseHelper(this);
    listView = (ListView) findViewById(R.id.lv_sent_list);
    emptyCard = (CardView) findViewById(R.id.cd_nosentlist);
    adapter = new SentMessageAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, sentMessages);
    // Each row is a list of column strings.
    sentRows = database.getSentMessages();
    // The list starts visible and is hidden below only when no rows were loaded.
    listView.setVisibility(View.VISIBLE);
    for (int i = 0; i < sentRows.size(); i++) {
      ArrayList<String> sentSingle = sentRows.get(i);
      // Columns are taken by index, with column 1 passed last. Each row needs at least six
      // entries, or get throws.
      sentMessages.add(new SentSms(sentSingle.get(0), sentSingle.get(2), sentSingle.get(3), sentSingle.get(4), sentSingle.get(5), sentSingle.get(1)));
      // setAdapter runs inside the loop, so the adapter is attached only when at least one row was
      // loaded.
      listView.setAdapter(adapter);
    }

    if (sentMessages.isEmpty()) {
      emptyCard.setVisibility(View.VISIBLE);
      listView.setVisibility(View.GONE);
    }
    registerForContextMenu(listView);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A plain tap opens the context menu registered above, giving the same actions as a long
        // press.
        openContextMenu(view);
      }
    });
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.select_the_action);
    menu.add(0, v.getId(), 0, R.string.view);
    menu.add(0, v.getId(), 1, R.string.reschedule_sms);
    menu.add(0, v.getId(), 2, R.string.delete);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow enabled in onCreate closes this activity, just as the back key does.
    if (item.getItemId() == android.R.id.home) {
      this.finish();
    }
    return super.onOptionsItemSelected(item);
  }
}
