/*
 * Holds a Bluetooth device ID and copies it to and from Preferences. store() writes the type
 * marker "0" under the shared connection-type key next to the ID.
 */
package com.telsavio.device.connection;

import com.telsavio.device.TractionDeviceSettings;

import java.util.prefs.Preferences;

/**
 * holds information for a bluetooth device to connect to.
 * 
 */
public class BluetoothDeviceConnection extends DeviceConnection {
	private String _bluetoothId;

	/**
	 * used in connection.store(Preferences)
	 */
	public static final String REG_TYPE_BLUETOOTH = "0";

	private static final String REG_BLUETOOTH_ID = "device.bluetooth.id";

	public BluetoothDeviceConnection() {
		// intentionally left blank
	}

	/**
	 * creates a BluetoothDeviceConnection with the given bluetoothId
	 */
	public BluetoothDeviceConnection(String bluetoothId) {
		setBluetoothId(bluetoothId);
	}

	public String getBluetoothId() {
		return _bluetoothId;
	}

	public void setBluetoothId(String bluetoothId) {
		this._bluetoothId = bluetoothId;
	}

	public void load(Preferences prefs) {
		// A missing key leaves the ID null.
		String bluetoothId = prefs.get(REG_BLUETOOTH_ID, null);
		setBluetoothId(bluetoothId);
	}

	public void store(Preferences prefs) {
		prefs.put(TractionDeviceSettings.REG_CONN_TYPE, REG_TYPE_BLUETOOTH);
		// Preferences.put rejects a null value with NullPointerException, so storing with no ID
		// set fails after the type key has already been written.
		prefs.put(REG_BLUETOOTH_ID, getBluetoothId());
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("BluetoothDeviceConnection ");
		// The hash code tells instances apart in log output.
		sb.append(hashCode());
		sb.append(" bluetooth id=");
		sb.append(_bluetoothId);
		return sb.toString();
	}

	public String toDisplayString() {
		return "Bluetooth: " + _bluetoothId;
	}

}
