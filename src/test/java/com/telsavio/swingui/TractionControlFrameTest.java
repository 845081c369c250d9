/*
 * Builds the main window on the event thread and drives it as the device jobs do. Beans are fed in
 * through valuesUpdated, then tab titles and labelled fields are read, and loadBeanFromFields is
 * called. Controls are found by walking the component tree for a JLabel with the given text and
 * taking its labelFor target, so the label texts and labelFor links are part of what is tested.
 * The preference file under user.home and the blocking getConnection of the connection dialog are
 * covered too.
 */
package com.telsavio.swingui;

import static com.telsavio.device.TractionDeviceTest.bean;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telsavio.device.TractionDeviceBean;
import com.telsavio.device.UserPreferences;
import com.telsavio.device.connection.DeviceConnection;
import com.telsavio.device.connection.SerialPortConnection;
import com.telsavio.swingui.controls.URPM;
import com.telsavio.swingui.controls.USlider;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Window tests: they need a display (.ci/run starts Xvfb).
 */
public class TractionControlFrameTest {

	static TractionControlFrame buildFrame() throws Exception {
		// A one-element array lets the lambda pass the frame out of invokeAndWait, since a lambda
		// may only capture effectively final locals.
		final TractionControlFrame[] frame = new TractionControlFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = new TractionControlFrame());
		return frame[0];
	}

	private static JTabbedPane tabs(TractionControlFrame frame) {
		// Depends on the layout: content pane child 0 is a panel whose second child is the tab
		// pane, and child 1 holds the buttons.
		JPanel top = (JPanel) frame.getContentPane().getComponent(0);
		return (JTabbedPane) top.getComponent(1);
	}

	/** Hands the bean to the frame as DeviceActions does and returns the tab titles. */
	private static List<String> load(TractionControlFrame frame, TractionDeviceBean bean) throws Exception {
		// The titles are read inside invokeAndWait, so they are read on the event thread after any
		// events queued before it.
		frame.valuesUpdated(bean);
		List<String> titles = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < tabs(frame).getTabCount(); i++) {
				titles.add(tabs(frame).getTitleAt(i));
			}
		});
		return titles;
	}

	/** The control that the label with this text is for. */
	private static Component field(Container parent, String label) {
		// Depth-first search in which the first matching label wins. It gives null when no label
		// matches, and text() would then throw a NullPointerException.
		for (Component c : parent.getComponents()) {
			if (c instanceof JLabel && label.equals(((JLabel) c).getText())) {
				return ((JLabel) c).getLabelFor();
			}
			Component found = c instanceof Container ? field((Container) c, label) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String text(TractionControlFrame frame, String label) {
		return ((JTextField) field(frame.getContentPane(), label)).getText();
	}

	@Test
	public void mainWindowIsBuiltWithMenusMainTabAndButtons() throws Exception {
		TractionControlFrame frame = buildFrame();
		assertEquals("Device", frame.getJMenuBar().getMenu(0).getText());
		assertEquals("Help", frame.getJMenuBar().getMenu(1).getText());
		assertEquals(1, tabs(frame).getTabCount());
		assertEquals("Main", tabs(frame).getTitleAt(0));
		JPanel buttons = (JPanel) frame.getContentPane().getComponent(1);
		assertEquals("Self test", ((JButton) buttons.getComponent(0)).getText());
		assertEquals("Get", ((JButton) buttons.getComponent(1)).getText());
		assertEquals("Send", ((JButton) buttons.getComponent(2)).getText());
		frame.dispose();
	}

	@Test
	public void valuesUpdatedShowsTheTabsAndTextsTheUnitCallsFor() throws Exception {
		TractionControlFrame frame = buildFrame();
		// Tabs follow the bean: a magneto unit gets Magneto and no Null, while the "4000.1" drag
		// unit gets Null and no Magneto.
		assertEquals(List.of("Main", "Magneto", "More", "Admin"), load(frame, bean("2001.4", 1, 0)));
		assertEquals("Circle track, asphalt", text(frame, "Vehicle type"));
		assertEquals("No", text(frame, "Self learning"));

		assertEquals(List.of("Main", "More", "Null", "Admin"), load(frame, bean("4000.1", 3, 1)));
		assertEquals("Drag Pro MAP", text(frame, "Vehicle type"));

		load(frame, bean("2010.1", 3, 1));
		assertEquals("Drag Lite", text(frame, "Vehicle type"));

		// For a Sportsman unit the Self learning field shows "Sportsman" instead of yes or no.
		load(frame, bean("3.10", 3, 0));
		assertEquals("Sportsman", text(frame, "Self learning"));
		frame.dispose();
	}

	@Test
	public void loadBeanFromFieldsSendsLowStartRetardAsZeroAndStoresThePredictedMaximum() throws Exception {
		File home = new File(System.getProperty("user.home"));
		// The frame writes .trac_control under user.home, and creating the directory first keeps
		// that write from failing where the directory is missing.
		home.mkdirs();
		TractionControlFrame frame = buildFrame();
		load(frame, bean("2001.4", 1, 0));
		USlider startRetard = (USlider) field(frame.getContentPane(), "Start retard");
		URPM predictedMax = (URPM) field(frame.getContentPane(), "Predicted maximum RPM");
		int[] retard = new int[2];
		// The slider changes and both reads run in order on the event thread. A start retard of 8
		// is sent as 0 while 10 passes through unchanged.
		SwingUtilities.invokeAndWait(() -> {
			startRetard.setValue(8);
			predictedMax.setValue(8000);
			retard[0] = frame.loadBeanFromFields().getStartRetard();
			startRetard.setValue(10);
			retard[1] = frame.loadBeanFromFields().getStartRetard();
		});
		assertEquals(0, retard[0]);
		assertEquals(10, retard[1]);
		// The predicted maximum goes into UserPreferences and is also written to the file as
		// predictedRPM.
		assertEquals(8000, UserPreferences.instance().getPredictedRPM());
		Properties stored = new Properties();
		try (FileReader reader = new FileReader(new File(home, ".trac_control"))) {
			stored.load(reader);
		}
		assertEquals("8000", stored.getProperty("predictedRPM"));
		frame.dispose();
	}

	/** Opens the dialog as the window does, runs the step on the event thread once it shows. */
	private static DeviceConnection answer(DeviceConnectionDialog dialog, Runnable step) throws Exception {
		DeviceConnection[] answer = new DeviceConnection[1];
		// getConnection blocks until the dialog closes, so it runs on its own thread. Meanwhile
		// the test waits for the dialog to show and then acts on the event thread.
		Thread shown = new Thread(() -> answer[0] = dialog.getConnection());
		shown.start();
		while (!dialog.isShowing()) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(step);
		// The join waits at most five seconds; if getConnection has not returned by then, the
		// answer is still null.
		shown.join(5000);
		return answer[0];
	}

	@Test
	public void connectionDialogGivesItsConnectionOnOkAndNoneWhenClosed() throws Exception {
		DeviceConnectionDialog dialog = new DeviceConnectionDialog(null, new SerialPortConnection("COM2"));
		// The OK button is the first child of the dialog content pane's third component.
		JButton ok = (JButton) ((Container) dialog.getContentPane().getComponent(2)).getComponent(0);
		DeviceConnection chosen = answer(dialog, ok::doClick);
		assertEquals("COM2", ((SerialPortConnection) chosen).getCommPort());
		// The same dialog is opened again, and closing its window gives no connection.
		assertNull(answer(dialog, () -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING))));
		dialog.dispose();
	}
}
