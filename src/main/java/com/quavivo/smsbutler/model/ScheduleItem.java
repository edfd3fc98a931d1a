/*
 * Immutable holder for one pending schedule's fields: number, date, time, request code, contact
 * name, the SMS text and the optional title.
 */
package com.quavivo.smsbutler.model;

/**
 * One pending schedule as the list shows it. defaultMessage is the SMS text; message is the
 * optional title, shown in its place when set.
 */
public class ScheduleItem
{
	private String phoneNumber;
	private String date;
	private String time;
	/**
	 * Request code of the schedule, as stored with its row.
	 */
	private String requestCode;
	private String contactName;
	/**
	 * Kept apart from the title so the SMS text stays available while a title is shown in its
	 * place.
	 */
	private String defaultMessage;
	private String message;

	public ScheduleItem(String phoneNumber, String date, String time, String requestCode, String contactName,
			String defaultMessage, String message)
	{
		this.phoneNumber = phoneNumber;
		this.date = date;
		this.time = time;
		this.requestCode = requestCode;
		this.contactName = contactName;
		this.defaultMessage = defaultMessage;
		this.message = message;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public String getDate()
	{
		return date;
	}

	public String getTime()
	{
		return time;
	}

	public String getRequestCode()
	{
		return requestCode;
	}

	public String getContactName()
	{
		return contactName;
	}

	public String getDefaultMessage()
	{
		return defaultMessage;
	}

	public String getMessage()
	{
		return message;
	}

}
