/*
 * Feeds a list of auto-responder entries into a list view and narrows that list by contact name.
 * The constructor points both the displayed list and the unfiltered list at the same list object.
 * For a non-empty query the inner filter builds a new list of copied items, and for an empty query
 * it hands back the unfiltered list. publishResults swaps the result in as the displayed list and
 * asks the view to redraw. getCount, getItem and getView all read the displayed list, so they
 * follow whatever the last filter pass published.
 */
package com.quavivo.smsbutler.autoresponder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quavivo.smsbutler.R;

import java.util.ArrayList;
import java.util.List;

public class AutoResponderAdapter extends BaseAdapter implements Filterable
{

	Context context;
	int layoutResource;
	/**
	 * Rows currently shown; each filter result replaces this reference as a whole, and the list is
	 * not edited in place.
	 */
	List<AutoResponderItem> items;

	private AutoResponderFilter filter;
	/**
	 * Full list kept for filtering, so that a cleared query can restore every entry.
	 */
	private List<AutoResponderItem> originalItems;

	public AutoResponderAdapter(Context context, int layoutResourceId, List<AutoResponderItem> objects)
	{
		this.context = context;
		layoutResource = layoutResourceId;
		items = objects;

		originalItems = objects;
		// Creates the filter up front so that later getFilter calls reuse one instance.
		getFilter();

	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Filter getFilter()
	{
		if (filter == null)
		{
			filter = new AutoResponderFilter();
		}
		return filter;
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);

	}

	@Override
	public long getItemId(int position)
	{
		// Gives the position of the first element equal to the item at this position;
		// AutoResponderItem keeps Object's identity equality, so this is the position itself
		// unless the same object appears earlier in the list.
		return items.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView;
		ViewHolder holder = null;

		// A recycled row already carries its ViewHolder as its tag, so only a fresh row is
		// inflated and has its four text views looked up.
		if (convertView == null)
		{
			holder = new ViewHolder();

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.autoresponder_row, null);
			holder.delayTimeView = (TextView) rowView.findViewById(R.id.tv_autores_delaytime);
			holder.messageView = (TextView) rowView.findViewById(R.id.tv_autores_message);
			holder.menuLabelView = (TextView) rowView.findViewById(R.id.tv_autores_menu_label);
			holder.contactNameView = (TextView) rowView.findViewById(R.id.tv_autores_contact_name);
			rowView.setTag(holder);

		}
		else
		{
			rowView = convertView;
			holder = (ViewHolder) rowView.getTag();
		}

		AutoResponderItem item = items.get(position);

		holder.messageView.setText(item.getMessage());

		// Concatenating with "" turns a null name or number into the text "null", which the name
		// check below relies on.
		String contactName = "" + item.getContactName();
		String contactNo = "" + item.getContactNumber();

		String noDelay = context.getString(R.string.pick_delay_time);

		// the placeholder text of the delay picker means no delay was chosen
		if (("" + item.getDelayTime()).equalsIgnoreCase(noDelay))
		{
			holder.delayTimeView.setText("");
		}
		else
		{
			holder.delayTimeView.setText(item.getDelayTime());
		}

		// With no contact name, the row shows the number instead and leaves the initial label
		// blank; a contact whose name is literally "null", in any case, also takes this branch.
		if (contactName.equalsIgnoreCase("null"))
		{
			holder.contactNameView.setText(contactNo);
			holder.menuLabelView.setText("");
		}

		else
		{
			// The label shows the first character of the name in upper case, so "dan" gives "D".
			char upperLetter = contactName.toUpperCase().charAt(0);
			holder.menuLabelView.setText("" + upperLetter);
			holder.contactNameView.setText(contactName);
		}

		return rowView;
	}

	/**
	 * Caches a row's text views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder

	{
		private TextView menuLabelView;
		private TextView messageView;
		private TextView contactNameView;
		private TextView delayTimeView;

	}

	private class AutoResponderFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{

			FilterResults results = new FilterResults();
			// A null or empty query keeps every entry; otherwise the filter matches the contact
			// name case-insensitively as a substring, so "an" matches both "Dan" and "ANNA", and
			// entries without a name are left out.
			if (constraint != null && constraint.length() > 0)
			{
				ArrayList<AutoResponderItem> matches = new ArrayList<AutoResponderItem>();

				for (int i = 0; i < originalItems.size(); i++)
				{
					String name = originalItems.get(i).getContactName();
					if (name != null && name.toUpperCase().contains(constraint.toString().toUpperCase()))
					{
						// Each match is a new item with all six fields copied, so the filtered
						// list shares no item objects with the full list.
						AutoResponderItem autoRespItem = new AutoResponderItem();
						autoRespItem.setContactName(originalItems.get(i).getContactName());
						autoRespItem.setContactNumber(originalItems.get(i).getContactNumber());
						autoRespItem.setDelayTime(originalItems.get(i).getDelayTime());
						autoRespItem.setMessage(originalItems.get(i).getMessage());
						autoRespItem.setType(originalItems.get(i).getType());
						autoRespItem.setReceiveMessage(originalItems.get(i).getReceiveMessage());

						matches.add(autoRespItem);
					}
				}
				results.count = matches.size();
				results.values = matches;
			}
			else
			{
				results.count = originalItems.size();
				results.values = originalItems;
			}
			return results;

		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// Filter delivers this on the UI thread; after an empty query the displayed list
			// becomes the full list object itself.
			items = (ArrayList<AutoResponderItem>) results.values;
			notifyDataSetChanged();
		}
	}

}
