package com.telsavio.device.listeners;

/**
 * 
 * base interface for listeners to implement to be notified of status changes
 * to a device.  
 * 
 */
public interface StatusChangeListener {
	/**
	 * called when the traction device status changes. 
	 */
	public void statusChanged(StatusChangeEvent event);
}
