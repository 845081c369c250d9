/*
 * Opens a Bluetooth serial-profile link through the Generic Connection Framework and hands its
 * streams to the inherited send and read methods. The constructor fixes the remote device ID,
 * while port, protocol and URL parameters can be changed by setters until connect() builds the URL
 * from them. disconnect() closes the inherited streams before the connection itself.
 */
package com.telsavio.device.comm;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class BluetoothDeviceComm extends AbstractDeviceComm {

	private String _urlParams = "authenticate=false;encrypt=false;master=false";

	private String _port = "1";

	private String _protocol = "btspp";

	private String _remoteDeviceID;

	private StreamConnection _streamConnection;

	public BluetoothDeviceComm(String remoteDeviceID) {
		_remoteDeviceID = remoteDeviceID;
		setPort("1");
		setUrlParams("authenticate=false;encrypt=false;master=false");
		setProtocol("btspp");
	}

	/**
	 * 
	 * create StreamConnection via Connector and set the Input and OutputStreams
	 * 
	 */
	public void connect() throws IOException {
		_streamConnection = (StreamConnection) Connector.open(getConnectionURL(), Connector.READ_WRITE);
		if (_streamConnection == null) {
			throw new IOException("unable to connect.");
		}
		// Both streams must be set, or sendValue() throws, because it checks for a non-null input
		// and output.
		setOutput(_streamConnection.openDataOutputStream());
		setInput(_streamConnection.openDataInputStream());
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * closes out streams and StreamConnection
	 */
	public void disconnect() {
		// Streams go first, then the connection; if closing the connection throws, the error is
		// swallowed and the field stays set.
		super.disconnect();
		try {
			if (_streamConnection != null) {
				_streamConnection.close();
				_streamConnection = null;
			}
		} catch (Exception ex) {
		}
	}

	public String getUrlParams() {
		return _urlParams;
	}

	public void setUrlParams(String urlParams) {
		this._urlParams = urlParams;
	}

	public String getPort() {
		return _port;
	}

	public void setPort(String port) {
		this._port = port;
	}

	public String getProtocol() {
		return _protocol;
	}

	public void setProtocol(String protocol) {
		this._protocol = protocol;
	}

	public String toString() {
		return getClass().getName() + " " + getConnectionURL();
	}

	private String getConnectionURL() {
		return _protocol + "://" + _remoteDeviceID + ":" + _port + ";" + _urlParams;
	}
}
