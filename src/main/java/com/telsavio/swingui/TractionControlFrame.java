/*
 * Builds a tabbed Swing editor for a traction device's settings and moves values between its
 * controls and a device bean. When the window opens, initialConnection loads the stored
 * connection, prompts through a dialog if needed, and asks DeviceActions to fetch values. The
 * device listener callback valuesUpdated hands the bean to the event thread. There
 * loadFieldsFromBean fills every control and then rebuilds the tabs to match the bean's
 * capabilities. loadBeanFromFields is the reverse path: it writes control values into that same
 * bean before a send. Controls are created once and re-added to freshly built panels on each
 * rebuild, so each one lives in whichever panel was laid out last.
 */
package com.telsavio.swingui;

import com.telsavio.device.BasicBehavior;
import com.telsavio.device.DeviceCapabilities;
import com.telsavio.device.TractionDeviceBean;
import com.telsavio.device.TractionDeviceListener;
import com.telsavio.device.TractionDeviceSettings;
import com.telsavio.device.UserPreferences;
import com.telsavio.device.connection.DeviceConnection;
import com.telsavio.device.utils.DeviceFactory;
import com.telsavio.swingui.controls.UCorrectionZone;
import com.telsavio.swingui.controls.URPM;
import com.telsavio.swingui.controls.USlider;
import com.telsavio.swingui.utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXImagePanel;
import org.jdesktop.swingx.JXTextField;

/** Traction Controller main frame*/
public class TractionControlFrame extends JFrame implements TractionDeviceListener  {

	/**
	 * Holds the last device connection: initialConnection loads it, and showConnectionInfoPrompt
	 * stores it again only after a connection has been validated.
	 */
	private TractionDeviceSettings _settings;


	/**
	 * When unselected, the mode, threshold and degrees-retard sliders are all disabled; see
	 * enableUISettingsControls.
	 */
	private JCheckBox _useUI;

	private JToggleButton _jbAdvancedToggle;

	/**
	 * Range 1 to 9; enabled only while the use-UI box is selected and the threshold is 0.
	 */
	private USlider _uMode;

	/**
	 * Range 0 to 9; any value above 0 disables the mode slider and shows the non-self-learning
	 * text.
	 */
	private USlider _uThreshold;

	private JLabel _jlBuffer;

	private JLabel _jlFrequency;

	private JLabel _jlShaftCorrection;

	private USlider _jBuffer;

	private USlider _jFrequency;

	private USlider _jShaftCorrection;

	private JLabel _jlMaxPredictedRPM;

	private JLabel _jlNullLowRPMPercentage;

	private JLabel _jlNullHighRPMPercentage;

	private JLabel _jlNonSelfLearning;

	/**
	 * Range 1 to 30, labelled at 1 and then every 5.
	 */
	private USlider _jTriggers;

	private URPM _uStartRPM;

	private JLabel _jlStopRPM;

	/**
	 * In the auto-start layout of the More tab this field sits under the null-high percentage
	 * label, and the correction zone writes its no-zone percentage into it.
	 */
	private URPM _uStopRPM;

	/**
	 * Its selected index is sent as the null mode, so option order matters; options are reloaded
	 * from capabilities on each value load.
	 */
	private JComboBox _jNullMode;

	private URPM _uNullLowRPM;

	private URPM _uNullHighRPM;

	private USlider _uDegreesRetard;

	private USlider _uStartRetard;

	private URPM _uRevLimiter;

	private JTextField _tfConnectionInfo;

	private JTextField _tfPicSerialNumber;

	private JTextField _tfPicVersion;

	private JTextField _tfVehicleType;

	private JTextField _tfSelfLearning;

	/**
	 * Free text copied to and from the bean's manual-entry value.
	 */
	JXTextField _tfManualEntry;

	private JTabbedPane _tabs;

	/**
	 * The tab components below are replaced by newly laid-out panels each time device values
	 * arrive.
	 */
	private JComponent _mainTab;

	private JComponent _magnetoTab;

	private JComponent _moreTab;

	private JComponent _nullTab;

	private JComponent _adminTab;

	/**
	 * Starts true; enableTabs appends the admin tab only while this is set.
	 */
	private boolean _isAdminMode = true;

	private boolean _debugOutput = false;
	
	/**
	 * Set by layoutMorePanel. It is true when the null percentages, predicted max and correction
	 * zone sit on the More tab. toggleAdvancedControls_more and layoutNullPanel read it, so the
	 * More tab must be laid out before the Null tab.
	 */
	private boolean nullStartOnMore = false;

	/**
	 * Supplies the shared actions used by the menu, the buttons and the reset button, so it must
	 * exist before buildMenu and the panel builders run.
	 */
	private DeviceActions _actions;

	/**
	 * Every label, tooltip, mnemonic, icon path and message comes from this bundle. getString
	 * throws MissingResourceException for an absent key; only tooltips in buildLabelFor catch it.
	 */
	private static ResourceBundle _rb = ResourceBundle
			.getBundle("com.telsavio.swingui.resources.SwingUI");

	private static Logger _LOG = Logger.getLogger("global");

	/**
	 * Null until the first loadFieldsFromBean. After that it is the bean that loadBeanFromFields
	 * writes into and whose capabilities give the help path.
	 */
	private TractionDeviceBean _deviceBean;

	/**
	 * Recreated on every layoutMorePanel call, so it always refers to the button on the current
	 * More tab.
	 */
	private JButton _reset;

	/**
	 * Computes zones from the predicted max, null-low and stop values, and publishes zone
	 * percentages back through property changes handled by RPMUpdater.
	 */
	private UCorrectionZone _correctionZone;

	/**
	 * Built with bounds 0 and 20000; its value is saved in UserPreferences rather than in the
	 * device bean.
	 */
	private URPM _predictedMax;

	private JToggleButton _jbAdvancedToggle_more;

	private JLabel _jlCorrectionZone;

	/**
	 * These colours are shared with the field backgrounds set in layoutMorePanel, so the null-low
	 * field matches the small zone and the stop field matches the no-zone band.
	 */
	private static final Color SMALL_ZONE_COLOR = Color.ORANGE;
	private static final Color NO_ZONE_COLOR = Color.RED;

	/** create a new frame */
	public TractionControlFrame() {
		super();
		_settings = new TractionDeviceSettings();
		// Created before buildMenu and buildTabs, because both fetch actions from it.
		_actions = new DeviceActions(this);
		init();
		buildMenu();

		Container content = getContentPane();

		content.setLayout(new BorderLayout());
		// Must run before _tabs is added below, since _tabs is created here; the returned value is
		// not needed because the field is set.
		buildTabs();
		JPanel topContainer = new JPanel(new BorderLayout());
		topContainer.add(buildDavisTechImage(), BorderLayout.NORTH);
		topContainer.add(_tabs, BorderLayout.CENTER);
		content.add(topContainer, BorderLayout.CENTER);

		content.add(buildButtonPanel(), BorderLayout.SOUTH);

		setSize(470, 630);
		setMinimumSize(new Dimension(300, 450));
		// Installs a resize listener that clamps the frame to the minimum set on the previous
		// line.
		limitSize();

	}

	/**
	 * The logo panel doubles as a link: a click asks the actions to launch the home page, and
	 * hovering shows a hand cursor.
	 */
	private JComponent buildDavisTechImage() {
		
		URL imageURL = TractionControlFrame.class
		.getResource(_rb.getString("logoURL"));
		
		final JXImagePanel imagePanel = new JXImagePanel(imageURL);
		// Scales the logo to the panel while keeping its proportions, so the header can shrink
		// with the frame.
		imagePanel.setStyle(JXImagePanel.Style.SCALED_KEEP_ASPECT_RATIO);
		imagePanel.addMouseListener(new MouseAdapter() {			
			public void mouseClicked(MouseEvent e) {
				_actions.launchHomePage();
				super.mouseClicked(e);
			}
			
			public void mouseEntered(MouseEvent e) {
				imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				super.mouseEntered(e);
			}
			 
			public void mouseExited(MouseEvent e) {
				imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				super.mouseExited(e);
			}
		
			
		});

		
		imagePanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		return imagePanel;
	}

	/**
	 * Builds every panel once so all controls exist, but adds only the main tab; the rest are
	 * added by enableTabs once a device reports its capabilities.
	 */
	private JComponent buildTabs() {
		_tabs = new JTabbedPane(JTabbedPane.TOP);

		_mainTab = buildMainPanel();
		_magnetoTab = buildMagnetoPanel();
		_moreTab = buildMorePanel();
		_nullTab = buildNullPanel();
		_adminTab = buildAdminPanel();

		// setting initial tab
		_tabs.addTab(_rb.getString("tab_main"), _mainTab);
		_tabs.setMnemonicAt(0, getMnemonic("label_main"));
		_tabs.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
		return _tabs;
	}

	/**
	 * Clears and rebuilds all tabs from the device capabilities, then tries to reselect the tab
	 * that was showing before. tabIndex counts only the tabs actually added, so each mnemonic
	 * lands on the right position.
	 */
	private void enableTabs(TractionDeviceBean bean) {

		Component previousSelection = _tabs.getSelectedComponent();
		DeviceCapabilities cap = bean.getCapabilities();
		_tabs.removeAll();
		int tabIndex = 0;

		// A component can have only one parent, so the degrees-retard slider goes either to the
		// main tab or to the magneto tab. For example, if the threshold is replaced, showThreshold
		// is false: the main tab shows degrees retard and the magneto tab shows only start retard
		// and rev limiter.
		boolean showThreshold = !cap.isThresholdReplacedByDegreesRetard();

		_mainTab = layoutMainPanel(showThreshold);
		_magnetoTab = layoutMagnetoPanel(showThreshold);

		_tabs.addTab(_rb.getString("tab_main"), _mainTab);
		_tabs.setMnemonicAt(tabIndex++, getMnemonic("label_main"));
		if (cap.isMagnetoEnabled()) {
			_tabs.addTab(_rb.getString("tab_magneto"), _magnetoTab);
			_tabs.setMnemonicAt(tabIndex++, getMnemonic("label_magneto"));
		}
		// A device without an ending RPM gets the auto-start layout, where the stop row is
		// replaced by the null percentage rows, the predicted max and the correction zone.
		boolean isAutoStart = !cap.isEndingRPMAvailable();
		_moreTab = layoutMorePanel(isAutoStart);
		
		
		
		_tabs.addTab(_rb.getString("tab_more"), _moreTab);
		_tabs.setMnemonicAt(tabIndex++, getMnemonic("label_more"));

		if (cap.isNullEnabled()) {
			// Laid out after the More tab because layoutNullPanel reads nullStartOnMore, which
			// layoutMorePanel has just set.
			_nullTab = layoutNullPanel();
			_tabs.addTab(_rb.getString("tab_null"), _nullTab);
			_tabs.setMnemonicAt(tabIndex++, getMnemonic("label_null"));
		}
		if (_isAdminMode) {
			_tabs.addTab(_rb.getString("tab_admin"), _adminTab);
			_tabs.setMnemonicAt(tabIndex++, getMnemonic("label_admin"));
		}
		// Every wrapper panel carries a fixed name such as moreTab, so the new panel with the same
		// name is reselected. If that tab is not rebuilt, the default selection stays.
		if (previousSelection != null) {
			Component[] components = _tabs.getComponents();
			for (Component component : components) {
				if (previousSelection.getName().equals(component.getName())) {
					_tabs.setSelectedComponent(component);
					break;
				}

			}
		}
	}

	/**
	 * Right-aligned test, get and send buttons bound to the shared actions, each with an icon
	 * whose path comes from the bundle.
	 */
	private JPanel buildButtonPanel() {
		JButton sendButton = new JButton(_actions.getAction(DeviceActions.SEND));
		URL iconURL = TractionControlFrame.class.getResource(_rb.getString("sendIconURL"));
		sendButton.setIcon(new ImageIcon(iconURL));
		
		
		JButton testButton = new JButton(_actions.getAction(DeviceActions.TEST));
		iconURL = TractionControlFrame.class.getResource(_rb.getString("testIconURL"));
		testButton.setIcon(new ImageIcon(iconURL));
		
		JButton getButton = new JButton(_actions.getAction(DeviceActions.GET));
		iconURL = TractionControlFrame.class.getResource(_rb.getString("getIconURL"));
		getButton.setIcon(new ImageIcon(iconURL));
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(testButton);
		buttonPanel.add(getButton);
		buttonPanel.add(sendButton);
		return buttonPanel;
	}

	/**
	 * Shows or hides the buffer and frequency rows, and flips the button text and tooltip to the
	 * opposite choice.
	 */
	private void toggleAdvancedControls_main(boolean isVisible) {

		_jlBuffer.setVisible(isVisible);
		_jlFrequency.setVisible(isVisible);

		_jBuffer.setVisible(isVisible);
		_jFrequency.setVisible(isVisible);

		String buttonText = !isVisible ? _rb.getString("showAdvanced")
				: _rb.getString("hideAdvanced");
		String tooltip = !isVisible ? _rb.getString("tip_advancedControlsShow")
				: _rb.getString("tip_advancedControlsHide");

		_jbAdvancedToggle.setText(buttonText);
		_jbAdvancedToggle.setToolTipText(tooltip);
	}

	/**
	 * The null percentage rows are toggled only when they are part of the More tab; otherwise
	 * those controls belong to other layouts.
	 */
	private void toggleAdvancedControls_more(boolean isVisible) {

		if(nullStartOnMore){
			_jlNullLowRPMPercentage.setVisible(isVisible);
			_uNullLowRPM.setVisible(isVisible);
			_jlNullHighRPMPercentage.setVisible(isVisible);
			_uStopRPM.setVisible(isVisible);
		}
		

		_jShaftCorrection.setVisible(isVisible);
		_jlShaftCorrection.setVisible(isVisible);
		_reset.setVisible(isVisible);
		
		_jlCorrectionZone.setVisible(isVisible);
		_jlMaxPredictedRPM.setVisible(isVisible);
		_correctionZone.setVisible(isVisible);
		_predictedMax.setVisible(isVisible);
		
		

		String buttonText = !isVisible ? _rb.getString("showAdvanced")
				: _rb.getString("hideAdvanced");
		String tooltip = !isVisible ? _rb.getString("tip_advancedControlsShow")
				: _rb.getString("tip_advancedControlsHide");

		_jbAdvancedToggle_more.setText(buttonText);
		_jbAdvancedToggle_more.setToolTipText(tooltip);

		// _moreTab is still null during the first build, because buildMorePanel runs before its
		// result is assigned, so the revalidate is skipped then.
		if (_moreTab != null) {
			_jbAdvancedToggle_more.revalidate();
		}
	}

	private JPanel buildMainPanel() {
		_useUI = new JCheckBox();
		_useUI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {				
				boolean selected = _useUI.isSelected();
				enableUISettingsControls(selected);
			}
		});

		_jbAdvancedToggle = new JToggleButton();
		_jbAdvancedToggle.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				toggleAdvancedControls_main(_jbAdvancedToggle.isSelected());
			}
		});

		_uMode = new USlider(1, 9, 1);
		// A click shows the warning only while the slider is disabled, telling the user to set the
		// threshold to 0 first.
		_uMode.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (!_uMode.isEnabled()) {
					JOptionPane.showMessageDialog(
							TractionControlFrame.this,
							_rb.getString("msg_setThresholdTo0"),
							_rb.getString("warning_title"),
							JOptionPane.WARNING_MESSAGE);
				}
			}
		});
		_uThreshold = new USlider(0, 9, 1);

		// Each threshold change re-evaluates whether mode is allowed and updates the
		// non-self-learning text.
		_uThreshold.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent ce) {
				int value = _uThreshold.getValue();
				enableMode(value);
				setThresholdLabel(value);
			}
		});

		_jBuffer = new USlider(0, 3, 1);
		_jFrequency = new USlider(1, 5, 1);

		_jlBuffer = buildLabelFor("buffer", _jBuffer);
		_jlFrequency = buildLabelFor("frequency", _jFrequency);

		_jlNonSelfLearning = new JLabel();
		_jlNonSelfLearning.setForeground(Color.RED);
		// The advanced main rows start hidden.
		toggleAdvancedControls_main(false);

		// Null adds neither the threshold row nor the degrees-retard row, because
		// buildMagnetoPanel has not yet created the degrees-retard slider at this point.
		return layoutMainPanel(null);
	}

	private JPanel layoutMainPanel(Boolean showThreshold) {
		Box row = new Box(BoxLayout.X_AXIS);
		row.add(_useUI);

		JPanel panel = new JPanel();
		panel.setLayout(new SpringLayout());
		// Counts the use-UI, mode, buffer and frequency rows. makeCompactGrid needs rows times 2
		// to equal the number of added components; with a threshold row the count reaches 6 rows
		// and 12 components.
		int rows = 4;

		panel.add(buildLabelFor("useUI", _useUI));
		panel.add(row);

		panel.add(buildLabelFor("mode", _uMode));
		panel.add(_uMode);
		// inserting threshold or degreesRetard component based on
		// value of showThreshold param
		if (showThreshold != null) {
			if (showThreshold) {
				panel.add(buildLabelFor("threshold", _uThreshold));
				panel.add(_uThreshold);
			} else {
				// With the threshold slider absent, mode is evaluated as if the threshold were 0,
				// so it follows the use-UI box alone.
				enableMode(0);
				panel.add(buildLabelFor("degreesRetard", _uDegreesRetard));
				panel.add(_uDegreesRetard);
			}
			rows++;
		}

		row = new Box(BoxLayout.X_AXIS);
		row.add(_jlNonSelfLearning);
		row.add(Box.createHorizontalGlue());
		row.add(_jbAdvancedToggle);

		rows++;

		// The empty label fills the label column so the toggle row stays in the right-hand column.
		panel.add(new JLabel());
		panel.add(row);

		panel.add(_jlBuffer);
		panel.add(_jBuffer);

		panel.add(_jlFrequency);
		panel.add(_jFrequency);

		SpringUtilities.makeCompactGrid(panel, rows, 2, 12, 12, 12, 12);
		panel.setBorder(BorderFactory.createEmptyBorder(12, 6, 6, 6));
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(panel, BorderLayout.NORTH);
		wrapper.setName("mainTab");
		return wrapper;

	}

	private void setThresholdLabel(int thresholdSetting) {
		// Guards the case where the label has not been created yet.
		if (_jlNonSelfLearning != null) {
			if (thresholdSetting > 0) {
				String text = _rb.getString("non_self_learning");
				_jlNonSelfLearning.setText(text);
			} else {
				_jlNonSelfLearning.setText("");
			}
			_jlNonSelfLearning.revalidate();
		}

	}

	/**
	 * Two rows for start retard and rev limiter, plus one when degrees retard is placed here.
	 */
	private JPanel layoutMagnetoPanel(boolean showDegreesRetard) {
		JPanel panel = new JPanel();

		panel.setLayout(new SpringLayout());
		int rows = 2;
		if (showDegreesRetard) {
			panel.add(buildLabelFor("degreesRetard", _uDegreesRetard));
			panel.add(_uDegreesRetard);
			rows++;
		}
		panel.add(buildLabelFor("startRetard", _uStartRetard));
		panel.add(_uStartRetard);

		panel.add(buildLabelFor("revLimiter", _uRevLimiter));
		panel.add(_uRevLimiter);

		SpringUtilities.makeCompactGrid(panel, rows, 2, 12, 12, 12, 12);
		panel.setBorder(BorderFactory.createEmptyBorder(12, 6, 6, 6));
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(panel, BorderLayout.NORTH);
		wrapper.setName("magnetoTab");
		return wrapper;
	}

	private JPanel buildMorePanel() {

		_jTriggers = new USlider(1, 30, 1);

		_jbAdvancedToggle_more = new JToggleButton();
		_jbAdvancedToggle_more.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				toggleAdvancedControls_more(_jbAdvancedToggle_more.isSelected());
			}
		});

		// A custom label table, because standard labels would not start at 1 and then step by 5.
		Hashtable labelTable = new Hashtable();
		labelTable.put(1, new JLabel("1"));
		labelTable.put(5, new JLabel("5"));
		labelTable.put(10, new JLabel("10"));
		labelTable.put(15, new JLabel("15"));
		labelTable.put(20, new JLabel("20"));
		labelTable.put(25, new JLabel("25"));
		labelTable.put(30, new JLabel("30"));
		_jTriggers.setLabelTable(labelTable);

		_uStartRPM = new URPM(0, 99);
		_uStopRPM = new URPM(0, 99);
		
		_jlStopRPM = buildLabelFor("stopRPM",_uStopRPM);

		_uNullLowRPM = new URPM(0, 99);
		_uNullHighRPM = new URPM(0, 99);

		_jlNullLowRPMPercentage = buildLabelFor("nullLowRPM_percentage",
				_uNullLowRPM);

		_jlNullHighRPMPercentage = buildLabelFor("nullHighRPM_percentage",
				_uNullHighRPM);

		_jShaftCorrection = new USlider(0, 15, 1);
		_jlShaftCorrection = buildLabelFor("shaftCorrection",
				_jShaftCorrection);

		_predictedMax = new URPM(0, 20000);
		_predictedMax.setSuffixLabel("");
		_correctionZone = new UCorrectionZone();
		_correctionZone.setSmallZoneColor(SMALL_ZONE_COLOR);
		_correctionZone.setNoZoneColor(NO_ZONE_COLOR);

		_jlMaxPredictedRPM = buildLabelFor("predicted_max", _predictedMax);
		_jlCorrectionZone = buildLabelFor("correction_zone", _correctionZone);

		// A single updater recomputes the correction zone whenever the predicted max, stop or
		// null-low value changes. It also copies zone percentages from the correction zone back
		// into those two fields.
		RPMUpdater rpmUpdater = new RPMUpdater();
		_predictedMax.addActionListener(rpmUpdater);
		_predictedMax.addChangeListener(rpmUpdater);

		_uStopRPM.addChangeListener(rpmUpdater);
		_uNullLowRPM.addChangeListener(rpmUpdater);
		
		_correctionZone.addPropertyChangeListener(rpmUpdater);
		// Null is laid out the same way as false, that is, with a stop row.
		return layoutMorePanel(null);

	}

	private JPanel layoutMorePanel(Boolean startAuto) {
		JPanel panel = new JPanel();
		panel.setLayout(new SpringLayout());
		// Row count example: without auto start it is 3 field rows, the toggle row, shaft
		// correction and the reset row, giving 6 rows and 12 components. With auto start it is 2,
		// the toggle row, 4 null/zone rows, shaft correction and reset, giving 9 rows and 18
		// components.
		int rows = 0;

		if(startAuto != null && startAuto){
			panel.add(buildLabelFor("autoStartRPM", _uStartRPM));
			panel.add(_uStartRPM);
			rows++;

			panel.add(buildLabelFor("triggers", _jTriggers));
			panel.add(_jTriggers);
			rows++;
		}else{
			panel.add(buildLabelFor("startRPM", _uStartRPM));
			panel.add(_uStartRPM);
			rows++;
			
			// In this layout the stop field shows the 00 suffix, and it is made visible again in
			// case the advanced toggle hid it while it sat on the auto-start layout.
			_uStopRPM.setSuffixLabel("00");
			_uStopRPM.setVisible(true);
			panel.add(_jlStopRPM);
			panel.add(_uStopRPM);
			rows++;

			panel.add(buildLabelFor("triggers", _jTriggers));
			panel.add(_jTriggers);
			rows++;
		}
		Box buttonRow = new Box(BoxLayout.X_AXIS);
		buttonRow.add(Box.createHorizontalGlue());
		buttonRow.add(_jbAdvancedToggle_more);
		
		// separate the null start/stop fields from the main fields
		rows++;
		panel.add(new JLabel());
		panel.add(buttonRow);
		rows++;
		
		if(startAuto != null && startAuto){

			_uNullLowRPM.setSuffixLabel(_rb.getString("suffix_null_start"));
			panel.add(_jlNullLowRPMPercentage);
			panel.add(_uNullLowRPM);
			rows++;

			// In the auto-start layout the stop field serves as the null-high percentage, so the
			// null-high field itself is not placed on this tab.
			_uStopRPM.setSuffixLabel(_rb.getString("suffix_null_start"));
			panel.add(_jlNullHighRPMPercentage);
			panel.add(_uStopRPM);
			rows++;
			_uNullLowRPM.setFieldBackground(SMALL_ZONE_COLOR);
			_uStopRPM.setFieldBackground(NO_ZONE_COLOR);

			panel.add(_jlMaxPredictedRPM);
			panel.add(_predictedMax);
			rows++;

			panel.add(_jlCorrectionZone);
			panel.add(_correctionZone);
			rows++;
			nullStartOnMore = true;
		}else{
			// Clears the zone colours, which only mean something while the correction zone is
			// shown beside these fields.
			_uNullLowRPM.setFieldBackground(Color.WHITE);	
			_uStopRPM.setFieldBackground(Color.WHITE);
			nullStartOnMore = false;
		}

		panel.add(_jlShaftCorrection);
		panel.add(_jShaftCorrection);
		rows++;

		panel.add(new JLabel());
		// Built anew on each layout so the reset button sits in the current panel and the advanced
		// toggle below can reach it.
		_reset = new JButton(_actions.getAction(DeviceActions.RESET_DEFAULTS));
		buttonRow = new Box(BoxLayout.X_AXIS);
		buttonRow.add(Box.createHorizontalGlue());
		buttonRow.add(_reset);
		int defaultRigidHeight = 160;
		if(!nullStartOnMore){
			
			// Keeps the reset row 160 pixels tall when the null and zone rows are absent.
			buttonRow.add(Box.createRigidArea(new Dimension(1,defaultRigidHeight)));
		}
		panel.add(buttonRow);

		// Applies the current toggle state to the newly laid-out controls, including the new reset
		// button.
		toggleAdvancedControls_more(_jbAdvancedToggle_more.isSelected());
		SpringUtilities.makeCompactGrid(panel, rows, 2, 12, 12, 12, 12);
		panel.setBorder(BorderFactory.createEmptyBorder(12, 6, 6, 6));
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(panel, BorderLayout.CENTER);
		wrapper.setName("moreTab");
		return wrapper;
	}

	private JPanel buildNullPanel() {
		// Starts empty; loadNullModeComboBoxOptions fills it when device values load.
		_jNullMode = new JComboBox();
		return layoutNullPanel();
	}

	/**
	 * Both option sets use the same order, so index 0 is inactive, 1 is corrections only and 2 is
	 * no corrections. loadBeanFromFields sends that index as the null mode.
	 */
	private void loadNullModeComboBoxOptions(DeviceCapabilities cap) {
		String[] options = null;
		if (cap.isNullModeFullCorrectionsTerminology()) {
			options = new String[] {
					_rb.getString("nullMode_full_terms_inactive"),
					_rb.getString("nullMode_full_terms_correctionsOnly"),
					_rb.getString("nullMode_noCorrections")
					};
		} else {
			options = new String[] { _rb.getString("nullMode_inactive"),
					_rb.getString("nullMode_correctionsOnly"),
					_rb.getString("nullMode_noCorrections") };
		}
		_jNullMode.setModel(new DefaultComboBoxModel(options));
		_jNullMode.revalidate();
	}

	private JPanel layoutNullPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new SpringLayout());

		// Only when null-low is not on the More tab does it get the 00 suffix and become visible
		// again, undoing the percentage suffix and any hiding by the advanced toggle.
		if(!nullStartOnMore){
			_uNullLowRPM.setSuffixLabel("00");
			_uNullLowRPM.setVisible(true);
		}
		panel.add(buildLabelFor("nullMode", _jNullMode));
		panel.add(_jNullMode);

		panel.add(buildLabelFor("nullLowRPM", _uNullLowRPM));
		panel.add(_uNullLowRPM);

		panel.add(buildLabelFor("nullHighRPM", _uNullHighRPM));
		panel.add(_uNullHighRPM);

		SpringUtilities.makeCompactGrid(panel, 3, 2, 12, 12, 12, 12);
		
		panel.setBorder(BorderFactory.createEmptyBorder(12, 6, 6, 6));
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(panel, BorderLayout.NORTH);
		wrapper.setName("nullTab");
		return wrapper;
	}

	private JPanel buildMagnetoPanel() {
		// Range 0 to 18 with ticks and labels every 2.
		_uDegreesRetard = new USlider(0, 18, 0);
		Hashtable labels = _uDegreesRetard.createStandardLabels(2);
		_uDegreesRetard.setLabelTable(labels);
		_uDegreesRetard.setMajorTickSpacing(2);
		_uDegreesRetard.setPaintTicks(true);
		_uDegreesRetard.setPaintLabels(true);

		_uStartRetard = new USlider(8, 18, 8);
		_uStartRetard.setMajorTickSpacing(2);
		labels = _uStartRetard.createStandardLabels(2);
		JLabel offLabel = new JLabel(_rb.getString("off"));
		// Relabels the lowest start-retard value as off. loadBeanFromFields sends every value
		// below 10 as 0, so slider positions 8 and 9 both send 0.
		labels.put(8, offLabel);
		_uStartRetard.setLabelTable(labels);

		_uRevLimiter = new URPM(0, 99);
		// The first build includes degrees retard on the magneto tab; enableTabs later decides its
		// place from capabilities.
		return layoutMagnetoPanel(true);
	}

	private JPanel buildAdminPanel() {
		// All fields except manual entry are read-only and are filled from the device bean or the
		// connection.
		_tfConnectionInfo = new JTextField(15);
		_tfConnectionInfo.setEditable(false);
		_tfPicVersion = new JTextField(10);
		_tfPicVersion.setEditable(false);
		_tfPicSerialNumber = new JTextField(10);
		_tfPicSerialNumber.setEditable(false);

		_tfVehicleType = new JTextField(15);
		_tfVehicleType.setEditable(false);

		_tfSelfLearning = new JTextField(15);
		_tfSelfLearning.setEditable(false);

		_tfManualEntry = new JXTextField();
		_tfManualEntry.setPrompt(_rb.getString("prompt_manualEntry"));

		JPanel panel = new JPanel();
		panel.setLayout(new SpringLayout());

		panel.add(buildLabelFor("connectionInfo", _tfConnectionInfo));
		panel.add(_tfConnectionInfo);

		panel.add(buildLabelFor("picVersion", _tfPicVersion));
		panel.add(_tfPicVersion);

		panel.add(buildLabelFor("picSerialNumber", _tfPicSerialNumber));
		panel.add(_tfPicSerialNumber);

		panel.add(buildLabelFor("vehicleType", _tfVehicleType));
		panel.add(_tfVehicleType);

		panel.add(buildLabelFor("selfLearning", _tfSelfLearning));
		panel.add(_tfSelfLearning);

		panel.add(buildLabelFor("manualEntry", _tfManualEntry));
		panel.add(_tfManualEntry);

		SpringUtilities.makeCompactGrid(panel, 6, 2, 12, 12, 12, 12);
		panel.setBorder(BorderFactory.createEmptyBorder(12, 6, 6, 6));

		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(panel, BorderLayout.NORTH);
		wrapper.setName("adminTab");
		return wrapper;
	}

	/**
	 * All resource keys come from axName. For example, buffer reads label_buffer,
	 * label_buffer_mnemonic and the optional tip_buffer. A missing tooltip is only logged, while a
	 * missing label or mnemonic throws from the bundle.
	 */
	static JLabel buildLabelFor(String axName, Component component) {
		JLabel label = new JLabel(_rb.getString("label_" + axName),
				JLabel.TRAILING);
		label.setDisplayedMnemonic(getMnemonic("label_" + axName));
		label.setLabelFor(component);
		try {
			label.setToolTipText(_rb.getString("tip_" + axName));
		} catch (MissingResourceException e) {
			_LOG.info("missing tooltip for 'tip_" + axName + ",");
		}
		label.setAlignmentX(Component.RIGHT_ALIGNMENT);
		return label;
	}

	/**
	 * An empty mnemonic value maps to the space key; otherwise the first character's code is used.
	 */
	static int getMnemonic(String key) {
		String value = _rb.getString(key + "_mnemonic");
		if (value != null) {
			return value.length() == 0 ? KeyEvent.VK_SPACE : value.charAt(0);
		}
		throw new RuntimeException("no mnemonic found for " + key);
	}

	private void init() {
		// Exits the whole application when this frame closes.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setTitle(_rb.getString("MainFrame_Title"));

		// set app image
		URL appImageURL = TractionControlFrame.class
				.getResource(_rb.getString("iconURL"));
		Image image = new ImageIcon(appImageURL).getImage();
		setIconImage(image);

		setLocationByPlatform(true);

		// Connecting on windowOpened lets the connection prompt appear over a frame that is
		// already visible.
		this.addWindowListener(new WindowAdapter() {

			public void windowOpened(WindowEvent event) {
				TractionControlFrame.this.initialConnection(false);
			}
		});
		// Tooltips stay up for 10 seconds; this setting is global to the application.
		ToolTipManager.sharedInstance().setDismissDelay(10000);
		try {
			// The system look and feel is set here, before the constructor builds the tabs and
			// buttons, so those components pick it up.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			_LOG.log(Level.WARNING, "unable to set look and feel", e);
		}

	}

	private void buildMenu() {

		JMenuBar menuBar = new JMenuBar();
		JMenu deviceMenu = new JMenu(_rb.getString("menu_device"));
		deviceMenu.setMnemonic(getMnemonic("menu_device"));

		deviceMenu.add(_actions.getAction(DeviceActions.CONNECTION));
		deviceMenu.addSeparator();

		deviceMenu.add(_actions
				.getAction(DeviceActions.RESET_DEFAULTS));
		deviceMenu.add(_actions.getAction(DeviceActions.TEST));
		deviceMenu.addSeparator();
		deviceMenu.add(_actions.getAction(DeviceActions.GET));
		deviceMenu.add(_actions.getAction(DeviceActions.SEND));
		deviceMenu.addSeparator();
		
		deviceMenu.add(_actions.getAction(DeviceActions.EXIT));

		JMenu helpMenu = new JMenu(_rb.getString("menu_help"));
		helpMenu.setMnemonic(getMnemonic("menu_help"));
		helpMenu.add(_actions.getAction(DeviceActions.HELP));
		helpMenu.add(_actions.getAction(DeviceActions.HOME_PAGE));
		helpMenu.addSeparator();

		helpMenu.add(_actions.getAction(DeviceActions.ABOUT));

		menuBar.add(deviceMenu);
		menuBar.add(helpMenu);
		this.setJMenuBar(menuBar);
	}

	/**
	 * Runs with false at window open and with true from resetConnection. At startup a stored valid
	 * connection is used without prompting, while a missing or invalid one prompts with no error
	 * box. A user request always prompts, and shows an error first when the stored connection is
	 * invalid. Values are fetched only if a connection comes back.
	 */
	private void initialConnection(boolean showUserError) {
		DeviceConnection initialConnection = _settings.load();
		DeviceFactory deviceFactory = DeviceFactory.instance();
		boolean isValid = deviceFactory.isValidConnection(initialConnection);

		if (!isValid && showUserError) {
			JOptionPane.showMessageDialog(TractionControlFrame.this, _rb
					.getString("no_valid_device_id"), _rb
					.getString("error_title"), JOptionPane.ERROR_MESSAGE);
			_tfConnectionInfo.setText("");
			setFrameEnabled(false);
		}

		if (initialConnection == null // No previous connection
				|| showUserError // explicitly asked by user
				|| !isValid) // existing connection not valid
		{
			initialConnection = this
					.showConnectionInfoPrompt(initialConnection);
		}
		if (initialConnection != null) {
			_tfConnectionInfo.setText(initialConnection.toDisplayString());
			_LOG.info("initalConnection to " + initialConnection);
			_actions.getValues();
		}

	}

	/**
	 * Only the four device-talking actions are toggled; connection, exit and the help items stay
	 * usable.
	 */
	private void setFrameEnabled(boolean enabled) {
		_actions.getAction(DeviceActions.GET).setEnabled(enabled);
		_actions.getAction(DeviceActions.SEND).setEnabled(enabled);
		_actions.getAction(DeviceActions.TEST).setEnabled(enabled);
		_actions.getAction(DeviceActions.RESET_DEFAULTS).setEnabled(enabled);
	}

	/**
	 * Reopens the dialog until it returns a valid connection or null. For an invalid entry, Yes
	 * reopens the dialog prefilled with that entry and No gives up with null. Only a validated
	 * connection is stored and re-enables the device actions.
	 */
	private DeviceConnection showConnectionInfoPrompt(
			DeviceConnection initialConnection) {
		boolean done = false;
		boolean validated = false;
		int result = 0;

		DeviceConnection connection = null;
		do {
			DeviceConnectionDialog dialog = new DeviceConnectionDialog(this,
					initialConnection);
			dialog.setLocationRelativeTo(this);
			connection = dialog.getConnection();

			if (DeviceFactory.instance().isValidConnection(connection)) {
				done = true;
				validated = true;
			} else {
				validated = false;
				if (connection == null) {
					done = true;
				} else {
					result = JOptionPane.showConfirmDialog(this, MessageFormat
							.format(_rb
									.getString("entered_device_id_not_valid"),
									connection.toDisplayString()), _rb
							.getString("error_title"), JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.NO_OPTION) {
						done = true;
						connection = null;
					} else {
						done = false;
						initialConnection = connection;
					}
				}

			}

		} while (!done);

		if (validated) {
			_settings.store(connection);
			setFrameEnabled(true);
		} else {
			JOptionPane.showMessageDialog(this, _rb
					.getString("no_valid_device_id"), _rb
					.getString("error_title"), JOptionPane.ERROR_MESSAGE);
			_tfConnectionInfo.setText("");
			setFrameEnabled(false);
		}

		return connection;

	}

	/**
	 * display status message to user
	 */
	void outputStatusMessage(final String message) {

		// Posted to the event thread so callers on other threads can report status.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				JOptionPane.showMessageDialog(TractionControlFrame.this,
						message);
			}
		});

	}

	/** display error to user(s) */
	void outputErrorMessage(final String message) {
		// Posted to the event thread so device or worker threads can report errors.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				JOptionPane.showMessageDialog(TractionControlFrame.this,
						message, _rb.getString("error_title"),
						JOptionPane.ERROR_MESSAGE);

			}
		});

	}

	/**
	 * Requires _deviceBean to have been set by loadFieldsFromBean, since values are written into
	 * that same bean, which is then returned.
	 */
	TractionDeviceBean loadBeanFromFields() {
		int useUISettings = _useUI.isSelected() ? 1 : 0;
		int mode = _uMode.getValue();
		int threshold = _uThreshold.getValue();
		int buffer = _jBuffer.getValue();
		int frequency = _jFrequency.getValue();
		int shaftCorrection = _jShaftCorrection.getValue();

		int triggers = _jTriggers.getValue();
		int startRPM = _uStartRPM.getInt();
		int stopRPM = _uStopRPM.getInt();

		int nullMode = _jNullMode.getSelectedIndex();
		int nullLowRPM = _uNullLowRPM.getInt();
		int nullHighRPM = _uNullHighRPM.getInt();

		int degreesRetard = _uDegreesRetard.getValue();

		int startRetard = _uStartRetard.getValue();
		// Positions 8 and 9 are shown as off, so they are sent as 0; for example, 9 becomes 0 and
		// 10 stays 10.
		if (startRetard < 10) {
			startRetard = 0;
		}
		int revLimiter = _uRevLimiter.getInt();
		String manualEntry = _tfManualEntry.getText();

		_deviceBean.setUseUISettings(useUISettings);
		_deviceBean.setMode(mode);
		_deviceBean.setThreshold(threshold);
		_deviceBean.setBuffer(buffer);
		_deviceBean.setFrequency(frequency);
		_deviceBean.setShaftCorrection(shaftCorrection);
		_deviceBean.setTriggers(triggers);
		_deviceBean.setStartRPM(startRPM);
		_deviceBean.setStopRPM(stopRPM);
		_deviceBean.setNullMode(nullMode);
		_deviceBean.setNullLowRPM(nullLowRPM);
		_deviceBean.setNullHighRPM(nullHighRPM);
		_deviceBean.setDegreesRetard(degreesRetard);
		_deviceBean.setStartRetard(startRetard);
		_deviceBean.setRevLimit(revLimiter);
		_deviceBean.setManualEntry(manualEntry);

		// The predicted max belongs to the user rather than the device, so it is saved to
		// preferences on every read of the fields.
		UserPreferences preferences = UserPreferences.instance();
		preferences.setPredictedRPM(_predictedMax.getInt());
		preferences.store();
		return _deviceBean;
	}

	void resetConnection() {
		initialConnection(true);

	}

	String getConnectedDeviceHelpPath() {
		// Empty until a device bean has been loaded.
		String document = "";
		if (_deviceBean != null) {
			DeviceCapabilities cap = _deviceBean.getCapabilities();
			document = cap.getHelpPath();
		}
		return document;
	}

	public void valuesUpdated(final TractionDeviceBean newValues) {
		// The device layer may call this from its own thread, so field loading is moved to the
		// event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				loadFieldsFromBean(newValues);
			}
		});
	}

	/**
	 * Enabling re-derives the mode slider from the current threshold instead of enabling it
	 * outright; disabling turns off all three.
	 */
	private void enableUISettingsControls(boolean enable) {

		if (enable) {
			enableMode(_uThreshold.getValue());
			_uThreshold.setEnabled(enable);
			_uDegreesRetard.setEnabled(enable);
		} else {
			_uMode.setEnabled(false);
			_uThreshold.setEnabled(false);
			_uDegreesRetard.setEnabled(false);
		}

	}

	/**
	 * A threshold of 0 enables mode only when use-UI is selected, and otherwise leaves it as it
	 * was. Any other threshold disables it and explains why in its tooltip.
	 */
	private void enableMode(int threshold) {
		if (threshold == 0) {
			if (_useUI.isSelected()) {
				_uMode.setEnabled(true);
				_uMode.setToolTipText(null);
			}
		} else {
			_uMode.setEnabled(false);
			_uMode.setToolTipText(_rb.getString("msg_setThresholdTo0"));
		}

	}

	private void loadFieldsFromBean(TractionDeviceBean bean) {
		DeviceCapabilities cap = bean.getCapabilities();

		UserPreferences preferences = UserPreferences.instance();
		int predictedRPM = preferences.getPredictedRPM();
		_predictedMax.setValue(predictedRPM);


		boolean useUI = bean.getUseUISettings() == 1;
		// enableMode inside this call still sees the old checkbox state, so enableMode runs again
		// below after the checkbox and threshold are updated.
		enableUISettingsControls(useUI);
		_useUI.setSelected(useUI);

		_uMode.setValue(bean.getMode());

		int threshold = bean.getThreshold();
		_uThreshold.setValue(threshold);

		enableMode(threshold);
		_jBuffer.setValue(bean.getBuffer());
		_jFrequency.setValue(bean.getFrequency());
		_jShaftCorrection.setValue(bean.getShaftCorrection());
		_jTriggers.setValue(bean.getTriggers());
		_uStartRPM.setValue(new Integer(bean.getStartRPM()));
		_uStopRPM.setValue(new Integer(bean.getStopRPM()));
		_uStartRetard.setValue(bean.getStartRetard());
		_uDegreesRetard.setValue(bean.getDegreesRetard());
		_uRevLimiter.setValue(new Integer(bean.getRevLimit()));

		// The options must be reloaded before the index is set, so the index refers to the new
		// model.
		loadNullModeComboBoxOptions(cap);
		_jNullMode.setSelectedIndex(bean.getNullMode());

		_uNullLowRPM.setValue(new Integer(bean.getNullLowRPM()));
		_uNullHighRPM.setValue(new Integer(bean.getNullHighRPM()));

		_tfPicVersion.setText(bean.getPicVersion());
		_tfPicSerialNumber.setText(Integer.toString(bean.getPicSerialNum()));

		// The vehicle type text comes from a type_ key. Lite is appended in preference to pro,
		// which applies only to self-learning drag behaviour; map is appended independently.
		String vehicleType = _rb.getString("type_" + bean.getVehicleType());
		if (cap.isLiteVersion()) {
			vehicleType = vehicleType + " " + _rb.getString("lite");
		} else if (bean.getSelfLearning() == 1
				&& bean.getVehicleType().getBehavior() == BasicBehavior.DRAG) {
			vehicleType = vehicleType + " " + _rb.getString("pro");
		}
		if (cap.isMAPEdition()) {
			vehicleType = vehicleType + " " + _rb.getString("map");
		}
		_tfVehicleType.setText(vehicleType);

		String selfLearningText = bean.getSelfLearning() == 1 ? _rb
				.getString("selfLearn_yes") : _rb.getString("selfLearn_no");
		// For sportsman devices this label replaces the yes/no self-learning text.
		if (cap.isSportsmanVersion()) {
			selfLearningText = _rb.getString("sportsman");
		}
		_tfSelfLearning.setText(selfLearningText);
		_tfManualEntry.setText(bean.getManualEntry());
		setThresholdLabel(bean.getThreshold());
		// Stored before enableTabs so later reads and help lookups use the new capabilities; the
		// tabs are rebuilt last, after every control holds its new value.
		_deviceBean = bean;
		enableTabs(bean);

	}

	/**
	 * Clamps each resize to the frame's minimum and maximum sizes. For example, dragging the width
	 * to 250 resets it to the minimum width of 300 and applies it with setSize.
	 */
	private void limitSize() {

		this.addComponentListener(new ComponentAdapter() {

			public void componentResized(ComponentEvent e) {
				JFrame frame = (JFrame) e.getSource();

				int width = frame.getWidth();

				int height = frame.getHeight();
				boolean adjusted = false;

				if (width < getMinimumSize().width) {
					width = getMinimumSize().width;
					adjusted = true;
				} else if (width > getMaximumSize().width) {
					width = getMaximumSize().width;
					adjusted = true;
				}

				if (height < getMinimumSize().height) {
					height = getMinimumSize().height;
					adjusted = true;
				} else if (height > getMaximumSize().height) {
					height = getMaximumSize().height;
					adjusted = true;
				}

				if (adjusted) {
					frame.setSize(width, height);
				}
			}
		});

	}

	public boolean isDebugOutput() {
		return _debugOutput;
	}

	/**
	 * Forwards the flag to the device factory, then records it locally.
	 */
	public void setDebugOutput(boolean debugOutput) {
		DeviceFactory.instance().setDebug(debugOutput);
		_debugOutput = debugOutput;
	}

	/**
	 * Every change event recomputes the correction zones from the current field values.
	 */
	private class RPMUpdater implements ActionListener,ChangeListener,FocusListener,PropertyChangeListener{

		public void actionPerformed(ActionEvent e) {
			updateCorrectionZone();
		}

		public void stateChanged(ChangeEvent e) {
			updateCorrectionZone();
		}

		public void focusGained(FocusEvent e) {
			// do nothing
		}

		public void focusLost(FocusEvent e) {
			updateCorrectionZone();
		}

		/**
		 * Copies zone percentages back into the fields: the no-zone percentage goes to the stop
		 * field (red) and the small-zone percentage to the null-low field (orange).
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			if(evt.getPropertyName() == UCorrectionZone.NO_ZONE_PERCENT){
				_uStopRPM.setValue(evt.getNewValue());
			}
			if(evt.getPropertyName() == UCorrectionZone.SMALL_ZONE_PERCENT){
				_uNullLowRPM.setValue(evt.getNewValue());
			}
		}
	}

	/**
	 * Recomputes the zones only when the predicted max field yields a value, passing it together
	 * with the null-low and stop values.
	 */
	private void updateCorrectionZone() {
		Integer predictedRPM = _predictedMax.getInt();
		int nullLowRPM = _uNullLowRPM.getInt();
		int stopRPM = _uStopRPM.getInt();
		
		if(predictedRPM != null){
			_correctionZone.setCorrectionZones(predictedRPM, nullLowRPM, stopRPM);
		}
		
	}

}
