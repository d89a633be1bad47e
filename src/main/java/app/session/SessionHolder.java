/*
 * Holds the current session object; getSession and setSession lock on the holder, and it starts
 * out empty.
 */
package app.session;

import com.nortetra.anydeskandroid.SessionInfo;

public class SessionHolder {
  private SessionInfo session;
  public SessionHolder() {
    clear();
  }
  public synchronized SessionInfo getSession () {
    return session;
  }

  public synchronized void setSession (SessionInfo session) {
    this.session = session;
  }

  public void clear ()   {
    this.session = null;
  }
}
