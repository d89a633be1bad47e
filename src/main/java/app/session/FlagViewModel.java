/*
 * Holds one boolean flag for the host session; the flag is guarded by the instance lock and is
 * false after construction and after reset.
 */
package app.session;

import androidx.lifecycle.ViewModel;

import com.nortetra.anydeskandroid.SessionInfo;

public class FlagViewModel extends ViewModel {
	public final SessionInfo host;
	private boolean flagSet;

	public FlagViewModel(SessionInfo host) {
		this.host = host;
		reset();
	}

	public synchronized void reset() {
		flagSet = false;
	}

	public synchronized boolean getFlagSet() {
		return flagSet;
	}

	public synchronized void setFlagSet(boolean flagSet) {
		this.flagSet = flagSet;
	}
}
