#!/usr/bin/env bash
# Starts the program against two stand-in traction control units (stubs/TractionUnit.java): one on
# BlueCove's emulated Bluetooth stack and one on the device end of a socat pty pair whose program
# end is COM1. Arguments (debug, reset) are passed on to the program. Stops what it started when
# the program exits. Needs socat (Debian: apt-get install socat) and a display.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
run="$top/target/stubs-run"
BT_ID=0B1000000001

cd "$top"
if [ ! -f target/classes/com/telsavio/swingui/TractionMain.class ] || [ ! -f target/runtime-classpath.txt ]; then
	mvn -B -q compile dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile=target/runtime-classpath.txt
fi
cp="$top/target/classes:$(cat target/runtime-classpath.txt)"
emu=(-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost)

mkdir -p "$run"
cd "$run"
rm -f COM1 COM1.device
pids=()
# stops the units first, each before the next, then socat and EmuServer
stop() {
	for ((i = ${#pids[@]} - 1; i >= 0; i--)); do
		kill "${pids[$i]}" 2>/dev/null || continue
		for _ in $(seq 25); do kill -0 "${pids[$i]}" 2>/dev/null || break; sleep 0.2; done
		kill -9 "${pids[$i]}" 2>/dev/null || true
	done
}
trap stop EXIT

java -cp "$cp" com.intel.bluetooth.emu.EmuServer >emu.log 2>&1 &
pids+=($!)
socat pty,raw,echo=0,link=COM1 pty,raw,echo=0,link=COM1.device &
pids+=($!)
for _ in $(seq 50); do [ -e COM1.device ] && break; sleep 0.2; done
sleep 2

# a magneto unit on a circle track, and a MAP edition drag unit that learns by itself
java -cp "$cp" "${emu[@]}" -Dbluecove.deviceAddress=$BT_ID "$top/stubs/TractionUnit.java" bluetooth 2001.4 1 0 1001 &
pids+=($!)
java -cp "$cp" "$top/stubs/TractionUnit.java" serial COM1.device 4000.1 3 1 2002 &
pids+=($!)
sleep 4

echo "Bluetooth id to type into the connection dialog: $BT_ID (serial unit: COM1)"
java -cp "$cp" "${emu[@]}" -Dgnu.io.rxtx.SerialPorts=COM1 com.telsavio.swingui.TractionMain "$@"
