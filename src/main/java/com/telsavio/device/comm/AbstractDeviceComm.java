package com.telsavio.device.comm;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * utility class for integrating IDeviceComm classes.
 * use a sub-class in your implementation,
 * and use setInput() and setOutput() with your comm classes within the connect() implementations
 * in your sub-classes.
 * 
 */
public class AbstractDeviceComm implements IDeviceComm {
	/**
	 * Subclasses must set both streams, typically in connect(); until then sendValue() and
	 * getResponse() throw.
	 */
	protected InputStream _in;
	protected DataOutputStream _out;

	/**
	 * initializes objects used for communications. this is an empty
	 * implementation and should be overridden in subclasses if necessary.
	 */
	public void connect() throws IOException {
	}

	/**
	 * close out and in streams
	 */
	public void disconnect() {
		// Each stream closes in its own try, so a failure closing the output still lets the input
		// close. Both fields end up null either way, so later sends throw.
		try {
			if (_out != null) {
				_out.close();
			}
		} catch (Exception ex) {
		} finally {
			_out = null;
		}
		try {
			if (_in != null) {
				_in.close();
			}
		} catch (Exception e) {
		} finally {
			_in = null;
		}
	}

	/**
	 * Sends, waits a second, then reads one line. sendValue already waits a second, so each call
	 * takes at least two. Returns null at end of stream.
	 */
	public String getResponse(String value) throws IOException {
		sendValue(value);
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(_in));
		return reader.readLine();
	}
	
	/**
	 * sends value out to the device
	 */
	public void sendValue(String value) throws IOException {
		// Both streams must be set even though only the output is written.
		if ((_out != null) && (_in != null)) {
			// writeUTF adds a two-byte length prefix, so "AB" goes out as four bytes.
			_out.writeUTF(value);
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			_out.flush();
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			throw new IOException("connect() must be called to initialize a connection.");
		}
	}

	/**
	 * set the InputStream of the device.
	 */
	protected void setInput(InputStream stream) {
		_in = stream;
	}

	protected void setOutput(OutputStream stream) {
		_out = new DataOutputStream(stream);
	}

	protected void setOutput(DataOutputStream stream) {
		_out = stream;
	}
}
