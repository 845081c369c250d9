/*
 * Runs TractionDevice's jobs against MemoryComm, a link whose input is a fixed reply line and
 * whose output is kept in memory. Each job's writes are read back as writeUTF frames. A test can
 * thus check the exact command text sent and how the reply line is parsed into a
 * TractionDeviceBean. The bean helper builds the small bean that the other device and window tests
 * also use.
 */
package com.telsavio.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import com.telsavio.device.comm.AbstractDeviceComm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The device jobs through TractionDevice and AbstractDeviceComm, with only the unit's link in
 * memory.
 */
public class TractionDeviceTest {

	/** The unit's link: in-memory streams, set in connect() as the real comms set theirs. */
	static class MemoryComm extends AbstractDeviceComm {
		/**
		 * Holds every byte written across all connects, so frames() sees the output of every job
		 * run on this link.
		 */
		private final ByteArrayOutputStream _written = new ByteArrayOutputStream();
		private final String _reply;

		MemoryComm(String reply) {
			_reply = reply;
		}

		public void connect() {
			// The input is rebuilt from the reply on each connect, so every job on this link reads
			// the same line from its start.
			setInput(new ByteArrayInputStream(_reply.getBytes(StandardCharsets.US_ASCII)));
			setOutput(_written);
		}

		/** What was written, one writeUTF frame an element. */
		List<String> frames() throws IOException {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(_written.toByteArray()));
			List<String> frames = new ArrayList<>();
			// For a ByteArrayInputStream, available is the count of unread bytes, so the loop
			// stops right after the last frame.
			while (in.available() > 0) {
				frames.add(in.readUTF());
			}
			return frames;
		}
	}

	public static TractionDeviceBean bean(String version, int vehicleType, int selfLearning) {
		TractionDeviceBean bean = new TractionDeviceBean();
		bean.setPicVersion(version);
		bean.setVehicleType(vehicleType);
		bean.setSelfLearning(selfLearning);
		return bean;
	}

	@Test
	public void getValuesAsksOnceAndFillsTheBeanFromTheReply() throws IOException {
		// The reply shows the parse rules: "02001.4" loses its leading zero, "12-34" becomes
		// serial 1234, and the unknown "#zz=ab c" goes to manual entry with a trailing space.
		MemoryComm comm = new MemoryComm("#V=02001.4 #t=3 #q=12-34 #M=5 #zz=ab c\n");
		TractionDeviceBean bean = new TractionDevice(comm).runGetValues();
		// A read writes one frame holding the get command twice.
		assertEquals(List.of("#x=1..#x=1.."), comm.frames());
		assertEquals("2001.4", bean.getPicVersion());
		assertEquals(VehicleType.DRAG, bean.getVehicleType());
		assertEquals(1234, bean.getPicSerialNum());
		assertEquals(5, bean.getMode());
		assertEquals("#zz=ab c ", bean.getManualEntry());
	}

	@Test
	public void replyEndingInABareHashStillReads() throws IOException {
		// A bare "#" with no key at the end must not stop the keys before it from being read.
		TractionDeviceBean bean = new TractionDevice(new MemoryComm("#V=2001.4 #t=1 #\n")).runGetValues();
		assertEquals("2001.4", bean.getPicVersion());
		assertEquals(VehicleType.CIRCLE_TRACK_ASPHALT, bean.getVehicleType());
	}

	@Test
	public void aFailedReadStillDisconnects() {
		List<String> calls = new ArrayList<>();
		// Every read fails and each disconnect is recorded, which shows that runGetValues
		// disconnects on its error path before the IOException reaches the caller.
		MemoryComm comm = new MemoryComm("") {
			public String getResponse(String value) throws IOException {
				throw new IOException("link lost");
			}

			public void disconnect() {
				calls.add("disconnect");
				super.disconnect();
			}
		};
		try {
			new TractionDevice(comm).runGetValues();
			fail("the read did not fail");
		} catch (IOException expected) {
		}
		// Exactly one disconnect, so the failure path does not disconnect twice.
		assertEquals(List.of("disconnect"), calls);
	}

	@Test
	public void listenerHearsTheBeanThatGetValuesReturns() throws IOException {
		TractionDevice device = new TractionDevice(new MemoryComm("#t=1\n"));
		List<TractionDeviceBean> heard = new ArrayList<>();
		device.addTractionDeviceListener(heard::add);
		TractionDeviceBean bean = device.runGetValues();
		assertEquals(1, heard.size());
		// assertEquals compares with equals, so the listener gets the returned bean or an equal
		// one.
		assertEquals(bean, heard.get(0));
	}

	@Test
	public void sendValuesLeavesOutThresholdAndNullSettingsOfASelfLearningMagnetoUnit() throws IOException {
		MemoryComm comm = new MemoryComm("#V=2001.4 #t=1 #Z=1 #M=7\n");
		// A self-learning type-1 "2001.4" unit replaces threshold with degrees retard, so #S and
		// the null keys are left out while #d=4 is sent. The manual entry is added at the end as
		// given.
		TractionDeviceBean values = bean("2001.4", 1, 1);
		values.setMode(7);
		values.setThreshold(3);
		values.setNullMode(2);
		values.setDegreesRetard(4);
		values.setManualEntry("#zz=5 ");
		TractionDeviceBean back = new TractionDevice(comm).runSendValues(values);
		String set = "#D=0  #M=7  #b=0  #f=0  #C=0  #c=0  #s=0  #e=0  #l=0  #d=4  #m=0  #L=0  #zz=5  ";
		// The settings frame holds the settings twice with a space between them, and a read
		// follows. The returned bean comes from that read, so it is a new object carrying the
		// unit's mode 7.
		assertEquals(List.of(set + " " + set, "#x=1..#x=1.."), comm.frames());
		assertNotSame(values, back);
		assertEquals(7, back.getMode());
	}

	@Test
	public void sendValuesOfADragUnitWithoutMagnetoHasThresholdAndNullSettings() throws IOException {
		MemoryComm comm = new MemoryComm("#t=3\n");
		// On "2000.4" as a drag unit, #S=3, #n=2 and #h=70 are sent and degrees retard is not.
		TractionDeviceBean values = bean("2000.4", 3, 1);
		values.setThreshold(3);
		values.setNullMode(2);
		values.setNullHighRPM(70);
		values.setDegreesRetard(4);
		new TractionDevice(comm).runSendValues(values);
		String set = "#D=0  #M=0  #S=3  #b=0  #f=0  #C=0  #c=0  #s=0  #e=0  #l=0  #n=2  #h=70  ";
		assertEquals(set + " " + set, comm.frames().get(0));
	}

	@Test
	public void selfTestAndResetDefaultsSendTheirCommandsAndResetReadsBack() throws IOException {
		MemoryComm comm = new MemoryComm("");
		new TractionDevice(comm).runSelfTest();
		// Self test writes only its command and reads nothing, so an empty reply is enough.
		assertEquals(List.of("#T=1..#T=1.."), comm.frames());

		comm = new MemoryComm("#M=5\n");
		TractionDeviceBean back = new TractionDevice(comm).runResetDefaults();
		// Reset is followed by a read, and the returned bean carries the mode from that reply.
		assertEquals(List.of("#R=0..#R=0..", "#x=1..#x=1.."), comm.frames());
		assertEquals(5, back.getMode());
	}
}
