/*
 * Shows the stored auto-responders in a filterable list and handles edit and delete on them.
 * onStart reloads the database rows into items, which the adapter displays, and reapplies the
 * search text. The raw rows are kept in rows so that requestCodeOf can trace a shown item back to
 * its request code. A tap opens the context menu: edit starts AddAutoResponder with that code, and
 * delete asks first, removes the row and reloads.
 */
package com.quavivo.smsbutler.autoresponder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quavivo.smsbutler.R;
import com.quavivo.smsbutler.db.SmsDatabaseHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Lists the auto-responders, filtered by contact name as the search field is typed in. A tap on a
 * row offers edit and delete; the button adds one. The list is read again each time it shows.
 */
public class AutoResponders extends AppCompatActivity
{
	/**
	 * Item IDs for the context menu, matched in onContextItemSelected.
	 */
	private static final int MENU_EDIT = 1;
	private static final int MENU_DELETE = 2;

	ListView listView;
	View emptyText;
	EditText searchField;
	AutoResponderAdapter adapter;
	SmsDatabaseHelper database;
	/**
	 * Shared with the adapter, so clearing and refilling it changes what the list shows.
	 */
	ArrayList<AutoResponderItem> items = new ArrayList<AutoResponderItem>();
	/**
	 * The last rows read, used only to find request codes; rebuilt on every reload.
	 */
	ArrayList<ArrayList<String>> rows;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_responders);
		database = new SmsDatabaseHelper(this);
		listView = (ListView) findViewById(R.id.lv_autoresponders);
		emptyText = findViewById(R.id.tv_no_autoresponders);
		searchField = (EditText) findViewById(R.id.et_search_autores);
		adapter = new AutoResponderAdapter(this, R.layout.autoresponder_row, items);
		listView.setAdapter(adapter);
		registerForContextMenu(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// A plain tap opens the same context menu that was registered for the list above.
				openContextMenu(view);
			}
		});
		searchField.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				adapter.getFilter().filter(s);
			}
		});
		findViewById(R.id.btn_add_autoresponder).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				startActivity(new Intent(AutoResponders.this, AddAutoResponder.class));
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Reloading in onStart picks up rows added or changed in AddAutoResponder once it
		// finishes.
		showResponders();
	}

	private void showResponders()
	{
		items.clear();
		rows = database.getAutoResponders();
		// Each row is [number, delay time, request code, name, message, type].
		for (ArrayList<String> row : rows)
		{
			AutoResponderItem item = new AutoResponderItem();
			item.setContactNumber(row.get(0));
			item.setDelayTime(row.get(1));
			item.setContactName(row.get(3));
			item.setMessage(row.get(4));
			item.setType(row.get(5));
			items.add(item);
		}
		// The empty text depends on the stored rows, not the search, so a search with no hits
		// shows neither rows nor this text.
		emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		// Shows the rows read, with the current search still applied.
		adapter.getFilter().filter(searchField.getText());
	}

	/**
	 * The request code of the stored row that a shown item (maybe a filtered copy) stands for.
	 */
	private String requestCodeOf(AutoResponderItem item)
	{
		// Matches on number, name and message, not on delay or type; when two rows are equal in
		// all three, the first one's code is returned. Returns null when no row matches.
		for (ArrayList<String> row : rows)
		{
			if (Objects.equals(row.get(0), item.getContactNumber()) && Objects.equals(row.get(3), item.getContactName())
					&& Objects.equals(row.get(4), item.getMessage()))
			{
				return row.get(2);
			}
		}
		return null;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.select_the_action);
		menu.add(0, MENU_EDIT, 0, R.string.edit);
		menu.add(0, MENU_DELETE, 1, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		// info.position is the row's place in the ListView, so the item is taken from the adapter
		// that fills it.
		final AutoResponderItem item = (AutoResponderItem) adapter.getItem(info.position);
		final String requestCode = requestCodeOf(item);
		if (menuItem.getItemId() == MENU_EDIT)
		{
			Intent intent = new Intent(this, AddAutoResponder.class);
			intent.putExtra("requestcode", requestCode);
			intent.putExtra("contactname", item.getContactName());
			startActivity(intent);
		}
		if (menuItem.getItemId() == MENU_DELETE)
		{
			AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
			deleteDialog.setTitle(R.string.select_the_action);
			deleteDialog.setMessage(R.string.do_you_want_to_delete);
			deleteDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Deletes by the code found when the menu item was picked, then reloads so the
					// list and the empty text update.
					database.deleteAutoResponder(requestCode);
					showResponders();
				}
			});
			deleteDialog.setNegativeButton(R.string.no, null);
			deleteDialog.create().show();
		}
		return super.onContextItemSelected(menuItem);
	}
}
