/*
 * Answers feature questions about one TractionDeviceBean from its firmware version text,
 * self-learning flag and vehicle type. TractionDevice uses these answers to choose which settings
 * it writes, and TractionDevicePropertyRules uses them to decide which settings may be hidden.
 * Each check reads the wrapped bean afresh, so answers follow later changes to that bean. Version
 * checks go through the private getFirmwareMajorNumber, which keeps only the text before the first
 * '.'.
 */
package com.telsavio.device;

public class DeviceCapabilities
{
    private TractionDeviceBean _values;

    public DeviceCapabilities(TractionDeviceBean vals)
    {
        _values = vals;
    }

    public boolean isEndingRPMAvailable()
    {
        // Only the two circle-track types and road race, the CIRCLE group, lack an ending RPM.
        return (_values.getVehicleType().getBehavior() != BasicBehavior.CIRCLE);
    }

    /**
     * @return true if the magneto is enabled and self learning is set.
     */
    public boolean isThresholdReplacedByDegreesRetard()
    {
        return isMagnetoEnabled() && _values.getSelfLearning() == 1;
    }

    public boolean isMagnetoEnabled()
    {
        // The major number's last digit decides, e.g. version "121.3" gives major "121" and true,
        // while "120.3" gives false.
        return getFirmwareMajorNumber(_values.getPicVersion()).endsWith("1");
    }

    public boolean isNullEnabled()
    {
        return (_values.getVehicleType().getBehavior() == BasicBehavior.DRAG);
    }

    public boolean isNullModeFullCorrectionsTerminology()
    {
        // Compares the exact DRAG type, not the DRAG behaviour group, so pulling truck, rally and
        // off-road never qualify.
        return (_values.getVehicleType() == VehicleType.DRAG && isMAPEdition());
    }

    public boolean isMAPEdition()
    {
        try
        {
            // E.g. "4000.2" gives major "4000" and true; an empty or non-numeric major fails to
            // parse and yields false.
            return (Integer.parseInt(getFirmwareMajorNumber()) == 4000);
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
    }

    public boolean isLiteVersion()
    {
        boolean isLiteVersion = false;

        String version = getFirmwareMajorNumber();
        // Tests the second-to-last digit of the major, e.g. "4010" drops its last digit to "401",
        // which ends in 1, so true. A one-character major has no such digit and stays false.
        if (version.length() >= 2)
        {
            isLiteVersion = 
                version.substring(0, version.length() - 1).endsWith("1");
        }

        return isLiteVersion;
    }

    public boolean isSportsmanVersion()
    {
        String version = _values.getPicVersion();
        // Unlike the other checks, this one looks at the whole version string, so both "3010" and
        // "4.10" end with "10".
        return (_values.getVehicleType().getBehavior() == BasicBehavior.DRAG &&
                _values.getSelfLearning() != 1 && 
                version.endsWith("10"));
    }

    public String getHelpPath()
    {
        String version = getFirmwareMajorNumber();
        StringBuilder sb = new StringBuilder();

        // An empty major gives an empty path rather than a bare "_TYPE" suffix; "4000.1" with DRAG
        // gives "4000_DRAG".
        if (version != null && version.length() > 0)
        {
            sb.append(version);
            sb.append('_');
            sb.append(_values.getVehicleType());
        }
        return sb.toString();
    }

    public String getFirmwareMajorNumber()
    {
        return getFirmwareMajorNumber(_values.getPicVersion());
    }

    private String getFirmwareMajorNumber(final String version)
    {
        String major = "";

        if (version != null && version.length() > 0)
        {
            int decimalPoint = version.indexOf('.');
            // A '.' at index 0, or no '.' at all, keeps the whole string as the major; null or
            // empty input gives "".
            if (decimalPoint > 0)
            {
                major = version.substring(0, decimalPoint);
            }
            else
            {
                major = version;
            }
        }
        return major;
    }


}
