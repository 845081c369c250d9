package com.telsavio.swingui;

import static org.junit.Assert.assertEquals;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Window tests: they need a display (.ci/run starts Xvfb).
 */
public class TractionControlFrameTest {

	static TractionControlFrame buildFrame() throws Exception {
		final TractionControlFrame[] frame = new TractionControlFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = new TractionControlFrame());
		return frame[0];
	}

	@Test
	public void mainWindowIsBuiltWithMenusMainTabAndButtons() throws Exception {
		TractionControlFrame frame = buildFrame();
		assertEquals("Device", frame.getJMenuBar().getMenu(0).getText());
		assertEquals("Help", frame.getJMenuBar().getMenu(1).getText());
		JPanel top = (JPanel) frame.getContentPane().getComponent(0);
		JTabbedPane tabs = (JTabbedPane) top.getComponent(1);
		assertEquals(1, tabs.getTabCount());
		assertEquals("Main", tabs.getTitleAt(0));
		JPanel buttons = (JPanel) frame.getContentPane().getComponent(1);
		assertEquals("Self test", ((JButton) buttons.getComponent(0)).getText());
		assertEquals("Get", ((JButton) buttons.getComponent(1)).getText());
		assertEquals("Send", ((JButton) buttons.getComponent(2)).getText());
		frame.dispose();
	}
}
