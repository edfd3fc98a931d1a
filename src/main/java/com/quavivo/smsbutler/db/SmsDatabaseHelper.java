/*
 * Stores scheduled texts, sent texts and auto-responder rules in a local SQLite database, with one
 * table for each. Callers pass and receive plain lists of strings rather than objects, and each
 * method fixes the order of its list. Most lookups and all updates and deletes are keyed by a
 * request code column held as text. Every public method opens the database itself through
 * getWritableDatabase, and most close it again before returning, so no set-up is needed beyond
 * construction. The shared database field holds only the handle from the latest call, and onCreate
 * builds all three tables when the database file is first created.
 */
package com.quavivo.smsbutler.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SmsDatabaseHelper extends SQLiteOpenHelper
{

	/**
	 * The file name and schema version go to SQLiteOpenHelper, which calls onCreate only when this
	 * file does not exist yet.
	 */
	private static String databaseName = "ScheduleSMS.db";
	private static String smsTable = "SMSList";
	private static String colContactNo = "contact_no";
	private static String colContactName = "contact_name";
	private static String colMessage = "message";
	private static String colDate = "date";
	private static String colTime = "time";
	private static String colRequestCode = "requestcode";
	private static String colRepeatType = "repeat_type";
	private static String colDurationDate = "duration_date";
	private static String colTextTitle = "text_title";

	/**
	 * With version 1 and an empty onUpgrade, editing a table definition below changes only
	 * databases created afterwards, never an existing file.
	 */
	private static int databaseVersion = 1;
	SQLiteDatabase database;

	/**
	 * Scheduled-text table. Several readers fetch its columns by position, so this order matters:
	 * 0 _id, 1 number, 2 message, 3 date, 4 time, 5 request code, 6 name, 7 repeat type, 8
	 * duration, 9 title.
	 */
	private static String createSmsTableSql = "create table " + smsTable + "(_id integer Primary key autoincrement,"
			+ colContactNo + " text," + colMessage + " text," + colDate + " text," + colTime + " text,"
			+ colRequestCode + " text," + colContactName + " text," + colRepeatType + " text," + colDurationDate
			+ " text," + colTextTitle + " text)";

	private static String sentTable = "Sendmessage";
	private static String colSentContactNo = "sent_contact_no";
	private static String colSentMessage = "sent_message";
	private static String colSentDate = "sent_date";
	private static String colSentTime = "sent_time";
	private static String colSentRequest = "sent_request";
	private static String colSentContactName = "sent_contact_name";

	/**
	 * Sent-text table; findSentMessage reads it by position: 0 _id, 1 number, 2 message, 3 date, 4
	 * time, 5 request code, 6 name.
	 */
	private static String createSentTableSql = "create table " + sentTable
			+ "(_id integer Primary key autoincrement," + colSentContactNo + " text," + colSentMessage + " text,"
			+ colSentDate + " text," + colSentTime + " text," + colSentRequest + " text," + colSentContactName
			+ " text)";

	private static String autoRespondTable = "AutoRespondMessage";
	private static String colAutoresContactNo = "autores_contact_no";
	private static String colAutoresContactName = "autores_contact_name";
	private static String colAutoresMessage = "autores_message";
	private static String colAutoresTime = "autores_time";
	private static String colAutoresReceiveMsg = "autores_receive_msg";
	/**
	 * Shares the column name "requestcode" with the scheduled table, which is harmless because the
	 * two columns live in different tables.
	 */
	private static String colAutoresRequestCode = "requestcode";
	private static String colAutoresType = "autores_type";

	/**
	 * Auto-responder table, read only by column name; the request code keys updates and deletes,
	 * though nothing in the schema makes it unique.
	 */
	private static String createAutoRespondTableSql = "create table " + autoRespondTable
			+ "(_id integer Primary key autoincrement," + colAutoresContactNo + " text," + colAutoresMessage + " text,"
			+ colAutoresTime + " text," + colAutoresRequestCode + " text," + colAutoresContactName + " text,"
			+ colAutoresType + " text," + colAutoresReceiveMsg + " text)";

	public SmsDatabaseHelper(Context context)
	{
		super(context, databaseName, null, databaseVersion);

	}

	/**
	 * Returns one list per sent row, ordered [number, message, date, time, request code, name]; an
	 * empty table gives an empty outer list.
	 */
	public ArrayList<ArrayList<String>> getSentMessages()
	{
		database = this.getWritableDatabase();
		ArrayList<ArrayList<String>> fullList = new ArrayList<ArrayList<String>>();

		Cursor cursor = database.rawQuery("select * from " + sentTable, null);

		while (cursor.moveToNext())
		{
			ArrayList<String> messages = new ArrayList<String>();

			String sendContactNo = cursor.getString(cursor.getColumnIndex(colSentContactNo));
			String sendMessage = cursor.getString(cursor.getColumnIndex(colSentMessage));
			String sendDate = cursor.getString(cursor.getColumnIndex(colSentDate));
			String sendTime = cursor.getString(cursor.getColumnIndex(colSentTime));
			String sendRequestCode = cursor.getString(cursor.getColumnIndex(colSentRequest));
			String sendContactName = cursor.getString(cursor.getColumnIndex(colSentContactName));

			messages.add(sendContactNo);
			messages.add(sendMessage);
			messages.add(sendDate);
			messages.add(sendTime);
			messages.add(sendRequestCode);
			messages.add(sendContactName);

			fullList.add(messages);
		}
		cursor.close();
		database.close();
		return fullList;
	}

	public void deleteSentMessage(String sentRequestCode)
	{
		database = this.getWritableDatabase();
		// Removes every sent row whose request code equals the argument; if no row matches, the
		// table is left unchanged.
		database.delete(sentTable, colSentRequest + "=?", new String[]
		{ sentRequestCode });
		database.close();
	}

	public void insertAutoResponder(String contactNo, String message, String delayTime, String requestCode,
			String contactName, String type, String receiveMsg)
	{
		database = this.getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put(colAutoresContactNo, contactNo);
		cv.put(colAutoresMessage, message);
		cv.put(colAutoresTime, delayTime);
		cv.put(colAutoresRequestCode, requestCode);
		cv.put(colAutoresContactName, contactName);
		cv.put(colAutoresReceiveMsg, receiveMsg);
		cv.put(colAutoresType, type);

		// A second insert with the same request code adds a second row rather than replacing the
		// first one.
		database.insert(autoRespondTable, null, cv);
		database.close();
	}

	public void insertSmsMessage(String phoneNumber, String message, String date, String time, String requestCode,
			String contactname, String repeatLabel, String duration, String textTitle)
	{
		database = this.getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put(colContactNo, phoneNumber);
		cv.put(colMessage, message);
		cv.put(colDate, date);
		cv.put(colTime, time);
		cv.put(colRequestCode, requestCode);
		cv.put(colContactName, contactname);
		cv.put(colRepeatType, repeatLabel);
		cv.put(colDurationDate, duration);
		cv.put(colTextTitle, textTitle);

		database.insert(smsTable, null, cv);
		database.close();
	}

	/**
	 * Expects at least six elements, ordered [number, message, date, time, name, request code]; a
	 * shorter list throws IndexOutOfBoundsException before the database is opened.
	 */
	public void insertSentMessage(ArrayList<String> smsMessageStringArray)
	{
		String contactNo = smsMessageStringArray.get(0);
		String message = smsMessageStringArray.get(1);
		String date = smsMessageStringArray.get(2);
		String time = smsMessageStringArray.get(3);
		String contactName = smsMessageStringArray.get(4);
		String requestCode = smsMessageStringArray.get(5);

		database = this.getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put(colSentContactNo, contactNo);
		cv.put(colSentMessage, message);
		cv.put(colSentDate, date);
		cv.put(colSentTime, time);
		cv.put(colSentRequest, requestCode);
		cv.put(colSentContactName, contactName);

		database.insert(sentTable, null, cv);
		database.close();
	}

	/**
	 * Returns one list per rule, ordered [number, delay time, request code, name, message, type];
	 * the received-message column is not read here.
	 */
	public ArrayList<ArrayList<String>> getAutoResponders()
	{
		database = this.getWritableDatabase();
		ArrayList<ArrayList<String>> fullList = new ArrayList<ArrayList<String>>();

		Cursor cursor = database.rawQuery("select * from " + autoRespondTable, null);

		while (cursor.moveToNext())
		{
			ArrayList<String> autoResponders = new ArrayList<String>();

			String contactNo = cursor.getString(cursor.getColumnIndex(colAutoresContactNo));
			String time = cursor.getString(cursor.getColumnIndex(colAutoresTime));
			String requestCode = cursor.getString(cursor.getColumnIndex(colAutoresRequestCode));
			String contactName = cursor.getString(cursor.getColumnIndex(colAutoresContactName));
			String message = cursor.getString(cursor.getColumnIndex(colAutoresMessage));
			String type = cursor.getString(cursor.getColumnIndex(colAutoresType));

			autoResponders.add(contactNo);
			autoResponders.add(time);
			autoResponders.add(requestCode);
			autoResponders.add(contactName);
			autoResponders.add(message);
			autoResponders.add(type);

			fullList.add(autoResponders);
		}
		cursor.close();
		database.close();
		return fullList;
	}

	public ArrayList<String> findAutoResponderByContact(String number)
	{
		database = this.getWritableDatabase();
		ArrayList<String> autoResponder = new ArrayList<String>();
		boolean found = false;

		Cursor cursor = database.rawQuery("select * from " + autoRespondTable, null);

		// numbers match when either one contains the other (e.g. with or without country prefix)
		while (cursor.moveToNext())
		{
			// A null stored number becomes the text "null". The argument must be non-null because
			// its contains method is called. For example, stored "12345" and incoming "+4412345"
			// match because the incoming number contains the stored one.
			String phoneNumber = "" + cursor.getString(cursor.getColumnIndex(colAutoresContactNo));
			if (phoneNumber.contains("" + number) || number.contains("" + phoneNumber))
			{
				found = true;
				break;
			}
		}
		// After the break the cursor still sits on the matching row, so the fields are read from
		// it. The result is [number, message, time, type, receive message] from the first match,
		// or an empty list if nothing matches.
		if (found)
		{
			String phoneNumber = cursor.getString(cursor.getColumnIndex(colAutoresContactNo));
			String message = cursor.getString(cursor.getColumnIndex(colAutoresMessage));
			String time = cursor.getString(cursor.getColumnIndex(colAutoresTime));
			String type = cursor.getString(cursor.getColumnIndex(colAutoresType));
			String receiveMessage = cursor.getString(cursor.getColumnIndex(colAutoresReceiveMsg));

			autoResponder.add(phoneNumber);
			autoResponder.add(message);
			autoResponder.add(time);
			autoResponder.add(type);
			autoResponder.add(receiveMessage);
		}

		cursor.close();
		return autoResponder;
	}

	public void updateAutoResponder(String contactNo, String message, String delayTime, String requestCode,
			String contactName, String type, String receiveMsg)
	{
		database = this.getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put(colAutoresContactNo, contactNo);
		cv.put(colAutoresMessage, message);
		cv.put(colAutoresTime, delayTime);
		cv.put(colAutoresRequestCode, requestCode);
		cv.put(colAutoresContactName, contactName);
		cv.put(colAutoresReceiveMsg, receiveMsg);
		cv.put(colAutoresType, type);

		// Rewrites all seven columns of every row whose request code equals requestCode; if no row
		// matches, nothing changes and no row is added.
		database.update(autoRespondTable, cv, colAutoresRequestCode + "=?", new String[]
		{ requestCode });
		database.close();
	}

	/**
	 * Returns one list per scheduled row, ordered [number, date, time, request code, name,
	 * message, title]. The first five values are read by fixed position, so they depend on the
	 * column order in createSmsTableSql.
	 */
	public ArrayList<ArrayList<String>> getSmsRows()
	{
		database = this.getWritableDatabase();
		ArrayList<ArrayList<String>> fullList = new ArrayList<ArrayList<String>>();

		Cursor cursor = database.rawQuery("select * from " + smsTable, null);

		while (cursor.moveToNext())
		{
			ArrayList<String> smsRows = new ArrayList<String>();

			String contactNo = cursor.getString(1);
			String date = cursor.getString(3);
			String time = cursor.getString(4);
			String requestCode = cursor.getString(5);
			String contactName = cursor.getString(6);
			String message = cursor.getString(cursor.getColumnIndex(colMessage));
			String textTitle = cursor.getString(cursor.getColumnIndex(colTextTitle));

			smsRows.add(contactNo);
			smsRows.add(date);
			smsRows.add(time);
			smsRows.add(requestCode);
			smsRows.add(contactName);
			smsRows.add(message);
			smsRows.add(textTitle);

			fullList.add(smsRows);
		}

		cursor.close();
		database.close();
		return fullList;
	}

	/**
	 * Returns [number, message, time, type, receive message] from the first row whose request code
	 * equals the argument, or an empty list if none does.
	 */
	public ArrayList<String> findAutoResponderByRequestCode(String requestCode)
	{
		database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from " + autoRespondTable, null);

		while (cursor.moveToNext())
		{
			String rowRequestCode = cursor.getString(cursor.getColumnIndex(colAutoresRequestCode));

			// Stops at the first row with this code, leaving the cursor on that row.
			if (rowRequestCode.equals(requestCode))
			{
				break;
			}
		}

		// isAfterLast is true both when the loop ran past the end without a match and when the
		// table is empty, so either case returns an empty list.
		if (cursor.isAfterLast())
		{
			cursor.close();
			return new ArrayList<String>();
		}

		String phoneNumber = cursor.getString(cursor.getColumnIndex(colAutoresContactNo));
		String message = cursor.getString(cursor.getColumnIndex(colAutoresMessage));
		String time = cursor.getString(cursor.getColumnIndex(colAutoresTime));
		String type = cursor.getString(cursor.getColumnIndex(colAutoresType));
		String receiveMessage = cursor.getString(cursor.getColumnIndex(colAutoresReceiveMsg));

		ArrayList<String> autoResponder = new ArrayList<String>();
		autoResponder.add(phoneNumber);
		autoResponder.add(message);
		autoResponder.add(time);
		autoResponder.add(type);
		autoResponder.add(receiveMessage);

		cursor.close();
		return autoResponder;
	}

	/**
	 * Works like getSmsRows but adds repeat type and duration after the message: [number, date,
	 * time, request code, name, message, repeat type, duration, title].
	 */
	public ArrayList<ArrayList<String>> getScheduledSms()
	{
		database = this.getWritableDatabase();
		ArrayList<ArrayList<String>> fullList = new ArrayList<ArrayList<String>>();

		Cursor cursor = database.rawQuery("select * from " + smsTable, null);

		while (cursor.moveToNext())
		{
			ArrayList<String> smsRows = new ArrayList<String>();

			String contactNo = cursor.getString(1);
			String date = cursor.getString(3);
			String time = cursor.getString(4);
			String requestCode = cursor.getString(5);
			String contactName = cursor.getString(6);
			String message = cursor.getString(cursor.getColumnIndex(colMessage));
			String repeatType = cursor.getString(cursor.getColumnIndex(colRepeatType));
			String duration = cursor.getString(cursor.getColumnIndex(colDurationDate));
			String textTitle = cursor.getString(cursor.getColumnIndex(colTextTitle));

			smsRows.add(contactNo);
			smsRows.add(date);
			smsRows.add(time);
			smsRows.add(requestCode);
			smsRows.add(contactName);
			smsRows.add(message);
			smsRows.add(repeatType);
			smsRows.add(duration);
			smsRows.add(textTitle);

			fullList.add(smsRows);
		}
		cursor.close();
		database.close();
		return fullList;
	}

	public void deleteAutoResponder(String requestcode)
	{
		database = this.getWritableDatabase();
		// Removes every auto-responder rule with this request code.
		database.delete(autoRespondTable, colAutoresRequestCode + "=?", new String[]
		{ requestcode });
		database.close();
	}

	/**
	 * Each row has the same shape as in getScheduledSms, without the repeat type or duration.
	 */
	public ArrayList<ArrayList<String>> getSmsRowsBrief()
	{
		database = this.getWritableDatabase();
		ArrayList<ArrayList<String>> fullList = new ArrayList<ArrayList<String>>();

		Cursor cursor = database.rawQuery("select * from " + smsTable, null);

		while (cursor.moveToNext())
		{
			ArrayList<String> smsRows = new ArrayList<String>();

			String contactNo = cursor.getString(1);
			String date = cursor.getString(3);
			String time = cursor.getString(4);
			String requestCode = cursor.getString(5);
			String contactName = cursor.getString(6);
			String message = cursor.getString(cursor.getColumnIndex(colMessage));
			String textTitle = cursor.getString(cursor.getColumnIndex(colTextTitle));

			smsRows.add(contactNo);
			smsRows.add(date);
			smsRows.add(time);
			smsRows.add(requestCode);
			smsRows.add(contactName);
			smsRows.add(message);
			smsRows.add(textTitle);

			fullList.add(smsRows);
		}
		cursor.close();
		database.close();
		return fullList;
	}

	/**
	 * Both sides are prefixed with "", so null codes compare as the text "null". Returns [number,
	 * message, date, time, name] of the first match, or an empty list if none matches.
	 */
	public ArrayList<String> findSentMessage(String requestCode)
	{
		database = this.getWritableDatabase();

		Cursor cursor = database.rawQuery("select * from " + sentTable, null);

		while (cursor.moveToNext())
		{
			String requestNo = "" + cursor.getString(5);
			if (requestNo.equals("" + requestCode))
			{
				break;
			}
		}

		// Uses the same end-of-cursor check as findAutoResponderByRequestCode: no match, or no
		// rows at all, gives an empty list.
		if (cursor.isAfterLast())
		{
			cursor.close();
			return new ArrayList<String>();
		}

		// The request code at position 5 is skipped, so the result has five entries.
		String contactNo = cursor.getString(1);
		String sentMessage = cursor.getString(2);
		String dateSent = cursor.getString(3);
		String timeSent = cursor.getString(4);
		String contactName = cursor.getString(6);

		ArrayList<String> fullMessageString = new ArrayList<String>();

		fullMessageString.add(contactNo);
		fullMessageString.add(sentMessage);
		fullMessageString.add(dateSent);
		fullMessageString.add(timeSent);
		fullMessageString.add(contactName);

		cursor.close();
		return fullMessageString;
	}

	/**
	 * Returns [number, message, date, time, name] of the first scheduled row with this request
	 * code, or an empty list if none has it. Index 2 is the message column.
	 */
	public ArrayList<String> findSmsMessage(String requestCode)
	{
		database = this.getWritableDatabase();

		Cursor cursor = database.rawQuery("select * from " + smsTable, null);

		while (cursor.moveToNext())
		{
			String requestNo = "" + cursor.getString(5);
			// Only the stored side is prefixed with "". A null argument therefore matches no row,
			// while a row whose code is null matches only the text "null".
			if (requestNo.equals(requestCode))
			{
				break;
			}
		}

		// No match, or an empty table, gives an empty list.
		if (cursor.isAfterLast())
		{
			cursor.close();
			return new ArrayList<String>();
		}

		String contactNo = cursor.getString(1);
		String message = cursor.getString(2);
		String date = cursor.getString(3);
		String time = cursor.getString(4);
		String contactName = cursor.getString(6);

		ArrayList<String> fullMessageString = new ArrayList<String>();

		fullMessageString.add(contactNo);
		fullMessageString.add(message);
		fullMessageString.add(date);
		fullMessageString.add(time);
		fullMessageString.add(contactName);

		cursor.close();
		return fullMessageString;
	}

	public void deleteSmsMessage(String requestCode)
	{
		database = this.getWritableDatabase();
		// Removes every scheduled row with this request code.
		database.delete(smsTable, colRequestCode + "=?", new String[]
		{ requestCode });
		database.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Runs once, when the database file is first created, and makes all three tables in that
		// one call.
		db.execSQL(createSmsTableSql);
		db.execSQL(createSentTableSql);
		db.execSQL(createAutoRespondTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

}
