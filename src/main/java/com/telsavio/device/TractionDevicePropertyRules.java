/*
 * Tracks a display status (available, read-only or hidden) for each named device property and
 * notifies listeners when one changes. Statuses start from a shared table of read-only defaults
 * that each instance copies; names missing from the table count as AVAILABLE. Changes are
 * requested through attemptStatusChange, which applies one only if canChangeStatus allows it for
 * the given bean's capabilities, and a StatusChangeEvent goes out only when the stored value
 * actually differs.
 */
package com.telsavio.device;

import com.telsavio.device.listeners.StatusChangeEvent;
import com.telsavio.device.listeners.StatusChangeListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TractionDevicePropertyRules implements TractionDeviceConstants
{
    private List _statusChangeListeners = new LinkedList();
    
    /**
     * Built once for the class; each instance copies it, so one instance's changes never touch the
     * defaults or other instances.
     */
    private static Map _defaultStatus = initDefaultStatus();
    private Map _propStatus = new HashMap(_defaultStatus);
    
    
    public void addStatusChangeListener(StatusChangeListener scl)
    {
    	_statusChangeListeners.add(scl);
    }
    
    
    /**
     * A request that canChangeStatus refuses is dropped without any notice.
     */
    public void attemptStatusChange(String propertyName, int status, TractionDeviceBean values)
    {
    	if (canChangeStatus(propertyName, status, values))
    	{
    		setStatus(propertyName, status);
    	}
    }

    /**
     * The properties the unit reports stay READ_ONLY. A setting that TractionDevice leaves out of
     * what it writes to the unit, by the bean's capabilities, may only become HIDDEN; every other
     * setting may become AVAILABLE or READ_ONLY, never HIDDEN.
     */
    public boolean canChangeStatus(String propertyName, int status, TractionDeviceBean values)
    {
    	// E.g. vehicleType may only be set to READ_ONLY, which it already holds, so it never fires
    	// an event.
    	if (READ_ONLY.equals(_defaultStatus.get(propertyName)))
    	{
    		return status == READ_ONLY.intValue();
    	}
    	// E.g. with a firmware major ending in 0 the rev limit is left out of writes, so HIDDEN is
    	// the only status accepted for it.
    	if (isLeftOutOfWrite(propertyName, values.getCapabilities()))
    	{
    		return status == HIDDEN.intValue();
    	}
    	// Codes outside 0 to 2 are refused on every branch.
    	return status == AVAILABLE.intValue() || status == READ_ONLY.intValue();
    }

    private static boolean isLeftOutOfWrite(String propertyName, DeviceCapabilities cap)
    {
    	// These conditions copy the ones createSetValueString uses to pick keys, so the two must
    	// change together.
    	if (THRESHOLD.equals(propertyName))
    	{
    		return cap.isThresholdReplacedByDegreesRetard();
    	}
    	if (NULL_MODE.equals(propertyName) || NULL_HIGH_RPM.equals(propertyName))
    	{
    		return !cap.isNullEnabled();
    	}
    	if (DEGREES_RETARD.equals(propertyName) || START_RETARD.equals(propertyName)
    			|| REV_LIMIT.equals(propertyName))
    	{
    		return !cap.isMagnetoEnabled();
    	}
    	return false;
    }
    
    public int getStatus(String propertyName)
    {
    	Integer status = (Integer)_propStatus.get(propertyName);
    	// Names never set and not in the defaults read as AVAILABLE.
    	if (status == null)
    	{
    		status = AVAILABLE;
    	}
    	
    	return status.intValue();
    }
    
    private void setStatus(String propertyName, int status)
    {
    	Integer intStatus = (Integer)_propStatus.get(propertyName);
    	if (intStatus == null)
    	{
    		intStatus = AVAILABLE;
    	}
    	// The Integer is unboxed for this test; an equal status stores nothing and fires nothing.
    	if (status != intStatus)
    	{
    		int oldStatus = intStatus.intValue();
    		intStatus = new Integer(status);
    		_propStatus.put(propertyName, intStatus);
    		fireStatusChange(propertyName, oldStatus, status);    		
    	}
    }
    
    private void fireStatusChange(String propertyName, int oldStatus, int newStatus)
    {
    	StatusChangeEvent sce = new StatusChangeEvent(propertyName, oldStatus, newStatus);
    	// Listeners run in the order added, on the caller's thread.
    	for (Iterator itor = _statusChangeListeners.iterator(); itor.hasNext(); )
    	{
    		StatusChangeListener scl = (StatusChangeListener)itor.next();
    		scl.statusChanged(sce);
    	}
    }
    
    
    private static Map initDefaultStatus()
    {
    	Map status = new HashMap();
    	status.put(FIRMWARE_VERSION, READ_ONLY);
    	status.put(SERIAL_NUMBER, READ_ONLY);
    	status.put(VEHICLE_TYPE, READ_ONLY);
    	status.put(SELF_LEARNING, READ_ONLY);
    	status.put(SERIAL_STATUS, READ_ONLY);
    	status.put(USER_SET_FLAG, READ_ONLY);
    	
    	return status;
    }


}
