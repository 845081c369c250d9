/*
 * Read-only record of a named property's int status changing from an old value to a new one, for
 * status listeners.
 */
package com.telsavio.device.listeners;

public class StatusChangeEvent {
	private String _property;

	private int _status;

	private int _oldStatus;

	public StatusChangeEvent(String property, int oldStatus, int status) {
		_property = property;
		_status = status;
		_oldStatus = oldStatus;
	}

	public String getProperty() {
		return _property;
	}

	public int getStatus() {
		return _status;
	}

	public int getOldStatus() {
		return _oldStatus;
	}
}
