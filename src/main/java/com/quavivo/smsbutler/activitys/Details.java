/*
 * Displays one pending schedule from four intent extras (contact, message, date and time) in the
 * details layout, and closes when the action bar's up arrow is pressed; ViewSentSMS reuses this
 * screen.
 */
package com.quavivo.smsbutler.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.quavivo.smsbutler.R;

/**
 * Shows the contact, message, date and time of a pending schedule, as AllList's View passes them.
 */
public class Details extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // Shows the up arrow; its press comes back to onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_details_number)).setText(intent.getStringExtra("contact"));
        ((TextView) findViewById(R.id.tv_details_message)).setText(intent.getStringExtra("message"));
        ((TextView) findViewById(R.id.tv_details_date)).setText(intent.getStringExtra("date"));
        ((TextView) findViewById(R.id.tv_details_time)).setText(intent.getStringExtra("time"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whichever screen started this one.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
