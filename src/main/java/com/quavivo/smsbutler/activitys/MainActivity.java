/*
 * Entry screen that binds three buttons to start the scheduled list, the sent list and the
 * auto-responder list, then asks for permission to send and receive SMS if either is not yet
 * granted. The private opens() helper ties one button to one activity class.
 */
package com.quavivo.smsbutler.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quavivo.smsbutler.R;
import com.quavivo.smsbutler.SentMessage.SentMessages;
import com.quavivo.smsbutler.autoresponder.AutoResponders;

/**
 * The launcher: opens the scheduled, sent and auto-responder lists, and asks for the SMS
 * permissions where the platform needs it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        opens(R.id.btn_scheduled_messages, AllList.class);
        opens(R.id.btn_sent_messages, SentMessages.class);
        opens(R.id.btn_auto_responders, AutoResponders.class);

        // Both permissions are requested together as soon as one is found missing, and break keeps
        // it to a single request; nothing here reads the outcome of request code 1.
        String[] permissions = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1);
                break;
            }
        }
    }

    /**
     * The screen class is final so the anonymous listener can use it.
     */
    private void opens(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
