/*
 * Drives a serial port through the RXTX library. The constructor looks up the port identifier by
 * name, connect() opens it at 9600 baud, 8 data bits, 1 stop bit, no parity, and gives its streams
 * to the inherited send and read methods. The instance also listens for port events and logs each
 * line it reads when data arrives. serialEvent() reads the same _in stream that getResponse()
 * reads, so both can take incoming bytes.
 */
package com.telsavio.device.comm;

import com.telsavio.device.DeviceConnectionException;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RXTXDeviceComm extends AbstractDeviceComm implements SerialPortEventListener {

	private CommPortIdentifier _portId;

	private SerialPort _commPort;

	private static Logger _LOG = Logger.getLogger("global");

	/**
	 * 
	 * @param commPortName
	 *            name of the COMM1-? device to connect to
	 * 
	 * @throws DeviceConnectionException
	 *             could happen if no devices found at commPortName.
	 */
	public RXTXDeviceComm(String commPortName) throws DeviceConnectionException {
		boolean foundPort = false;
		// The scan stops at the first serial-type port whose name matches exactly; with no match,
		// _portId holds the last identifier examined, but the constructor throws.
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) {
			_portId = (CommPortIdentifier) portList.nextElement();
			if (_portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				if (_portId.getName().equals(commPortName)) {
					foundPort = true;
					_LOG.info("Found port: " + commPortName);
					break;
				}
			}
		}
		if (foundPort == false) {
			throw new DeviceConnectionException("unable to connect to " + commPortName);
		}
	}

	/**
	 * opens and initializes serial port. sets Input and OutputStreams
	 */
	public void connect() throws IOException {
		try {
			// A second call while the port is open does nothing; only disconnect() clears
			// _commPort.
			if (_commPort == null) {
				// The port is opened with an owner name and a 2000 millisecond timeout; any
				// failure in this block is rethrown as an IOException with the cause attached.
				_commPort = (SerialPort) _portId.open("RXTXDeviceComm", 2000);

				setInput(_commPort.getInputStream());
				setOutput(_commPort.getOutputStream());

				_commPort.addEventListener(this);
				_commPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);

				_LOG.info("opened " + _commPort.getName());
			}
		} catch (Exception e) {
			throw new IOException("Unable to connect", e);
		}
	}

	/**
	 * close streams and _commPort
	 */
	public void disconnect() {
		// Streams are closed before the port itself.
		super.disconnect();
		if (_commPort != null) {
			_commPort.close();
			_commPort = null;
		}
	}

	/**
	 * info log when data is received. likely will need to be overridden in
	 * subclass.
	 * 
	 */
	public void serialEvent(SerialPortEvent event) {
		// Only DATA_AVAILABLE events are handled; other event types are ignored.
		switch (event.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE:
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(_in));
				// A line is read only when bytes are already waiting, and readLine() still blocks
				// until the line ends.
				if (_in.available() > 0) {
					String data = reader.readLine();
					_LOG.info("Read: " + data);
				}
			} catch (IOException e) {
				_LOG.log(Level.SEVERE, "unable to read from " + _commPort.getName(), e);
			}
			break;
		}
	}
}
