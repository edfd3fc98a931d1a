/*
 * Displays scheduled SMS items in a list view and narrows them by contact name through a Filter.
 * items is the list currently shown and allItems is the full list. Both start as the list passed
 * in, and the filter never changes allItems: it only replaces items with either allItems or a new
 * list of matches. getView reuses rows through a holder kept in the view tag and shows the item's
 * message, or its default message when the message is empty. Filter runs performFiltering on a
 * worker thread and publishResults on the UI thread.
 */
package com.quavivo.smsbutler.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivo.smsbutler.R;
import com.quavivo.smsbutler.model.ScheduleItem;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListAdapter extends BaseAdapter implements Filterable {
  List<ScheduleItem> items;
  Context context;
  int layoutResId;

  public ScheduleListAdapter(Context context, int layoutResId, List<ScheduleItem> items) {
    this.layoutResId = layoutResId;
    this.context = context;
    this.items = items;
    this.allItems = items;
    // Creating the filter here means the filter field is already set before any outside call to
    // getFilter.
    getFilter();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Filter getFilter() {
    if (filter == null) {
      filter = new SmsFilter();
    }
    return filter;
  }

  @Override
  public Object getItem(int i) {
    return items.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Because indexOf searches by equals, the id equals i only while no earlier element is equal
    // to the item at i.
    return items.indexOf(getItem(i));
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {

    SmsViewHolder holder = null;
    if (view == null) {
      holder = new SmsViewHolder();
      LayoutInflater inflater =
              (LayoutInflater) context
                      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.sms_list, null);

      holder.timeText = (TextView) view.findViewById(R.id.tv_time);
      holder.messageText = (TextView) view.findViewById(R.id.tv_message);
      holder.dateText = (TextView) view.findViewById(R.id.tv_date);
      holder.contactName = (TextView) view.findViewById(R.id.tv_contact_name);
      holder.menuLabel = (TextView) view.findViewById(R.id.menu_label);
      holder.photo = (ImageView) view.findViewById(R.id.im_people);
      view.setTag(holder);
    }// if end
    else {
      holder = (SmsViewHolder) view.getTag();
    }// else end

    ScheduleItem sms;
    sms = items.get(i);
    holder.timeText.setText(sms.getTime());
    holder.dateText.setText(sms.getDate());
    if (TextUtils.isEmpty(sms.getMessage())) {
      holder.messageText.setText(sms.getDefaultMessage());
    } else {
      holder.messageText.setText(sms.getMessage());
    }

    // A null name becomes the text "null" through concatenation, which sends the row to the
    // phone-number branch below.
    String contactName = "" + sms.getContactName();
    String phoneNumber = "" + sms.getPhoneNumber();

    if (contactName.equalsIgnoreCase("null")) {
      holder.contactName.setText(phoneNumber);
      holder.menuLabel.setText("");
      holder.photo.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_people));
    } else {
      char firstLetter = contactName.toUpperCase().charAt(0);
      holder.menuLabel.setText("" + firstLetter);
      holder.contactName.setText(contactName);
    }

    return view;
  }

  private List<ScheduleItem> allItems;
  private SmsFilter filter;

  private class SmsFilter extends Filter {

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
      FilterResults results = new FilterResults();

      // A null or empty query restores the full list, which is the same object that was passed to
      // the constructor.
      if (charSequence == null || charSequence.length() <= 0) {
        results.count = allItems.size();
        results.values = allItems;
      } else {
        List<ScheduleItem> smsReplace = new ArrayList<>();

        for (int i = 0; i < allItems.size(); i++) {
          // This is a case-insensitive substring match on the contact name, so "an" matches
          // "Joanna". Items with a null name never match a non-empty query.
          String name = allItems.get(i).getContactName();
          if (name != null && name.toUpperCase().contains(charSequence.toString().toUpperCase())) {
            // Each match is copied into a new ScheduleItem built from the original's seven getter
            // values, so the filtered list holds new objects rather than the originals.
            smsReplace.add(new ScheduleItem(allItems.get(i).getPhoneNumber(), allItems.get(i).getDate(), allItems.get(i).getTime(), allItems.get(i).getRequestCode(), allItems.get(i).getContactName(), allItems.get(i).getDefaultMessage(), allItems.get(i).getMessage()));
          }
        }
        results.count = smsReplace.size();
        results.values = smsReplace;
      }
      return results;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
      // Only items is swapped, so getCount, getItem and getView all switch to the result while
      // allItems stays the source for the next query.
      items = (ArrayList<ScheduleItem>) filterResults.values;
      notifyDataSetChanged();
    }
  }

  private class SmsViewHolder {

    private TextView timeText, dateText, messageText, contactName, menuLabel;
    private ImageView photo;
  }
}
