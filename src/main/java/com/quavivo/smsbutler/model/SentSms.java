/*
 * Immutable holder for one sent message's number, date, time, request code, contact name and text.
 */
package com.quavivo.smsbutler.model;

/**
 * One sent message as the sent list shows it.
 */
public class SentSms
{
	private String phoneNumber;
	private String date;
	private String time;
	/**
	 * The code the message was stored under; ViewSentSMS and ScheduleNewSMS look the row up by it
	 * when passed as "reqcode".
	 */
	private String reqCode;
	private String contactName;
	private String message;

	public SentSms(String phoneNumber, String date, String time, String reqCode, String contactName, String message)
	{
		this.phoneNumber = phoneNumber;
		this.date = date;
		this.time = time;
		this.reqCode = reqCode;
		this.contactName = contactName;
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

	public String getReqCode()
	{
		return reqCode;
	}

	public String getContactName()
	{
		return contactName;
	}

	public String getMessage()
	{
		return message;
	}

}
