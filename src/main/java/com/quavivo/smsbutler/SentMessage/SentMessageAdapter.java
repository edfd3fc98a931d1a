/*
 * Turns a list of sent SMS records into list-view rows, one per element in list order. getView
 * inflates sent_sms_list only when no recycled row is offered. It caches the row's five text views
 * in a ViewHolder kept as the row's tag, then fills them from the record at that position. The
 * list is kept by reference, so the owner's changes show after notifyDataSetChanged.
 */
package com.quavivo.smsbutler.SentMessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivo.smsbutler.R;
import com.quavivo.smsbutler.model.SentSms;

import java.util.List;

public class SentMessageAdapter extends BaseAdapter {
  Context context;
  int layoutResId;
  List<SentSms> messages;

  public SentMessageAdapter(Context context, int layoutResId, List<SentSms> messages) {
    this.layoutResId=layoutResId;
    this.context= context;
    this.messages=messages;
  }

  @Override
  public int getCount() {
    return messages.size();
  }

  @Override
  public Object getItem(int i) {
    return messages.get(i);
  }

  @Override
  public long getItemId(int i) {
    // indexOf compares with equals, so the id is i unless an earlier element equals the one at i,
    // in which case it is that earlier index.
    return messages.indexOf(getItem(i));
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {

    ViewHolder holder = null;
    if (view == null) {
      holder = new ViewHolder();
      LayoutInflater inflater =
              (LayoutInflater) context
                      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.sent_sms_list, null);

      holder.timeText = (TextView) view.findViewById(R.id.tv_sent_time);
      holder.dateText = (TextView) view.findViewById(R.id.tv_sent_date);
      holder.messageText = (TextView) view.findViewById(R.id.tv_sent_message);
      holder.contactName = (TextView) view.findViewById(R.id.tv_sent_contact_name);
      holder.menuLabel = (TextView) view.findViewById(R.id.tv_sent_menu_label);
      // Keeping the holder as the tag lets a recycled row skip the five findViewById lookups.
      view.setTag(holder);
    }// if end
    else {
      holder = (ViewHolder) view.getTag();
    }// else end

    SentSms sms;
    sms = messages.get(i);
    holder.timeText.setText(sms.getTime());
    holder.dateText.setText(sms.getDate());
    holder.messageText.setText(sms.getMessage());
    // Concatenating with an empty string turns a null name into the text "null", which the test
    // below catches. A real name spelled null in any case is handled the same way.
    String contactName = "" + sms.getContactName();
    String phoneNumber = "" + sms.getPhoneNumber();

    // With no contact name, the phone number is shown instead, with no label letter.
    if (contactName.equalsIgnoreCase("null")) {
      holder.menuLabel.setText("");
      holder.contactName.setText(phoneNumber);
    }else {
      // The label is the first character upper-cased, so a name "bob" shows "B".
      char firstLetter = contactName.toUpperCase().charAt(0);
      holder.menuLabel.setText("" + firstLetter);
      holder.contactName.setText(contactName);
    }

    return view;
  }

  private class ViewHolder{
    private TextView timeText, dateText, messageText, contactName, menuLabel;
  }
}
