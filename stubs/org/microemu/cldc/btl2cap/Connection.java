package org.microemu.cldc.btl2cap;

import java.io.IOException;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the phone's JSR-82 link: MicroEmulator opens a "btl2cap:" URL through this class,
 * which hands it on to BlueCove (on the emulator stack, BlueCove's emulated radio).
 */
public class Connection implements ConnectionImplementation {

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		return com.intel.bluetooth.MicroeditionConnector.open(name, mode, timeouts);
	}
}
