/*
 * Modal dialog for choosing between a Bluetooth connection and a serial port connection,
 * pre-filled from an existing connection. The constructor builds the widgets, loads the given
 * connection into them and packs the dialog. getConnection then shows the dialog and blocks until
 * it is hidden. It turns the chosen radio button and its field into a new connection object, or
 * returns null if OK was not pressed. A change listener on the Bluetooth button keeps only the
 * chosen kind's label and field enabled.
 */
package com.telsavio.swingui;

import com.telsavio.device.connection.BluetoothDeviceConnection;
import com.telsavio.device.connection.DeviceConnection;
import com.telsavio.device.connection.SerialPortConnection;
import com.telsavio.swingui.utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides the user with the ability to pick and modify a connection.
 * 
 *
 */
public class DeviceConnectionDialog extends JDialog {

	private JTextField _tfBluetoothId;
	private JComboBox _jCommPort;
	private JRadioButton _rbBluetooth;
	private JLabel _jlBluetoothId;
	private JLabel _jlCommPort;
	/**
	 * False only when the last showing ended with OK; getConnection reads it after the modal
	 * dialog returns.
	 */
	private boolean _canceled = false;
	
	private static ResourceBundle _rb = 
			ResourceBundle.getBundle("com.telsavio.swingui.resources.SwingUI");
	private JRadioButton _rbSerial;
	
	
	public DeviceConnectionDialog(Frame owner, DeviceConnection existing) {
		// Modal, so setVisible(true) in getConnection blocks until OK, Cancel or the
		// close button hides the dialog.
		super(owner, _rb.getString("DeviceConnection_Title"), true);
		// A null existing connection is treated as an empty Bluetooth connection, so the dialog
		// opens with Bluetooth selected.
		if (existing == null) {
			existing = new BluetoothDeviceConnection();
		}
		// build must run first because load writes into the fields it creates.
		build();
		load(existing);
		pack();
	}
	
	private void load(DeviceConnection dc) {
		
		// If dc is neither type, no radio button is selected, enableConnectionPanel treats that as
		// serial, and getConnection would build a serial connection.
		if (dc instanceof BluetoothDeviceConnection) {
			_rbBluetooth.setSelected(true);
			_rbSerial.setSelected(false);
			_tfBluetoothId.setText(((BluetoothDeviceConnection)dc).getBluetoothId());
		}
		if (dc instanceof SerialPortConnection) {
			_rbBluetooth.setSelected(false);
			_rbSerial.setSelected(true);
			// For this non-editable combo box, a port that is not among its items leaves the
			// current selection unchanged.
			_jCommPort.setSelectedItem(((SerialPortConnection)dc).getCommPort());
		}
		enableConnectionPanel();
	}
	
	private void enableConnectionPanel() {
		// With Bluetooth selected, the id label and field are enabled and the port widgets
		// disabled; otherwise it is the reverse.
		boolean bt = _rbBluetooth.isSelected();
		_jlBluetoothId.setEnabled(bt);
		_tfBluetoothId.setEnabled(bt);
		_jlCommPort.setEnabled(!bt);
		_jCommPort.setEnabled(!bt);
	}
	
	private void build() {
		JLabel helpText = new JLabel(_rb.getString("connection_help_text"));
		helpText.setHorizontalAlignment(SwingConstants.CENTER);
		helpText.setBorder(BorderFactory.createEmptyBorder(18, 12, 12, 12));
	
		JPanel bluetoothPanel = buildBluetoothPanel();
		JPanel serialPanel = buildSerialPanel();
		
		// Four rows, with each radio button directly above its settings panel.
		JPanel connectionPanel = new JPanel(new GridLayout(4,1));
		_rbBluetooth = new JRadioButton(_rb.getString("bluetooth_connection"));
		_rbSerial = new JRadioButton(_rb.getString("serial_connection"));
		ButtonGroup bg = new ButtonGroup();
		bg.add(_rbBluetooth);
		bg.add(_rbSerial);
		// One listener is enough: the ButtonGroup deselects Bluetooth when serial is chosen, which
		// also fires this listener.
		_rbBluetooth.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				enableConnectionPanel();
			}
		});
		connectionPanel.add(_rbBluetooth);
		connectionPanel.add(bluetoothPanel);
		connectionPanel.add(_rbSerial);
		connectionPanel.add(serialPanel);
		connectionPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		
		this.setLayout(new BorderLayout());
		this.add(helpText, BorderLayout.NORTH);
		this.add(connectionPanel, BorderLayout.CENTER);
		this.add(buildButtonPanel(), BorderLayout.SOUTH);
	}
	
	
	private JPanel buildButtonPanel() {
		JButton cancel = new JButton(_rb.getString("button_cancel"));
		// The mnemonic is the first character of its bundle value, so that value must not be
		// empty.
		cancel.setMnemonic(_rb.getString("button_cancel_mnemonic").charAt(0));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getConnection sets the flag before showing the dialog, so hiding it any other way
				// than OK, such as the window's close button, also cancels.
				_canceled = true;
				setVisible(false);
			}
		});
		JButton ok = new JButton(_rb.getString("button_ok"));
		ok.setMnemonic(_rb.getString("button_ok_mnemonic").charAt(0));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_canceled = false;
				setVisible(false);
			}
		});
		
		JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p.add(ok);
		p.add(cancel);
		
		return p;
	}
	
	
	private JPanel buildBluetoothPanel() {

		// Bluetooth Id 
		_tfBluetoothId = new JTextField(15);
		_jlBluetoothId = TractionControlFrame.buildLabelFor("blueToothID", _tfBluetoothId);
		
		JPanel p = new JPanel();
		p.setLayout(new SpringLayout());
		p.add(_jlBluetoothId);
		p.add(_tfBluetoothId);
		
		SpringUtilities.makeCompactGrid(p,
		        1, 2,  //rows, cols
		        12, 12,  //initX, initY
		        12, 12); //xPad, yPad 
		
		return p;
	}
	
	private JPanel buildSerialPanel() {

		// Comm Ports
		String[] commPorts = { "COM1", "COM2", "COM3", "COM4", "COM5" };
		// Fixed list of five port names; the first one is selected until load or the user changes
		// it.
		_jCommPort = new JComboBox<String>(commPorts);
		_jlCommPort = TractionControlFrame.buildLabelFor("commPort", _jCommPort);
		
		JPanel p = new JPanel();
		p.setLayout(new SpringLayout());
		p.add(_jlCommPort);
		p.add(_jCommPort);
		
		SpringUtilities.makeCompactGrid(p,
		        1, 2,  //rows, cols
		        12, 12,  //initX, initY
		        12, 12); //xPad, yPad 
		
		return p;
	}
	
	private BluetoothDeviceConnection loadBluetoothConnection() {
		BluetoothDeviceConnection bdc = new BluetoothDeviceConnection();		
		String bluetoothId = _tfBluetoothId.getText();
		if (bluetoothId != null) {
			// Colons are removed, so "AB:CD" is stored as "ABCD".
			bluetoothId = bluetoothId.replaceAll(":", "");
			bdc.setBluetoothId(bluetoothId);
		}
		return bdc;
	}
	
	private SerialPortConnection loadSerialConnection() {
		SerialPortConnection spc = new SerialPortConnection();
		spc.setCommPort(_jCommPort.getSelectedItem().toString());
		return spc;
	}

	
	
	
	public DeviceConnection getConnection() {
		// Preset to true so that closing the window and pressing Cancel both count as cancel; only
		// OK clears it before setVisible returns.
		_canceled = true;
		this.setVisible(true);
		DeviceConnection dc = null;
		// Returns null when canceled; otherwise a new connection built from the kind selected now,
		// not the one passed to the constructor.
		if (!_canceled) {
			if (_rbBluetooth.isSelected()) {
				dc = loadBluetoothConnection();
			} else {
				dc = loadSerialConnection();
			}	
		}
		return dc;
	}
	

}
