/*
 * Checks two controls by their values and events: how UCorrectionZone turns zone percents into
 * RPMs and clamps a dragged border, and how UNumField rounds to its scale and parses integers.
 */
package com.telsavio.swingui.controls;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ControlsTest {

	@Test
	public void correctionZoneGivesRPMsOrPercentsWhenTheMaximumIsBelowOne() {
		UCorrectionZone zone = new UCorrectionZone();
		// With a maximum of 8000, 25% gives 2000 and 60% gives 4800; with a maximum of 0 the
		// percents come back unchanged.
		zone.setCorrectionZones(8000, 25, 60);
		assertEquals(2000, zone.getSmallZoneRPM());
		assertEquals(4800, zone.getNoZoneRPM());
		zone.setCorrectionZones(0, 25, 60);
		assertEquals(25, zone.getSmallZoneRPM());
		assertEquals(60, zone.getNoZoneRPM());
	}

	private static void drag(UCorrectionZone zone, int from, int to) {
		// Presses at x = from and drags to x = to, both at y 20, which is half of the 40-pixel
		// height.
		zone.dispatchEvent(new MouseEvent(zone, MouseEvent.MOUSE_PRESSED, 0, 0, from, 20, 1, false));
		zone.dispatchEvent(new MouseEvent(zone, MouseEvent.MOUSE_DRAGGED, 0, 0, to, 20, 1, false));
	}

	@Test
	public void draggingAZoneBorderPastAnEdgeStopsAtZeroOrOneHundredPercent() {
		UCorrectionZone zone = new UCorrectionZone();
		zone.setSize(200, 40);
		zone.setCorrectionZones(0, 30, 80);
		zone.paint(new BufferedImage(200, 40, BufferedImage.TYPE_INT_RGB).getGraphics());
		List<Object> fired = new ArrayList<>();
		zone.addPropertyChangeListener(UCorrectionZone.NO_ZONE_PERCENT, e -> fired.add(e.getNewValue()));
		// Pressing at 160 of 200 pixels, the 80% border, and dragging to 260 goes past the right
		// edge; the one event fired carries 100.
		drag(zone, 160, 260);
		assertEquals(List.of(100), fired);
		assertEquals(100, zone.getNoCorrectionPercent());
		// Dragging the 30% border at 60 pixels to -40 stops at 0.
		drag(zone, 60, -40);
		assertEquals(0, zone.getSmallCorrectionPercent());
	}

	@Test
	public void numFieldRoundsToItsScaleAndParsesIntegers() {
		UNumField field = new UNumField();
		field.setScale(2);
		field.setValue(new BigDecimal("2.345"));
		// 2.345 gives 2.34 and 2.346 gives 2.35, so an exact half at the third decimal place is
		// not rounded up.
		assertEquals("2.34", field.getText());
		field.setValue(new BigDecimal("2.346"));
		assertEquals("2.35", field.getText());
		field.setText("12");
		assertEquals(Integer.valueOf(12), field.getIntValue());
		field.setText("1.5");
		// "1.5" is not an integer and gives 0, not 1 or 2.
		assertEquals(Integer.valueOf(0), field.getIntValue());
	}
}
