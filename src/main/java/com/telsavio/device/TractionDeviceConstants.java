/*
 * Property names and status codes shared by the rules class, which implements this interface so it
 * can use them without qualifying. The three Integer codes are the statuses a property can have;
 * the strings are the keys used to look those statuses up.
 */
package com.telsavio.device;

public interface TractionDeviceConstants
{
	/**
	 * The rules class compares these by value through equals and intValue, and stores them in its
	 * status maps.
	 */
	public static final Integer AVAILABLE = new Integer(0);
	public static final Integer READ_ONLY = new Integer(1);
	public static final Integer HIDDEN = new Integer(2);
    /**
     * Apart from MANUAL_ENTRY, every name in this group starts as READ_ONLY in the rules class.
     */
    public static final String SELF_LEARNING = "selfLearning";
    public static final String FIRMWARE_VERSION = "firmwareVersion";
    public static final String SERIAL_NUMBER = "serialNumber";
    public static final String VEHICLE_TYPE = "vehicleType";
    public static final String SERIAL_STATUS = "serialStatus";
    public static final String USER_SET_FLAG = "userSetFlag";
    public static final String MANUAL_ENTRY = "manualEntry";
    
    /**
     * Settings written to the unit; they start AVAILABLE, and those tied to capabilities may be
     * made HIDDEN.
     */
    public static final String USE_UI_SETTINGS = "useUISettings";
    public static final String MODE = "mode";
    public static final String THRESHOLD = "threshold";
    public static final String BUFFER = "buffer";
    public static final String FREQUENCY = "frequency";
    public static final String TRIGGERS = "triggers";
    public static final String START_RPM = "startRPM";
    public static final String STOP_RPM = "stopRMP";
    public static final String START_RETARD = "startRetard";
    public static final String DEGREES_RETARD = "degreesRetard";
    public static final String REV_LIMIT = "revLimit";
    
    /**
     * NULL_MODE and NULL_HIGH_RPM can be hidden when the vehicle type is not in the DRAG group.
     */
    public static final String NULL_MODE = "nullMode";
    public static final String NULL_LOW_RPM = "nullLowRPM";
    public static final String NULL_HIGH_RPM = "nullHighRPM";

    
}
