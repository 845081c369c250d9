/*
 * Persists the chosen device connection in the Java Preferences user node for the TractionDevice
 * package and recreates it on load. The connection object writes and reads its own entries; load
 * picks the serial port or Bluetooth type from a stored type key and falls back to Bluetooth when
 * none is stored.
 */
package com.telsavio.device;

import com.telsavio.device.connection.BluetoothDeviceConnection;
import com.telsavio.device.connection.DeviceConnection;
import com.telsavio.device.connection.SerialPortConnection;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Store the settings for the device connection.
 */
public class TractionDeviceSettings
{
	public static final String REG_CONN_TYPE =
		"device.connection.type";

	public void store(DeviceConnection connection)
	{
		// All three methods use this same node, so clearSettings removes what store wrote.
		Preferences preferences = Preferences.userNodeForPackage(TractionDevice.class);
		
		connection.store(preferences);
		
		try
		{
			// Flushing pushes the change to the backing store at once; a failure is only logged,
			// so store never throws for it.
			preferences.flush();
		}
		catch (BackingStoreException bse)
		{
			Logger.getLogger("global").log(Level.WARNING, "Unable to device connection", bse);
		}
	}
	
	public DeviceConnection load()
	{
		Preferences preferences = Preferences.userNodeForPackage(TractionDevice.class);
		DeviceConnection connection = null;
		
		// With no stored type, Bluetooth is chosen, so a first run still returns a Bluetooth
		// connection.
		String type = preferences.get(REG_CONN_TYPE, BluetoothDeviceConnection.REG_TYPE_BLUETOOTH);
		if (type != null)
		{
			// "1" selects the serial port, anything else Bluetooth
			if (SerialPortConnection.REG_TYPE_SERIAL.equals(type))
			{
				connection = new SerialPortConnection();
			}
			else
			{
				connection = new BluetoothDeviceConnection();
			}
			
			// The chosen connection reads its own entries from the same node.
			connection.load(preferences);
		}
		return connection;
	}
	
	public void clearSettings()
	{
		Preferences preferences = Preferences.userNodeForPackage(TractionDevice.class);
		try
	    {
			// Removes every key in this node but not its child nodes; a failure is logged and
			// ignored.
			preferences.clear();
		}
		catch (BackingStoreException bse)
		{
			Logger.getLogger("global").log(Level.WARNING, "Unable to clear settings", bse);
		}
	}
}
