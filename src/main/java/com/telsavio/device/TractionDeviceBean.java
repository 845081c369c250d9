/*
 * Holds one snapshot of a traction unit's reported identity and settings. TractionDevice fills it
 * key by key while parsing a reply and reads it back when building a write. The int fields start
 * at 0 and stay 0 when a reply lacks their key; the vehicle type is kept as a VehicleType resolved
 * from its wire number, and the firmware version as text with one leading zero removed.
 * getCapabilities derives feature checks from the current fields, and the manual entry string
 * gathers unrecognised pairs so they survive a read-then-write round trip.
 */
package com.telsavio.device;

public class TractionDeviceBean
{
    private int _selfLearning;
    /**
     * Starts as an empty string, not null, so DeviceCapabilities can run string methods on it
     * before any version has been read.
     */
    private String _picVersion = "";
    private int _picSerialNum;
    /**
     * Stays null until setVehicleType runs; the DeviceCapabilities checks that read the type call
     * methods on it, so they need it set first.
     */
    private VehicleType _vehicleType;
    private int _serialStatus;
    private int _userSetFlag;
    /**
     * Collects unknown '#key=value ' pairs; it starts empty so appending and trimming work on a
     * new bean.
     */
    private String _manualEntry = "";

    private int _useUISettings;
    private int _mode;
    private int _threshold;
    private int _buffer;
    private int _frequency;
    private int _shaftCorrection;
    private int _triggers;
    private int _startRPM;
    private int _stopRPM;
    private int _startRetard;
    private int _degreesRetard;
    private int _revLimit;
    private int _nullMode;
    private int _nullLowRPM;
    private int _nullHighRPM;
    /**
     * Set only through setDeviceID; parsing a reply leaves it alone.
     */
    private String _deviceID;

    public TractionDeviceBean()
    {
    }

    /**
     * Wraps this bean in a new DeviceCapabilities on each call, so the answers track any later
     * field changes.
     */
    public DeviceCapabilities getCapabilities()
    {
        return new DeviceCapabilities(this);
    }

    public int getBuffer()
    {
        return _buffer;
    }

    public void setBuffer(int buffer)
    {
        this._buffer = buffer;
    }

    public int getDegreesRetard()
    {
        return _degreesRetard;
    }

    public void setDegreesRetard(int degreesRetard)
    {
        this._degreesRetard = degreesRetard;
    }

    public int getStartRPM()
    {
        return _startRPM;
    }

    public void setStartRPM(int startRPM)
    {
        this._startRPM = startRPM;
    }

    public int getStopRPM()
    {
        return _stopRPM;
    }

    public void setStopRPM(int stopRPM)
    {
        this._stopRPM = stopRPM;
    }

    public String getDeviceID()
    {
    	return _deviceID;
    }
    
    public void setDeviceID(String deviceID)
    {
    	_deviceID = deviceID;
    }
    
    public int getPicSerialNum()
    {
        return _picSerialNum;
    }

    public void setPicSerialNum(int picSerialNum)
    {
        this._picSerialNum = picSerialNum;
    }

    public VehicleType getVehicleType()
    {
        return _vehicleType;
    }

    /**
     * Takes the wire number, e.g. 3 gives DRAG; a number VehicleType doesn't know, such as 9,
     * becomes BUILD with a logged warning.
     */
    public void setVehicleType(int vehicleType)
    {
        _vehicleType = VehicleType.toType(vehicleType);
    }

    public int getSerialStatus()
    {
        return _serialStatus;
    }

    public void setSerialStatus(int serialStatus)
    {
        this._serialStatus = serialStatus;
    }

    public String getManualEntry()
    {
        return _manualEntry;
    }

    public void setManualEntry(String manualEntry)
    {
        this._manualEntry = manualEntry;
    }
    /**
     * Appends with one trailing space, e.g. ("x", "5") on an empty entry gives "#x=5 ". Adding the
     * same key again appends a second copy instead of replacing the first.
     */
    public void addManualEntry(String property, String value)
    {
        this._manualEntry +=
            ("#" + property + "=" + value + " ");
    }


    public int getThreshold()
    {
        return _threshold;
    }

    public void setThreshold(int threshold)
    {
        this._threshold = threshold;
    }

    public int getFrequency()
    {
        return _frequency;
    }

    public void setFrequency(int frequency)
    {
        this._frequency = frequency;
    }

    public int getShaftCorrection()
    {
        return _shaftCorrection;
    }

    public void setShaftCorrection(int shaftCorrection)
    {
        this._shaftCorrection = shaftCorrection;
    }

    public int getTriggers()
    {
        return _triggers;
    }

    public void setTriggers(int triggers)
    {
        this._triggers = triggers;
    }

    public int getStartRetard()
    {
        return _startRetard;
    }

    public void setStartRetard(int startRetard)
    {
        this._startRetard = startRetard;
    }

    public int getNullMode()
    {
        return _nullMode;
    }

    public void setNullMode(int nullMode)
    {
        this._nullMode = nullMode;
    }

    public int getNullLowRPM()
    {
        return _nullLowRPM;
    }

    public void setNullLowRPM(int nullLowRPM)
    {
        this._nullLowRPM = nullLowRPM;
    }

    public int getNullHighRPM()
    {
        return _nullHighRPM;
    }

    public void setNullHighRPM(int nullHighRPM)
    {
        this._nullHighRPM = nullHighRPM;
    }

    public int getRevLimit()
    {
        return _revLimit;
    }

    public void setRevLimit(int revLimit)
    {
        this._revLimit = revLimit;
    }

    public int getUserSetFlag()
    {
        return _userSetFlag;
    }

    public void setUserSetFlag(int userSetFlag)
    {
        this._userSetFlag = userSetFlag;
    }

    public int getSelfLearning()
    {
        return _selfLearning;
    }

    public void setSelfLearning(int selfLearning)
    {
        this._selfLearning = selfLearning;
    }

    public int getUseUISettings()
    {
        return _useUISettings;
    }

    public void setUseUISettings(int useUISettings)
    {
        this._useUISettings = useUISettings;
    }

    public int getMode()
    {
        return _mode;
    }

    public void setMode(int mode)
    {
        this._mode = mode;
    }

    public String getPicVersion()
    {
        return _picVersion;
    }

    /**
     * Sets the pic version and does some fixups on the version string.
     * If there is no version given String.empty is assumed.
     * Removes a single leading zero.
     */
    public void setPicVersion(String picVersion)
    {
        if (picVersion == null)
            picVersion = "";

        String version = picVersion;
        
        // E.g. "04000.1" becomes "4000.1", while "004" keeps one zero and becomes "04".
        if (version != null && version.length() > 0 && version.charAt(0) == '0')
        {
            version = version.substring(1);
        }
        
        this._picVersion = version;
    }
}
