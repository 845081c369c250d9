package com.telsavio.swingui.controls;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class ControlsTest {

	@Test
	public void correctionZoneGivesRPMsOrPercentsWhenTheMaximumIsBelowOne() {
		UCorrectionZone zone = new UCorrectionZone();
		zone.setCorrectionZones(8000, 25, 60);
		assertEquals(2000, zone.getSmallZoneRPM());
		assertEquals(4800, zone.getNoZoneRPM());
		zone.setCorrectionZones(0, 25, 60);
		assertEquals(25, zone.getSmallZoneRPM());
		assertEquals(60, zone.getNoZoneRPM());
	}

	@Test
	public void numFieldRoundsToItsScaleAndParsesIntegers() {
		UNumField field = new UNumField();
		field.setScale(2);
		field.setValue(new BigDecimal("2.345"));
		assertEquals("2.34", field.getText());
		field.setValue(new BigDecimal("2.346"));
		assertEquals("2.35", field.getText());
		field.setText("12");
		assertEquals(Integer.valueOf(12), field.getIntValue());
		field.setText("1.5");
		assertEquals(Integer.valueOf(0), field.getIntValue());
	}
}
