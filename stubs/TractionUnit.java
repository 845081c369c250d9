/*
 * Stand-in for the traction control unit, which no machine here has. It keeps one unit's state and
 * answers the protocol that TractionDevice and AbstractDeviceComm speak, over Bluetooth (a
 * serial-port-profile service registered through BlueCove, here on its emulator stack) or over
 * the device end of a serial pty pair. stubs/run.sh starts it; run by hand:
 *
 *   java -cp <runtime classpath> stubs/TractionUnit.java bluetooth <firmware> <type> <selfLearning> <serialNumber>
 *   java -cp <runtime classpath> stubs/TractionUnit.java serial <device file> <firmware> <type> <selfLearning> <serialNumber>
 *
 * <type> is the vehicle type's wire code, e.g. 1 (circle track, asphalt) or 3 (drag).
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class TractionUnit {

	/** Serial port profile. */
	private static final String SPP_UUID = "0000110100001000800000805F9B34FB";

	/** The settings D M S d b f C c s e m L n l h and their factory values. */
	private static final String[][] FACTORY = { { "D", "1" }, { "M", "5" }, { "S", "0" }, { "d", "6" },
			{ "b", "1" }, { "f", "3" }, { "C", "2" }, { "c", "4" }, { "s", "20" }, { "e", "80" }, { "m", "12" },
			{ "L", "75" }, { "n", "0" }, { "l", "30" }, { "h", "60" } };

	/** Identity and settings in reply order. */
	private final Map<String, String> _values = new LinkedHashMap<>();
	/** Keys the unit does not know, kept as sent. */
	private final Map<String, String> _extra = new LinkedHashMap<>();

	TractionUnit(String firmware, String type, String selfLearning, String serialNumber) {
		_values.put("q", serialNumber);
		_values.put("V", firmware);
		_values.put("t", type);
		_values.put("Z", selfLearning);
		_values.put("w", "0");
		_values.put("u", "0");
		restoreFactorySettings();
	}

	private void restoreFactorySettings() {
		for (String[] setting : FACTORY) {
			_values.put(setting[0], setting[1]);
		}
		_values.put("u", "0");
		_extra.clear();
	}

	/** Splits "#a=1  #b=2" into a=1, b=2; a value runs to the next '#'. */
	private static Map<String, String> tokens(String frame) {
		Map<String, String> tokens = new LinkedHashMap<>();
		for (String part : frame.split("#")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				tokens.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			}
		}
		return tokens;
	}

	/** Acts once on one frame; returns the reply line, or null when the command has none. */
	synchronized String handle(String frame) {
		Map<String, String> tokens = tokens(frame);
		if (tokens.isEmpty()) {
			return null;
		}
		String command = tokens.keySet().iterator().next();
		if ("x".equals(command)) {
			StringBuilder sb = new StringBuilder();
			for (Map<String, String> map : java.util.List.of(_values, _extra)) {
				for (Map.Entry<String, String> e : map.entrySet()) {
					sb.append(sb.length() == 0 ? "" : " ").append('#').append(e.getKey()).append('=').append(e.getValue());
				}
			}
			return sb.append('\n').toString();
		} else if ("T".equals(command)) {
			System.out.println("unit " + _values.get("q") + ": self test ran");
		} else if ("R".equals(command)) {
			restoreFactorySettings();
			System.out.println("unit " + _values.get("q") + ": factory settings restored");
		} else {
			for (Map.Entry<String, String> e : tokens.entrySet()) {
				(_values.containsKey(e.getKey()) ? _values : _extra).put(e.getKey(), e.getValue());
			}
			_values.put("u", "1");
			System.out.println("unit " + _values.get("q") + ": settings set " + tokens);
		}
		return null;
	}

	/** Answers writeUTF frames until the stream ends. */
	void serve(InputStream in, OutputStream out) throws IOException {
		DataInputStream frames = new DataInputStream(in);
		try {
			while (true) {
				String reply = handle(frames.readUTF());
				if (reply != null) {
					out.write(reply.getBytes(StandardCharsets.US_ASCII));
					out.flush();
				}
			}
		} catch (EOFException eof) {
			// the program closed the link after its command
		}
	}

	public static void main(String[] args) throws Exception {
		if ("bluetooth".equals(args[0])) {
			TractionUnit unit = new TractionUnit(args[1], args[2], args[3], args[4]);
			StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector
					.open("btspp://localhost:" + SPP_UUID + ";name=TractionUnit");
			System.out.println("unit " + args[4] + " on Bluetooth id " + LocalDevice.getLocalDevice().getBluetoothAddress());
			while (true) {
				StreamConnection connection = notifier.acceptAndOpen();
				try {
					unit.serve(connection.openInputStream(), connection.openOutputStream());
				} catch (IOException ioe) {
					System.out.println("unit " + args[4] + ": link lost: " + ioe);
				} finally {
					connection.close();
				}
			}
		} else if ("serial".equals(args[0])) {
			TractionUnit unit = new TractionUnit(args[2], args[3], args[4], args[5]);
			System.out.println("unit " + args[5] + " on serial device " + args[1]);
			unit.serve(new FileInputStream(args[1]), new FileOutputStream(args[1]));
		} else {
			System.err.println("usage: TractionUnit bluetooth|serial ...");
			System.exit(2);
		}
	}
}
