/*
 * Checked exception for device connection failures, with the four usual message and cause
 * constructor forms.
 */
package com.telsavio.device;

public class DeviceConnectionException extends Exception
{

	public DeviceConnectionException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public DeviceConnectionException(String message)
	{
		super(message);
	}

	public DeviceConnectionException(Throwable cause)
	{
		super(cause);
	}

	public DeviceConnectionException()
	{
		super();
	}
	
}
