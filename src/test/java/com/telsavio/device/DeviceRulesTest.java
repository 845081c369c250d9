/*
 * Pins the derived rules that the device jobs rest on, using beans built by
 * TractionDeviceTest.bean. It checks which capabilities a bean reports for a firmware string, a
 * vehicle code and a self-learning flag, and how an unknown vehicle code maps. It also checks how
 * TractionDevicePropertyRules changes a property's status and tells its listeners.
 */
package com.telsavio.device;

import static com.telsavio.device.TractionDeviceTest.bean;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsavio.device.listeners.StatusChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The rules the jobs rest on: capabilities, vehicle types and property statuses.
 */
public class DeviceRulesTest implements TractionDeviceConstants {

	@Test
	public void capabilitiesFollowFirmwareVehicleTypeAndSelfLearning() {
		DeviceCapabilities magneto = bean("2001.4", 1, 1).getCapabilities();
		assertTrue(magneto.isMagnetoEnabled());
		assertTrue(magneto.isThresholdReplacedByDegreesRetard());
		assertFalse(magneto.isNullEnabled());
		assertFalse(magneto.isLiteVersion());
		assertEquals("2001_CIRCLE_TRACK_ASPHALT", magneto.getHelpPath());
		// Same firmware and vehicle type, but self learning 0 turns off the degrees-retard
		// replacement, so that replacement depends on the flag.
		assertFalse(bean("2001.4", 1, 0).getCapabilities().isThresholdReplacedByDegreesRetard());

		DeviceCapabilities map = bean("4000.1", 3, 1).getCapabilities();
		assertFalse(map.isMagnetoEnabled());
		assertFalse(map.isThresholdReplacedByDegreesRetard());
		assertTrue(map.isNullEnabled());
		assertTrue(map.isMAPEdition());
		assertTrue(map.isNullModeFullCorrectionsTerminology());
		// Vehicle type 3 with self learning 1 is not enough for the MAP edition: firmware "x.1"
		// does not report it while "4000.1" does.
		assertFalse(bean("x.1", 3, 1).getCapabilities().isMAPEdition());

		assertTrue(bean("2010.1", 1, 0).getCapabilities().isLiteVersion());
		// Firmware "2010.1" counts as lite while "1" does not.
		assertFalse(bean("1", 1, 0).getCapabilities().isLiteVersion());

		// Sportsman needs type 4 together with self learning 0; changing either one drops it.
		assertTrue(bean("3.10", 4, 0).getCapabilities().isSportsmanVersion());
		assertFalse(bean("3.10", 4, 1).getCapabilities().isSportsmanVersion());
		assertFalse(bean("3.10", 1, 0).getCapabilities().isSportsmanVersion());

		// An empty firmware string gives an empty help path rather than failing.
		assertEquals("", bean("", 1, 0).getCapabilities().getHelpPath());
	}

	@Test
	public void unknownVehicleCodeFallsBackToBuild() {
		// Code 9 matches no vehicle type and is read as BUILD.
		assertEquals(VehicleType.BUILD, bean("", 9, 0).getVehicleType());
	}

	@Test
	public void statusChangesFollowWhatTheUnitIsWritten() {
		TractionDevicePropertyRules rules = new TractionDevicePropertyRules();
		List<StatusChangeEvent> events = new ArrayList<>();
		rules.addStatusChangeListener(events::add);

		// A request the rules refuse leaves the status as it was and fires nothing: threshold
		// stays AVAILABLE on "2000.4", and firmware version stays READ_ONLY.
		rules.attemptStatusChange(THRESHOLD, HIDDEN, bean("2000.4", 1, 1));
		assertEquals(AVAILABLE.intValue(), rules.getStatus(THRESHOLD));
		rules.attemptStatusChange(FIRMWARE_VERSION, AVAILABLE, bean("2001.4", 1, 1));
		assertEquals(READ_ONLY.intValue(), rules.getStatus(FIRMWARE_VERSION));
		assertTrue(events.isEmpty());

		// The same threshold request is allowed for a self-learning "2001.4" unit and fires
		// exactly one event carrying the old and the new status.
		rules.attemptStatusChange(THRESHOLD, HIDDEN, bean("2001.4", 1, 1));
		assertEquals(HIDDEN.intValue(), rules.getStatus(THRESHOLD));
		assertEquals(1, events.size());
		assertEquals(THRESHOLD, events.get(0).getProperty());
		assertEquals(AVAILABLE.intValue(), events.get(0).getOldStatus());
		assertEquals(HIDDEN.intValue(), events.get(0).getStatus());
	}
}
