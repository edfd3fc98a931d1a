/*
 * Plain holder for one auto-responder entry: six text fields for contact name and number, reply
 * message, delay time, type and received message, each with a getter and setter and no checks.
 */
package com.quavivo.smsbutler.autoresponder;

public class AutoResponderItem
{
	private String contactName;
	private String contactNumber;
	private String message;
	/**
	 * The adapter shows this blank when it equals the delay picker's placeholder text, compared
	 * case-insensitively.
	 */
	private String delayTime;
	private String type;
	private String receiveMessage;

	public String getContactNumber()
	{
		return contactNumber;
	}

	public void setContactNumber(String contactNumber)
	{
		this.contactNumber = contactNumber;
	}

	public String getDelayTime()
	{
		return delayTime;
	}

	public void setDelayTime(String delayTime)
	{
		this.delayTime = delayTime;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getContactName()
	{
		return contactName;
	}

	public void setContactName(String contactName)
	{
		this.contactName = contactName;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getReceiveMessage()
	{
		return receiveMessage;
	}

	public void setReceiveMessage(String receiveMessage)
	{
		this.receiveMessage = receiveMessage;
	}

}
