package com.telsavio.device.connection;

import java.util.prefs.Preferences;

/** 
 * 
 * base class for device connection information
 *
 */
public abstract class DeviceConnection  {

	/**
	 * stores the details of this connection in the Preferences object. note that
	 * values should be in the form of Strings so that they may be persisted when necessary.
	 */
	abstract public void store(Preferences prefs);

	/**
	 * Counterpart of store(): reads the same keys back into this object.
	 */
	public abstract void load(Preferences prefs);

	/**
	 * returns a "friendlier" version of the PortName or bluetooth ID. can be used
	 * for constructing a device "title" in the UI
	 */
	public abstract String toDisplayString();

}
