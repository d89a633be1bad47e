package session;

import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.jni.JniAdExt;

import app.session.FileManagerViewModel;
import collection.ListenerSet;

/**
 * Carries out the engine's file manager requests on the app's file manager model, on the main
 * thread, and keeps the client callbacks registered through JniAdExt.dispatchClientCallbacks.
 */
public class SessionManager {
    private final ListenerSet<JniAdExt.ClientCallbacks> callbacks = new ListenerSet<>();

    public void add(JniAdExt.ClientCallbacks c) {
        callbacks.add(c);
    }

    private static FileManagerViewModel model() {
        MainApplication app = MainApplication.getInstance();
        return app == null ? null : app.getTransferState();
    }

    /**
     * The incoming side's file manager waits for the storage permission: the resumed main activity
     * asks the user for it (its UiListener.onPermissionsNeeded starts the all-files flow); in the
     * background the engine's notification asks.
     */
    public void requestStoragePermission() {
        FileManagerViewModel m = model();
        if (m != null) {
            m.setPendingFlag(true);
        }
        JniAdExt.UiListener ui = JniAdExt.getUiListener();
        if (ui != null) {
            ui.onPermissionsNeeded();
        }
    }

    public void clearPending() {
        FileManagerViewModel m = model();
        if (m != null) {
            m.setPendingFlag(false);
        }
    }

    /** Lists both sides again. */
    public void refresh() {
        JniAdExt.fileManagerOnRefreshClicked(true);
        JniAdExt.fileManagerOnRefreshClicked(false);
    }

    public void clear() {
        FileManagerViewModel m = model();
        if (m != null) {
            m.clearItems(true);
            m.clearItems(false);
        }
    }

    public void reload() {
        FileManagerViewModel m = model();
        if (m != null) {
            m.setLoaded(false);
        }
        refresh();
    }

    public void load() {
        FileManagerViewModel m = model();
        if (m != null) {
            m.setLoaded(true);
        }
    }

    public void open() {
        FileManagerViewModel m = model();
        if (m != null) {
            m.setReady(true);
        }
    }

    public void openFolder(String path) {
        FileManagerViewModel m = model();
        if (m != null) {
            m.setCurrentPath(path);
        }
    }

    /** The lists of both sides are shown again from the model. */
    public void refreshView() {
        JniAdExt.notifyFileListChanged(true);
        JniAdExt.notifyFileListChanged(false);
    }

    public void reset() {
        FileManagerViewModel m = model();
        if (m != null) {
            m.reset();
        }
    }
}
