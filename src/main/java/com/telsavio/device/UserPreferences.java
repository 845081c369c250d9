/*
 * Keeps user preferences, holding a predicted RPM, in a Properties file named .trac_control in the
 * user's home directory. A lazily created single instance loads the file once on first access.
 * Setters change only the in-memory copy until store writes the whole set back. Load and store
 * failures are logged, never thrown.
 */
package com.telsavio.device;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Store user preferences in a properties file in the user's home directory.
 */
public class UserPreferences
{
	private Properties _props = null;
	private static Logger _LOG = Logger.getLogger("global");
	private static UserPreferences _userPrefs;

    private static final String PREDICTED_RPM = "predictedRPM";

    private UserPreferences()
    {
    }
    
    /**
     * The file is read only on the first call; every later call returns the same object.
     */
    public static UserPreferences instance()
    {
    	if (null == _userPrefs)
    	{
    		_userPrefs = new UserPreferences();
    		_userPrefs.loadProperties();
    	}
    	return _userPrefs;
    }
    
    
    public void setPredictedRPM(int rpm)
	{
		_props.put(PREDICTED_RPM, Integer.toString(rpm));
	}

	/**
	 * A missing key gives 0; a stored value that isn't a valid int is logged and also gives 0.
	 */
	public int getPredictedRPM()
	{
		int rpm = 0;		
	    Object rpmObj = _props.get(PREDICTED_RPM); 
		
		if (rpmObj != null)
		{
			try
			{
				rpm = Integer.parseInt(rpmObj.toString());
			}
			catch (NumberFormatException nfe)
			{
				_LOG.log(Level.SEVERE, "Unable to load predicted rpm " + rpmObj, nfe);
			}
		}
			
		return rpm;
	}
	
	private void loadProperties()
	{
		Properties props = new Properties();
		String propFileName = getPropsFileName();
		
		try
		{
			File propFile = new File(propFileName);
			// A missing file is not an error: the preferences simply start empty.
			if (propFile.exists())
			{
				try (FileReader fileReader = new FileReader(propFile))
				{
					props.load(fileReader);
				}
			}
		}
		catch (IOException ioe)
		{
			_LOG.log(Level.SEVERE, "Unable to load properties to " + propFileName, ioe);
		}
		
		// Assigned even after a read failure, so _props is never null once instance() returns,
		// though it may hold only what was read before the error.
		_props = props;
	}

	public void store()
	{
		String propFileName = getPropsFileName();
				
			
        try        
        {
			File propertiesFile = new File(propFileName);
			// FileWriter truncates the file, so store replaces its whole content with the current
			// properties.
			try (FileWriter fileWriter = new FileWriter(propertiesFile))
			{
				_props.store(fileWriter, "Traction Control Panel");
			}
			
		}
		catch (IOException ioe) 
		{
			_LOG.log(Level.SEVERE, "Unable to store properties to " + propFileName, ioe);
		}						
	}

	private String getPropsFileName()
	{
		// Falls back to the working directory when user.home is unset, giving "./.trac_control".
		String homeDir = System.getProperty("user.home", ".");
		return homeDir + "/.trac_control";
	}



	
}
