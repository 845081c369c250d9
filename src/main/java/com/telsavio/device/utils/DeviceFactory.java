package com.telsavio.device.utils;

import com.telsavio.device.DeviceConnectionException;
import com.telsavio.device.TractionDevice;
import com.telsavio.device.TractionDeviceSettings;
import com.telsavio.device.comm.BluetoothDeviceComm;
import com.telsavio.device.comm.IDeviceComm;
import com.telsavio.device.comm.OutputStreamDeviceComm;
import com.telsavio.device.comm.RXTXDeviceComm;
import com.telsavio.device.connection.BluetoothDeviceConnection;
import com.telsavio.device.connection.DeviceConnection;
import com.telsavio.device.connection.SerialPortConnection;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * creates a TractionDevice instance. the most basic implementation will depend
 * on TractionDeviceSettings to dimension connection types. this implementation
 * currently supports either BluetoothDeviceConnection or SerialPortConnection.
 * 
 */
public class DeviceFactory {
	/**
	 * Singleton built when the class loads. The settings are created along with it.
	 */
	private TractionDeviceSettings _settings;

	private boolean _debug = false;

	private static DeviceFactory _factory = new DeviceFactory();

	private static Logger _LOG = Logger.getLogger("global");

	private DeviceFactory() {
		_settings = new TractionDeviceSettings();
	}

	/**
	 * attempts to connect (once) to the given device connection and returns
	 * true if success and false if an exception occurs.
	 */
	public boolean isValidConnection(DeviceConnection connection) {
		if (connection == null)
			return false;
		boolean success = false;
		try {
			// Builds, connects and disconnects a throwaway device. Any exception counts as
			// failure.
			TractionDevice device = DeviceFactory.instance().getTractionDevice(connection);
			device.connect();
			device.disconnect();
			success = true;
		} catch (Exception e) {
			_LOG.log(Level.SEVERE, "isValidConnection() unable to connect with " + connection, e);
		}

		// In debug mode this returns true even when connecting failed.
		return (success || (_debug == true));
	}

	/**
	 * returns traction device settings. this class is ready to use.
	 */
	public TractionDeviceSettings getSettings() {
		return _settings;
	}

	/**
	 * gets traction device using default settings.
	 * 
	 * @throws DeviceConnectionException
	 */
	public TractionDevice getTractionDevice() throws DeviceConnectionException {
		// Uses the connection saved in the settings.
		DeviceConnection connection = _settings.load();
		return getTractionDevice(connection);
	}

	/**
	 * gets a traction device using the given connection
	 * 
	 * @throws DeviceConnectionException
	 */
	public TractionDevice getTractionDevice(DeviceConnection connection) throws DeviceConnectionException {
		// A null connection fails with an unchecked exception, not DeviceConnectionException.
		if (connection == null)
			throw new RuntimeException("connection can't be null");

		TractionDevice device;
		IDeviceComm dev = null;
		try {
			// Debug mode ignores the connection type and logs calls to System.out.
			if (_debug) {
				dev = new OutputStreamDeviceComm(System.in, System.out, connection.toDisplayString());
			} else if (connection instanceof BluetoothDeviceConnection) {
				BluetoothDeviceConnection dc = (BluetoothDeviceConnection) connection;
				dev = new BluetoothDeviceComm(dc.getBluetoothId());
			} else {
				// Any connection that is not Bluetooth is treated as serial. Another subclass
				// fails this cast and is rethrown as DeviceConnectionException.
				SerialPortConnection serialConnection = (SerialPortConnection) connection;
				dev = new RXTXDeviceComm(serialConnection.getCommPort());
			}
		} catch (Throwable t) {
			throw new DeviceConnectionException("Unable to connect with " + connection.toDisplayString(), t);
		}

		_LOG.info("creating traction device for connection " + connection);
		// The device is returned unconnected, so callers must call connect().
		device = new TractionDevice(dev);
		return device;
	}

	public static DeviceFactory instance() {
		if (_factory == null) {
			_factory = new DeviceFactory();
		}
		return _factory;
	}

	/**
	 * when debugging is on, output goes to System.out and responses are
	 * entered through an input dialog
	 */
	public void setDebug(boolean debug) {
		_debug = debug;
	}
}
