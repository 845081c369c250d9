/*
 * Entry point that attaches a file handler to the global logger, builds the main frame, applies
 * the debug and reset command-line options, and then shows the frame on the event thread.
 */
package com.telsavio.swingui;

import com.telsavio.device.TractionDeviceSettings;

import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.SwingUtilities;

/**
 * Setup and launch the main ui.
 * 
 *
 */
public class TractionMain {

	/**
	 * Writes to TractionControl.log in the working directory; if the handler cannot be created,
	 * the error goes to stderr and startup continues without a log file.
	 */
	static void configureLogger(Logger log) {
		
		String fileName = "TractionControl.log";
		try {
			Handler h = new FileHandler(fileName);
			h.setFormatter(new SimpleFormatter());
			log.addHandler(h);
		} catch (Exception ex) {
			System.err.println("Unable to create " + fileName);
			ex.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		
		Logger log = Logger.getLogger("global");
		configureLogger(log);

		final TractionControlFrame frame = new TractionControlFrame();
		// Arguments are trimmed and compared ignoring case, and unknown ones are ignored; "reset"
		// clears stored settings only after the frame has been constructed.
		for (int i = 0; i < args.length; i++) {
			if ("debug".equalsIgnoreCase(args[i].trim())) {
				log.log(Level.INFO, "Debug mode enabled");
				frame.setDebugOutput(true);
			} else if ("reset".equalsIgnoreCase(args[i].trim())) {
				log.log(Level.INFO, "Resetting stored device bluetooth id");
				TractionDeviceSettings tds = new TractionDeviceSettings();
				tds.clearSettings();
			}
		}
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.setVisible(true);
			}
		});
	}

}
