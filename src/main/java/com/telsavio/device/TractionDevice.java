/*
 * Drives a traction unit over an IDeviceComm using a text protocol of '#key=value' pairs. Each
 * public run method opens the link, does one exchange and closes the link in a finally block, so
 * it is released even when the exchange throws. A read sends a query, parses the reply into a
 * fresh TractionDeviceBean and notifies the registered listeners. A write builds a setting string
 * from a bean, picking optional keys by the bean's DeviceCapabilities, then reads the values back.
 * Unknown reply keys become manual entry text, which the next write sends back verbatim.
 */
package com.telsavio.device;

import com.telsavio.device.comm.IDeviceComm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class TractionDevice
{
    private IDeviceComm _deviceComm;

    /**
     * Holds listeners in registration order; duplicates are allowed and are notified once per
     * registration.
     */
    private Vector _listeners = new Vector();

    public TractionDevice(IDeviceComm devComm)
    {
        if (devComm == null)
            throw new RuntimeException("devComm can not be null.");

        _deviceComm = devComm;
    }

    public void runSelfTest()
        throws IOException
    {
        connect();
        try
        {
            selfTest();
        }
        finally
        {
            disconnect();
        }
    }

    /**
     * The returned bean comes from a read taken after the reset, so it holds what the unit
     * reports; listeners are told about that read as well.
     */
    public TractionDeviceBean runResetDefaults()
        throws IOException
    {
        connect();
        TractionDeviceBean values;
        try
        {
            resetDefaults();
            values = getValues();
        }
        finally
        {
            disconnect();
        }
        return values;
    }

    /**
     * The returned bean is a fresh read taken after the write, not the argument, so it shows what
     * the unit reports rather than what was sent.
     */
    public TractionDeviceBean runSendValues(TractionDeviceBean values)
        throws IOException
    {
        connect();
        TractionDeviceBean returnValues;
        try
        {
            sendValues(values);
            returnValues = getValues();
        }
        finally
        {
            disconnect();
        }
        return returnValues;
    }

    public TractionDeviceBean runGetValues()
        throws IOException
    {
        connect();
        TractionDeviceBean values;
        try
        {
            values = getValues();
        }
        finally
        {
            disconnect();
        }
        return values;
    }

    
    public void addTractionDeviceListener(TractionDeviceListener tdl)
    {
        _listeners.addElement(tdl);
    }


    /**
     * Pauses half a second after the link opens, before any command goes out; an interrupt ends
     * the pause early and is swallowed.
     */
    public void connect()
        throws IOException
    {
        _deviceComm.connect();
        try { Thread.sleep(500L); }
        catch (InterruptedException ie) { }
    }

    private void selfTest()
        throws IOException
    {
        // Each of the four commands in this class is sent as its text written twice.
        _deviceComm.sendValue("#T=1..#T=1..");
    }

    private void resetDefaults()
        throws IOException
    {
        _deviceComm.sendValue("#R=0..#R=0..");
    }

    private TractionDeviceBean getValues()
        throws IOException
    {        
        // If getResponse throws, the exception propagates before any parsing or listener call
        // happens.
        String result = _deviceComm.getResponse("#x=1..#x=1..");
        TractionDeviceBean values = loadValues(result);
        System.out.println("result was: '" + result + "'");
        // Listeners run on the caller's thread while the link is still open, before the run
        // method's disconnect.
        fireValuesChanged(values);
        return values;
    }

    private void sendValues(TractionDeviceBean values)
        throws IOException
    {
        if (_deviceComm == null)
            throw new RuntimeException("No DeviceComm exists. Call connect()");

        
        String outVal = createSetValueString(values);

        // The two copies are joined by one space; each pair inside them already ends with the two
        // spaces added by buildValue.
        _deviceComm.sendValue(outVal + " " + outVal);
        // This pause falls between the write and the read-back that runSendValues does next.
        try { Thread.sleep(500L); }
        catch (InterruptedException ie) { }
    }


    private String createSetValueString(TractionDeviceBean values)
    {
        // The capabilities come from the bean being written, so its own version, self-learning
        // flag and vehicle type decide which optional keys go out.
        DeviceCapabilities vehicleCaps = values.getCapabilities();
        StringBuffer sb = new StringBuffer();

        sb.append(buildValue("D", values.getUseUISettings()));
        sb.append(buildValue("M", values.getMode()));
        // TractionDevicePropertyRules.isLeftOutOfWrite tests these same conditions; if the keys
        // written here change, it must change too.
        if (!vehicleCaps.isThresholdReplacedByDegreesRetard())
        {
            sb.append(buildValue("S", values.getThreshold()));
        }
        sb.append(buildValue("b", values.getBuffer()));
        sb.append(buildValue("f", values.getFrequency()));
        sb.append(buildValue("C", values.getShaftCorrection()));
        sb.append(buildValue("c", values.getTriggers()));
        sb.append(buildValue("s", values.getStartRPM()));
        sb.append(buildValue("e", values.getStopRPM()));
        // The null low RPM key is always sent, while null mode and null high RPM go only for
        // DRAG-behaviour types.
        sb.append(buildValue("l", values.getNullLowRPM()));

        if (vehicleCaps.isNullEnabled())
        {
            sb.append(buildValue("n", values.getNullMode()));
            sb.append(buildValue("h", values.getNullHighRPM()));
        }

        if (vehicleCaps.isMagnetoEnabled())
        {
            sb.append(buildValue("d", values.getDegreesRetard()));
            sb.append(buildValue("m", values.getStartRetard()));
            sb.append(buildValue("L", values.getRevLimit()));
        }

        // Unrecognised pairs kept from an earlier read (see setProperty) go after the known keys,
        // followed by two spaces.
        String manualEntry = values.getManualEntry().trim();
        if (manualEntry.length() > 0)
        {
            sb.append(manualEntry);
            sb.append("  ");
        }
        return sb.toString();        
    }



    private void fireValuesChanged(TractionDeviceBean values)
    {
        for (Enumeration enm = _listeners.elements(); enm.hasMoreElements();)
        {
            TractionDeviceListener tdl = (TractionDeviceListener)enm.nextElement();
            tdl.valuesUpdated(values);
        }
    }

    /**
     * Parses a reply such as "#t=3 #S=12": the key runs from just after each '#' to the next '=',
     * the value from there to the next '#' or the end, and both are trimmed. That example gives
     * key "t" with value "3", then key "S" with value "12". Keys the reply lacks keep the new
     * bean's defaults.
     */
    private TractionDeviceBean loadValues(String result)
    {
        TractionDeviceBean tdb = new TractionDeviceBean();

        int startOfVal = -1;
        int resultLen = result.length();
        int endOfVal = -1;

        // Each search for the next '#' resumes at the previous value's end, which is either a '#'
        // index or the reply length, so every pass moves forward and the loop ends.
        for (startOfVal = result.indexOf('#');
             startOfVal >= 0 && startOfVal < resultLen;
             startOfVal = result.indexOf('#', endOfVal))
        {
            int endOfProp = startOfVal + 1;
            for (;endOfProp < resultLen && result.charAt(endOfProp) != '=';
                 ++endOfProp)
            {
                // search for end of prop part
            }

            String prop = result.substring(startOfVal + 1, endOfProp).trim();

            endOfVal = result.indexOf('#', endOfProp);
            if (endOfVal < 0)
                endOfVal = resultLen;

            // With no '=' after it, a key runs to the end of the reply and the value is empty.
            String value = result.substring(Math.min(endOfProp + 1, endOfVal), endOfVal).trim();

            // Blank keys, as from "#=5", are dropped.
            if (prop.length() >  0)
                setProperty(tdb, prop, value);
        }

        return tdb;
    }


    private void setProperty(TractionDeviceBean values, String prop,
	                         String value)
    {
        // Every non-digit is stripped before parsing, so "-12" becomes 12 and "4000.1" becomes
        // 40001. A value with no digits gives 0, and a digit run too long for an int has its stack
        // trace printed and also gives 0.
        int valueAsInt = 0;
        try 
        { 
            StringBuffer sb = new StringBuffer();
            for (int i = 0, loopEnd = value.length(); i < loopEnd; ++i)
            {
                char c = value.charAt(i);
                if (Character.isDigit(c))
                    sb.append(c);
            }
            
            if (sb.length() > 0)
                valueAsInt = Integer.parseInt(sb.toString()); 
        }
        catch (NumberFormatException nfe) { nfe.printStackTrace(); }

        // Keys are case-sensitive: "S" is threshold but "s" is start RPM, and "M" is mode but "m"
        // is start retard.
        if ("q".equals(prop))
        {
            values.setPicSerialNum(valueAsInt);
        }
        else if ("V".equals(prop))
        {
            // The version is the one key stored as its raw text rather than as the digits-only
            // number.
            values.setPicVersion(value);
        }
        else if ("t".equals(prop))
        {
            values.setVehicleType(valueAsInt);
        }
        else if ("Z".equals(prop))
        {
            values.setSelfLearning(valueAsInt);
        }
        else if ("w".equals(prop))
        {
            values.setSerialStatus(valueAsInt);
        }
        else if ("u".equals(prop))
        {
            values.setUserSetFlag(valueAsInt);
        }
        else if ("D".equals(prop))
        {
            values.setUseUISettings(valueAsInt);
        }
        else if ("M".equals(prop))
        {
            values.setMode(valueAsInt);
        }
        else if ("S".equals(prop))
        {
            values.setThreshold(valueAsInt);
        }
        else if ("d".equals(prop))
        {
            values.setDegreesRetard(valueAsInt);
        }
        else if ("b".equals(prop))
        {
            values.setBuffer(valueAsInt);
        }
        else if ("f".equals(prop))
        {
            values.setFrequency(valueAsInt);
        }
        else if ("C".equals(prop))
        {
            values.setShaftCorrection(valueAsInt);
        }
        else if ("c".equals(prop))
        {
            values.setTriggers(valueAsInt);
        }
        else if ("s".equals(prop))
        {
            values.setStartRPM(valueAsInt);
        }
        else if ("e".equals(prop))
        {
            values.setStopRPM(valueAsInt);
        }
        else if ("m".equals(prop))
        {
            values.setStartRetard(valueAsInt);
        }
        else if ("L".equals(prop))
        {
            values.setRevLimit(valueAsInt);
        }
        else if ("n".equals(prop))
        {
            values.setNullMode(valueAsInt);
        }
        else if ("l".equals(prop))
        {
            values.setNullLowRPM(valueAsInt);
        }
        else if ("h".equals(prop))
        {
            values.setNullHighRPM(valueAsInt);
        }
        else
        {
            // Keeps the unknown key with its trimmed text so createSetValueString can send it
            // back.
            values.addManualEntry(prop, value);
        }

    }

    private String buildValue(String prop, int value)
    {
        return buildValue(prop, Integer.toString(value));
    }

    /**
     * Formats one pair as '#key=value' plus two spaces, e.g. ("M", 2) gives "#M=2  ".
     */
    private String buildValue(String prop, String value)
    {
        StringBuffer sb = new StringBuffer();

        sb.append('#');
        sb.append(prop);
        sb.append('=');
        sb.append(value);
        sb.append("  ");

        return sb.toString();
    }

    public void disconnect()
        throws IOException
    {
        _deviceComm.disconnect();
    }
}
