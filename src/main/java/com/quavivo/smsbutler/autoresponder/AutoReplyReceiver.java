/*
 * For each sender in one received SMS broadcast, looks up an auto-responder by that number. On a
 * match, it schedules the reply through Scheduling_Service.schedule at now plus the stored delay,
 * with no name, no repeat and no title; senders with no responder are skipped.
 */
package com.quavivo.smsbutler.autoresponder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.quavivo.smsbutler.R;
import com.quavivo.smsbutler.db.SmsDatabaseHelper;
import com.quavivo.smsbutler.services.Scheduling_Service;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Answers an incoming SMS from a number that has an auto-responder: its reply is scheduled for now
 * plus its delay, and Scheduling_Service sends it at that alarm like any schedule.
 */
public class AutoReplyReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		SmsDatabaseHelper database = new SmsDatabaseHelper(context);
		// Holds senders for this broadcast only, so a later broadcast from the same sender is
		// answered again.
		HashSet<String> answered = new HashSet<>();
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent))
		{
			String sender = sms.getOriginatingAddress();
			// A long SMS comes as several parts in one broadcast; each sender gets one reply
			if (!answered.add(sender))
			{
				continue;
			}
			// [number, message, time, type, receive message], or empty with no match
			ArrayList<String> responder = database.findAutoResponderByContact(sender);
			if (responder.isEmpty())
			{
				continue;
			}
			Calendar at = Calendar.getInstance();
			String delay = responder.get(2);
			// the picker's placeholder text means no delay; otherwise the delay is HH:mm
			if (!context.getString(R.string.pick_delay_time).equals(delay))
			{
				// For example, "01:30" adds 1 hour and 30 minutes, so the alarm fires 90 minutes
				// after receipt.
				String[] hoursMinutes = delay.split(":");
				at.add(Calendar.HOUR_OF_DAY, Integer.parseInt(hoursMinutes[0]));
				at.add(Calendar.MINUTE, Integer.parseInt(hoursMinutes[1]));
			}
			// The reply goes to the sender address as received, not to the stored number.
			Scheduling_Service.schedule(context, at.getTime(), sender, responder.get(1), null,
					context.getString(R.string.never), null, null);
		}
	}
}
