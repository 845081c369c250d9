/*
 * Builds one named Swing Action per command of the traction control window and keeps them in a
 * map, so that menus, toolbars and buttons can share them through getAction. The device commands
 * (get, self test, send and reset defaults) first disable their own action. Each then runs the
 * device call on a new thread and passes the returned values and a status or error message back to
 * the frame. A finally block then re-enables the action. The other actions reset the connection,
 * show the about box, open the home page or help, or exit.
 */
package com.telsavio.swingui;

import com.telsavio.device.TractionDeviceBean;
import com.telsavio.device.utils.DeviceFactory;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Contains a central repository of actions used throughout the entire
 * application.  Broken out this way so that they can be easily referenced by
 * menu items, toolbars, popup menu's, buttons, etc, and while also running
 * their own simple action listeners.
 * 
 *
 */
class DeviceActions {
	
	/**
	 * Frame that receives every result, status and error message; it also supplies the manual
	 * entry text and the field values used by send.
	 */
	private TractionControlFrame _ui;
	/**
	 * Keyed by the constants below and filled by buildActions from the constructor, so all nine
	 * entries exist before getAction can be called.
	 */
	private Map<String, Action> _actions = new HashMap<>();
	
	/**
	 * Lookup keys for getAction; callers must use these exact strings or getAction throws.
	 */
	static final String CONNECTION="connection";
	static final String GET = "get";
	static final String EXIT = "exit";
	static final String SEND = "send";
	static final String TEST = "test";
	static final String ABOUT = "about";
	static final String HELP ="help";
	static final String HOME_PAGE = "home_page";
	static final String RESET_DEFAULTS = "reset_defaults";
		
	/**
	 * Shared with DeviceConnectionDialog; it supplies labels, icon resource paths, messages and
	 * URLs, and a missing key makes getString throw MissingResourceException.
	 */
	private static ResourceBundle _rb = 
			ResourceBundle.getBundle("com.telsavio.swingui.resources.SwingUI");

	/**
	 * Same "global" logger that TractionMain attaches the log file handler to, so failures logged
	 * here reach that file.
	 */
	private static Logger _LOG = Logger.getLogger("global");
		
	DeviceActions(TractionControlFrame ui) {
		_ui = ui;
		buildActions();
	} 
	/**
	 * Provides a method to disable the specified action - used to avoid
	 * user feedback on the device
	 * 
	 */
	private void cmdStarted(final Action a) {
		// Queued on the event thread; because invokeLater runs tasks in the order posted, the
		// enable that cmdFinished queues from the worker thread cannot run before this disable.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				a.setEnabled(false);
			}
		});
	}
	
	/**
	 * Provides a method to enable the specified action - used to avoid
	 * user feedback on the device
	 * 
	 */
	private void cmdFinished(final Action a) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				a.setEnabled(true);
			}
		});
	}
	
	
	private Icon getIcon(String key) {
		// The bundle value is a classpath resource path, resolved relative to
		// TractionControlFrame's class.
		URL url = TractionControlFrame.class.getResource(_rb.getString(key));
		return new ImageIcon(url);
	}
	
	private void buildActions() {
		
		Action a;		
		// Each action takes its label and optional icon from the bundle, and its mnemonic from the
		// same label key through TractionControlFrame.getMnemonic.
		a = new AbstractAction(_rb.getString("menu_connection"), getIcon("connectionIconURL")) {
			public void actionPerformed(ActionEvent e) {
				_ui.resetConnection();
			}
		};
		a.putValue(Action.MNEMONIC_KEY, TractionControlFrame.getMnemonic("menu_connection"));
		_actions.put(CONNECTION, a);
		
		a = new AbstractAction(_rb.getString("button_get"), getIcon("getIconURL")) {
			public void actionPerformed(ActionEvent e) {
				getValues();
			}
		};
		a.putValue(Action.MNEMONIC_KEY, TractionControlFrame.getMnemonic("button_get"));
		_actions.put(GET, a);

		a = new AbstractAction(_rb.getString("button_test"), getIcon("testIconURL")) {
			public void actionPerformed(ActionEvent e) {
				selfTest();
			}
		};
		a.putValue(Action.MNEMONIC_KEY, TractionControlFrame.getMnemonic("button_test"));
		_actions.put(TEST, a);

		a = new AbstractAction(_rb.getString("button_defaults")) {
			public void actionPerformed(ActionEvent e) {
				resetDefaults();
			}
		};
		a.putValue(Action.MNEMONIC_KEY, TractionControlFrame.getMnemonic("button_defaults"));
		_actions.put(RESET_DEFAULTS, a);
		
		a = new AbstractAction(_rb.getString("button_exit")) {
			public void actionPerformed(ActionEvent e) {
				_ui.setVisible(false);
				// Hides the window before ending the JVM with status 0.
				System.exit(0);
			}
		};
		a.putValue(Action.MNEMONIC_KEY, TractionControlFrame.getMnemonic("button_exit"));
		_actions.put(EXIT, a);
		
		a = new AbstractAction(_rb.getString("button_send"), getIcon("sendIconURL")) {
			public void actionPerformed(ActionEvent e) {
				sendValues();
			}
		};
		a.putValue(Action.MNEMONIC_KEY, TractionControlFrame.getMnemonic("button_send"));
		_actions.put(SEND, a);
		
		a = new AbstractAction(_rb.getString("menu_helpOverview"), getIcon("helpIconURL")) {
			public void actionPerformed(ActionEvent e) {
				launchHelp();
			}
		};
		a.putValue(Action.MNEMONIC_KEY, TractionControlFrame.getMnemonic("menu_helpOverview"));
		_actions.put(HELP, a);

		a = new AbstractAction(_rb.getString("menu_homePage")) {
			public void actionPerformed(ActionEvent e) {
				launchHomePage();
			}
		};
		a.putValue(Action.MNEMONIC_KEY, TractionControlFrame.getMnemonic("menu_homePage"));
		_actions.put(HOME_PAGE, a);
		
		a = new AbstractAction(_rb.getString("menu_about")) {
			public void actionPerformed(ActionEvent e) {
				about();
			}
		};
		a.putValue(Action.MNEMONIC_KEY, TractionControlFrame.getMnemonic("menu_about"));
		_actions.put(ABOUT, a);
		
	}
	
	/**
	 * Throws RuntimeException for an unknown key instead of returning null, so a mistyped key
	 * fails at the call rather than later.
	 */
	Action getAction(String key) {
		Action a = _actions.get(key);
		if (a == null) {
			throw new RuntimeException("don't have an action for " + key);
		}
		return a;
	}
	
	void about() {
		URL url = TractionControlFrame.class.getResource(_rb.getString("iconURL"));
		ImageIcon icon = new ImageIcon(url);
		String msg = _rb.getString("msg_about");
		JOptionPane.showMessageDialog(_ui, msg, _rb.getString("about_title"),
				JOptionPane.INFORMATION_MESSAGE, icon);
	}
	
	void launchHomePage() {
		String home_page = _rb.getString("davis_tech_URL");
		Desktop d = Desktop.getDesktop();
		try {
			d.browse(new URI(home_page));
		} catch (Exception ex) {
			_LOG.log(Level.SEVERE, "unable to launch " + home_page, ex);
		}
	}

	void launchHelp() {
		String default_help_url = _rb.getString("help_url");
		String device_help_url = null;
		String device_help_path = _ui.getConnectedDeviceHelpPath();
		// A non-empty device help path selects a local page; null or empty falls back to the
		// bundle's help URL. Example: path "x" with user.dir "/opt/app" and separator "/" gives
		// "/opt/app/help/x/index.html".
		if (device_help_path != null && device_help_path.length() != 0) {
			String user_dir = System.getProperty("user.dir");
			device_help_url = user_dir + File.separator + "help"
					          + File.separator + device_help_path + File.separator 
					          + 
					          "index.html";
		} else {
			device_help_url = default_help_url;
		}
		
		Desktop d = Desktop.getDesktop();
		try {
			// The three-argument URI constructor quotes characters that are illegal in a URI, such
			// as spaces in user.dir, instead of throwing. The bundle URL is browsed as given.
			d.browse(default_help_url.equals(device_help_url) ? new URI(default_help_url)
					: new URI("file", device_help_url, ""));
		} catch (Exception ex) {
			_LOG.log(Level.SEVERE, "unable to launch " + device_help_url, ex);
			// After logging, retries with the bundle URL; a second failure is ignored so that help
			// never throws to the caller.
			try { d.browse(new URI(default_help_url)); } catch (Exception ignored) { }
		}
	}
	
	
	/**
	 * Disables Get, then reads all values from the current device on a background thread so the
	 * event thread is not blocked, and refreshes the frame with them; the finally block re-enables
	 * the action after success or failure.
	 */
	void getValues() {
		cmdStarted(_actions.get(GET));
		new Thread() {	
			public void run() {
				try {
					TractionDeviceBean newValues = DeviceFactory.instance().getTractionDevice().runGetValues();
					_ui.valuesUpdated(newValues);
					_ui.outputStatusMessage(_rb.getString("msg_GetValuesSuccess"));
				} catch (Exception ex) {
					// The exception message is appended on its own line after the localized error
					// text.
					_ui.outputErrorMessage(_rb.getString(
							"msg_GetValuesError") + "\n" + ex.getMessage());
					_LOG.log(Level.SEVERE, "DeviceComm getValues() failed", ex);
				} finally {
					cmdFinished(_actions.get(GET));
				}
			}
		}.start();
	}
	
	/**
	 * Same pattern as getValues, but the device call returns nothing, so only a status or error
	 * message is shown.
	 */
	private void selfTest() {
		cmdStarted(_actions.get(TEST));
		new Thread() {	
			public void run() {
				try {
					DeviceFactory.instance().getTractionDevice().runSelfTest();
					_ui.outputStatusMessage(_rb.getString("msg_SelfTestSuccess"));
				} catch (Exception ex) {
					_ui.outputErrorMessage(_rb.getString(
							"msg_SelfTestError") + "\n" + ex.getMessage());
					_LOG.log(Level.SEVERE, "DeviceComm selfTest() failed", ex);
				} finally {
					cmdFinished(_actions.get(TEST));
				}
			}
		}.start();
	}
	
	private void sendValues() {
		String s = _ui._tfManualEntry.getText();
		// Any manual entry containing RESET in any letter case, for example "reset now",
		// reconnects instead of sending; Send stays enabled on this path because cmdStarted is not
		// reached.
		if (s != null && s.toUpperCase().contains("RESET")) {
			_ui.resetConnection();
			return;
		}
		cmdStarted(_actions.get(SEND));
		new Thread() {	
			public void run() {
				try {
					// The field values are read into a bean on the worker thread and sent, and the
					// device's reply replaces what the frame shows.
					TractionDeviceBean newValues = DeviceFactory.instance().getTractionDevice()
							.runSendValues(_ui.loadBeanFromFields());
					_ui.valuesUpdated(newValues);
					_ui.outputStatusMessage(_rb.getString("msg_SendValuesSuccess"));
				} catch (Exception ex) {
					_ui.outputErrorMessage(_rb.getString(
							"msg_SendValuesError") + "\n" + ex.getMessage());
					_LOG.log(Level.SEVERE, "DeviceComm failed", ex);
				} finally {
					cmdFinished(_actions.get(SEND));
				}
			}
		}.start();
	}

	/**
	 * Same pattern as getValues, using the device's reset-defaults command; the returned defaults
	 * are shown in the frame.
	 */
	private void resetDefaults() {
		cmdStarted(_actions.get(RESET_DEFAULTS));
		new Thread() {	
			public void run() {
				try {
					TractionDeviceBean newValues = DeviceFactory.instance().getTractionDevice().runResetDefaults();
					_ui.valuesUpdated(newValues);
					_ui.outputStatusMessage(_rb.getString("msg_ResetDefaultsSuccess"));
				} catch (Exception ex) {
					_ui.outputErrorMessage(_rb.getString("msg_ResetDefaultsError") 
							+ "\n" + ex.getMessage());
					_LOG.log(Level.SEVERE, "DeviceComm resetDefaults() failed", ex);
				} finally {
					cmdFinished(_actions.get(RESET_DEFAULTS));
				}
			}
		}.start();
	}
	
	

}
