/*
 * Form for one auto-responder: a number, an optional name, a reply text and a delay picked as
 * hours and minutes. With a request code, it loads that stored responder and save() updates it
 * under the same code. Without one, save() inserts a row under a fresh code from
 * Scheduling_Service.newRequestCode. AutoReplyReceiver later reads the number, the reply and the
 * delay text.
 */
package com.quavivo.smsbutler.autoresponder;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quavivo.smsbutler.R;
import com.quavivo.smsbutler.db.SmsDatabaseHelper;
import com.quavivo.smsbutler.services.Scheduling_Service;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adds an auto-responder, or edits the one whose request code comes as "requestcode". The delay
 * is stored as the button shows it: hours and minutes as HH:mm, or R.string.pick_delay_time while
 * none was picked, which means no delay.
 */
public class AddAutoResponder extends AppCompatActivity
{
	EditText numberField;
	EditText nameField;
	EditText messageField;
	Button delayButton;
	SmsDatabaseHelper database;
	/**
	 * Null for a new responder; save() uses it to choose between insert and update.
	 */
	String requestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_auto_responder);
		database = new SmsDatabaseHelper(this);
		numberField = (EditText) findViewById(R.id.et_autores_number);
		nameField = (EditText) findViewById(R.id.et_autores_name);
		messageField = (EditText) findViewById(R.id.et_autores_message);
		delayButton = (Button) findViewById(R.id.btn_delay_time);

		requestCode = getIntent().getStringExtra("requestcode");
		if (requestCode != null)
		{
			// [number, message, time, type, receive message]
			ArrayList<String> responder = database.findAutoResponderByRequestCode(requestCode);
			numberField.setText(responder.get(0));
			messageField.setText(responder.get(1));
			// Restores the stored delay text, which is either HH:mm or the placeholder string that
			// means no delay.
			delayButton.setText(responder.get(2));
			// The name is not read from the stored row; it comes from the contactname extra sent
			// along with the code.
			nameField.setText(getIntent().getStringExtra("contactname"));
		}

		delayButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The picker starts at 0:00 in 24-hour mode and is read as a length of time: hour
				// 1, minute 30 becomes "01:30", a delay of 90 minutes.
				new TimePickerDialog(AddAutoResponder.this, new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker picker, int hours, int minutes)
					{
						delayButton.setText(String.format(Locale.US, "%02d:%02d", hours, minutes));
					}
				}, 0, 0, true).show();
			}
		});
		findViewById(R.id.btn_save_autoresponder).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				save();
			}
		});
	}

	private void save()
	{
		String number = numberField.getText().toString().trim();
		String message = messageField.getText().toString();
		if (number.isEmpty() || message.trim().isEmpty())
		{
			Toast.makeText(this, R.string.number_and_message_needed, Toast.LENGTH_SHORT).show();
			return;
		}
		String name = nameField.getText().toString().trim();
		if (name.isEmpty())
		{
			name = null;
		}
		// Saved as shown, so a button that was never picked saves its placeholder text, which the
		// receiver treats as no delay.
		String delay = delayButton.getText().toString();
		if (requestCode == null)
		{
			database.insertAutoResponder(number, message, delay, Scheduling_Service.newRequestCode(this), name,
					null, null);
		}
		else
		{
			database.updateAutoResponder(number, message, delay, requestCode, name, null, null);
		}
		finish();
	}
}
