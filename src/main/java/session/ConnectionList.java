package session;

import com.nortetra.anydeskandroid.SessionInfo;
import com.nortetra.jni.JniAdExt;

import java.util.HashSet;
import java.util.Hashtable;

import collection.ListenerSet;

/**
 * The incoming connections shown to the user: a request is added, its start is announced,
 * possibly marked as a scam, and removed when it ends. Registered listeners are
 * told each change. Used on the main thread.
 */
public class ConnectionList {
    private final Hashtable<Integer, SessionInfo> sessions = new Hashtable<>();
    private final HashSet<Integer> scams = new HashSet<>();
    private final ListenerSet<JniAdExt.FileManagerListener> listeners = new ListenerSet<>();

    public void addListener(JniAdExt.FileManagerListener listener) {
        listeners.add(listener);
    }

    /** A new incoming request. */
    public void addSession(SessionInfo info) {
        sessions.put(info.id, info);
        for (JniAdExt.FileManagerListener l : listeners) {
            l.onFileItem(info);
        }
    }

    /**
     * The session of a request has started. (SessionInfo.connected is not touched: it marks the
     * all-files access request as made, see JniAdExt.requestIncomingFileManagerSystemPermission.)
     */
    public void addSession(int id) {
        for (JniAdExt.FileManagerListener l : listeners) {
            l.onFileProgress4(id);
        }
    }

    public void removeSession(int id) {
        sessions.remove(id);
        scams.remove(id);
        for (JniAdExt.FileManagerListener l : listeners) {
            l.onFileHandled(id);
        }
    }

    /** The engine warns that the connection may be a scam. */
    public void markScam(int id) {
        SessionInfo info = sessions.get(id);
        if (info == null || !scams.add(id)) {
            return;
        }
        for (JniAdExt.FileManagerListener l : listeners) {
            l.onFileItem(info);
        }
    }
}
