/*
 * Imitates a device by printing each call to a PrintStream and asking the user for every reply in
 * a Swing input dialog; the InputStream passed in is not kept.
 */
package com.telsavio.device.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import javax.swing.JOptionPane;

public class OutputStreamDeviceComm implements IDeviceComm {

	private PrintStream _out;
	private String _devID;

	public OutputStreamDeviceComm(InputStream in, PrintStream out, String devID) {
		_out = out;
		_devID = devID;
	}

	public void connect() throws IOException {
		_out.println("connect() to " + _devID);
	}

	public void disconnect() {
		_out.println("disconnect()");
	}

	public void sendValue(String value) throws IOException {
		_out.println("sendValue(" + value + ")");
	}

	public String getResponse(String value) throws IOException {
		sendValue(value);
		// The dialog is pre-filled with a sample reply; cancelling returns null, which becomes an
		// empty string.
		String response = JOptionPane.showInputDialog("Enter response for command", "#S=1 #u=1 #L=3 #D=1 #t=1 #V=501.0.0");
		if (response == null) {
			response = "";
		}
		return response;
	}
}
