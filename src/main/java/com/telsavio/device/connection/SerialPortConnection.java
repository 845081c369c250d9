/*
 * Holds a serial port name and copies it to and from Preferences. store() writes the type marker
 * "1" under the shared connection-type key next to the port name.
 */
package com.telsavio.device.connection;

import com.telsavio.device.TractionDeviceSettings;

import java.util.prefs.Preferences;

/**
 * stores information for a serial port connection
 * 
 */
public class SerialPortConnection extends DeviceConnection {
	private String _commPort;

	/**
	 * used in connection.store(Preferences)
	 */
	public static final String REG_TYPE_SERIAL = "1";

	private static final String REG_SERIAL_PORT = "device.serial.port";

	public SerialPortConnection() {
		// intentionally left blank
	}

	/**
	 * creates SerialPortConnection with the given commPort name
	 */
	public SerialPortConnection(String commPort) {
		setCommPort(commPort);
	}

	public String getCommPort() {
		return _commPort;
	}

	public void setCommPort(String port) {
		this._commPort = port;
	}

	public void load(Preferences prefs) {
		// A missing key leaves the port name null.
		String commPort = prefs.get(REG_SERIAL_PORT, null);
		setCommPort(commPort);
	}

	public void store(Preferences prefs) {
		prefs.put(TractionDeviceSettings.REG_CONN_TYPE, REG_TYPE_SERIAL);
		// Preferences.put throws NullPointerException for a null value, so an unset port fails
		// here after the type key is written.
		prefs.put(REG_SERIAL_PORT, getCommPort());
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SerialPortConnection ");
		// The hash code tells instances apart in log output.
		sb.append(hashCode());
		sb.append(" commPort=");
		sb.append(_commPort);
		return sb.toString();
	}

	public String toDisplayString() {
		return "Serial: " + _commPort;
	}
}
