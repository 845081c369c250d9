/*
 * Contract for a device link: connect, send a string, send and read back a reply, and disconnect.
 */
package com.telsavio.device.comm;

import java.io.IOException;

public interface IDeviceComm {

	public abstract void sendValue(String value) throws IOException;

	public abstract void connect() throws IOException;

	public abstract void disconnect();

	public abstract String getResponse(String value) throws IOException;

}
