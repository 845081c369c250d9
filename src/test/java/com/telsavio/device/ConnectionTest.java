/*
 * Checks how a device connection is stored and read back through TractionDeviceSettings, and how
 * DeviceFactory turns a connection into a TractionDevice. One settings object goes through store,
 * load and clear in order. A port that does not exist must be refused by both getTractionDevice
 * and isValidConnection. The last test runs connect and disconnect in order on a pseudo-terminal
 * pair made by socat.
 */
package com.telsavio.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telsavio.device.connection.BluetoothDeviceConnection;
import com.telsavio.device.connection.DeviceConnection;
import com.telsavio.device.connection.SerialPortConnection;
import com.telsavio.device.utils.DeviceFactory;

import java.io.File;

import org.junit.Test;

/**
 * The stored connection and the factory that opens it. The preferences lie under target/.
 */
public class ConnectionTest {

	@Test
	public void storedConnectionLoadsBackAndClears() {
		TractionDeviceSettings settings = new TractionDeviceSettings();
		settings.store(new BluetoothDeviceConnection("0B1000000001"));
		DeviceConnection loaded = settings.load();
		assertEquals("0B1000000001", ((BluetoothDeviceConnection) loaded).getBluetoothId());

		// Storing again replaces the earlier connection, so load now gives the serial connection,
		// not the Bluetooth one.
		settings.store(new SerialPortConnection("COM3"));
		assertEquals("COM3", ((SerialPortConnection) settings.load()).getCommPort());

		// After clearing, load gives a Bluetooth connection whose id is null rather than a null
		// connection, so the cast below holds.
		settings.clearSettings();
		loaded = settings.load();
		assertTrue(loaded instanceof BluetoothDeviceConnection);
		assertNull(((BluetoothDeviceConnection) loaded).getBluetoothId());
	}

	@Test
	public void missingSerialPortIsRefused() {
		DeviceConnection connection = new SerialPortConnection("COM_MISSING");
		try {
			DeviceFactory.instance().getTractionDevice(connection);
			fail("a port that does not exist gave a device");
		} catch (DeviceConnectionException expected) {
		}
		assertFalse(DeviceFactory.instance().isValidConnection(connection));
	}

	/** Needs socat (.ci/run installs it) for a serial port pair. */
	@Test
	public void serialDeviceDisconnectsBeforeConnectAndTwiceAfter() throws Exception {
		File port = new File("target/COM_TEST").getAbsoluteFile();
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port,
				"pty,raw,echo=0,link=" + port + ".device").start();
		try {
			// Polls at most 50 times at 100 ms, about five seconds, for socat to create the link;
			// if it never appears the test goes on and fails when the factory opens the port.
			for (int i = 0; i < 50 && !port.exists(); i++) {
				Thread.sleep(100);
			}
			// RXTX reads this property as the list of ports to offer, so the link path is set
			// before the factory opens it; it is cleared in finally so later tests see the default
			// port list.
			System.setProperty("gnu.io.rxtx.SerialPorts", port.getPath());
			TractionDevice device = DeviceFactory.instance().getTractionDevice(new SerialPortConnection(port.getPath()));
			// Disconnecting before any connect, and twice after one, must not throw.
			device.disconnect();
			device.connect();
			device.disconnect();
			device.disconnect();
		} finally {
			System.clearProperty("gnu.io.rxtx.SerialPorts");
			socat.destroy();
		}
	}
}
