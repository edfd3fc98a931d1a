/*
 * Reuses Details' layout and up arrow. Details.onCreate runs first and fills the fields from
 * extras; this onCreate then overwrites them from the sent row found by "reqcode" and adds the
 * contact name, which Details leaves unset.
 */
package com.quavivo.smsbutler.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.quavivo.smsbutler.R;
import com.quavivo.smsbutler.db.SmsDatabaseHelper;

import java.util.ArrayList;

/**
 * Shows number, name, message, date and time of the sent message whose request code SentMessages
 * passes as "reqcode". The up arrow is Details'.
 */
public class ViewSentSMS extends Details {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first because it sets the layout that the findViewById calls below search.
        super.onCreate(savedInstanceState);
        // [number, message, date, time, name]
        ArrayList<String> sent = new SmsDatabaseHelper(this).findSentMessage(getIntent().getStringExtra("reqcode"));
        ((TextView) findViewById(R.id.tv_details_number)).setText(sent.get(0));
        ((TextView) findViewById(R.id.tv_details_name)).setText(sent.get(4));
        ((TextView) findViewById(R.id.tv_details_message)).setText(sent.get(1));
        ((TextView) findViewById(R.id.tv_details_date)).setText(sent.get(2));
        ((TextView) findViewById(R.id.tv_details_time)).setText(sent.get(3));
    }
}
