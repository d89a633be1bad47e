/*
 * Keeps the notification sounds for an incoming connection request, session creation and session
 * close, each stored as a URI string in preferences. reload reads all three, falling back to the
 * system default notification sound. Each setter updates the in-memory value and writes it to
 * preferences.
 */
package app.session;

import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import com.nortetra.anydeskandroid.AppUtils;

public class NotificationSounds
{
  private final SharedPreferences preferences;
  private final Uri defaultSound;
  private Uri incomingRequestSound;
  private Uri sessionCreateSound;
  private Uri sessionCloseSound;

  public NotificationSounds(SharedPreferences preferences)
  {
    this.defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    this.preferences = preferences;
    this.reload();
  }

  private synchronized Uri loadSound(SharedPreferences preferences, String key)
  {
    // A missing preference returns the default sound rather than null.
    String tmpUri = AppUtils.getStringPref(preferences, key, null);
    if (tmpUri == null)
      return this.defaultSound;
    Uri result = Uri.parse(tmpUri);
    return (result == null) ? this.defaultSound : result;
  }

  private synchronized void saveSound(SharedPreferences preferences, String key, Uri uri)
  {
    // A null uri is passed to the preference helper as null instead of being turned into a string.
    AppUtils.putStringPref(preferences, key, (uri == null) ? null : uri.toString());
  }

  public synchronized void reload()
  {
    this.incomingRequestSound = this.loadSound(this.preferences, "notification_sound_incoming_connection_request");
    this.sessionCreateSound = this.loadSound(this.preferences, "notification_sound_session_creation");
    this.sessionCloseSound = this.loadSound(this.preferences, "notification_sound_session_close");
  }

  public synchronized Uri getDefaultSound()
  {
    return this.defaultSound;
  }

  public synchronized Uri getIncomingRequestSound()
  {
    return this.incomingRequestSound;
  }

  public synchronized Uri getSessionCloseSound()
  {
    return this.sessionCloseSound;
  }

  public synchronized Uri getSessionCreateSound()
  {
    return this.sessionCreateSound;
  }

  public synchronized void setIncomingRequestSound(Uri uri)
  {
    // The value is kept exactly as given, null included. Only reload replaces a missing stored
    // value with the default.
    this.incomingRequestSound = uri;
    this.saveSound(this.preferences, "notification_sound_incoming_connection_request", uri);
  }

  public synchronized void setSessionCloseSound(Uri uri)
  {
    this.sessionCloseSound = uri;
    this.saveSound(this.preferences, "notification_sound_session_close", uri);
  }

  public synchronized void setSessionCreateSound(Uri uri)
  {
    this.sessionCreateSound = uri;
    this.saveSound(this.preferences, "notification_sound_session_creation", uri);
  }
}
