/*
 * Holds one connection's display state in public fields; both the constructor and reset return it
 * to offline with no error, empty name and alias, and zeroed byte counters.
 */
package com.nortetra.anydeskandroid;

import app.modes.TunnelError;

public class ConnectionState {
	public String name;
	public boolean connected;
	public long bytesIn;
	public long bytesOut;
	public int errorCode;
	public int stateCode;
	public String alias;

	public ConnectionState() {
		reset();
	}

	public void reset() {
		stateCode = app.modes.ConnectionState.state_offline.getValue();
		errorCode = TunnelError.error_no_error.getValue();
		connected = false;
		name = "";
		alias = "";
		bytesIn = 0;
		bytesOut = 0;
	}
}
