package com.nortetra.anydeskandroid.gui;

import androidx.appcompat.widget.Toolbar;

import com.nortetra.anydeskandroid.KeyHandler;
import com.nortetra.anydeskandroid.SpeedDialItem;
import com.nortetra.anydeskandroid.WindowFocusListener;

/**
 * The main window's host surface; listeners and content are set through it.
 */
public interface MainView {

    default void setBackListener(BackPressListener listener) {
        setTutorialListener(listener);
    }

    default void setCloseListener(KeyHandler listener) {
        addKeyHandler(listener);
    }

    // setColor, setProgress, refresh, hideProgress and showProgress have no caller and no
    // implementer in this tree; they do nothing.
    default void setColor(int color) {
    }

    default void setDrawerListener(KeyHandler listener) {
        removeKeyHandler(listener);
    }

    void setFullscreen(boolean fullscreen);

    default void setHint(String hint) {
        connectVpn(hint);
    }

    void setItemListener(ItemSelectListener listener);

    default void setMargins(int left, int top, int right, int bottom) {
        setGestureExclusionRect(left, top, right, bottom);
    }

    default void setMenuListener(WindowFocusListener listener) {
        setWindowFocusListener(listener);
    }

    default void setProgress(int progress) {
    }

    void setSpeedDial(SpeedDialItem[] items);

    default void setSubtitle(String subtitle) {
        connect(subtitle);
    }

    default void setTitle(String title) {
        startFileTransfer(title);
    }

    void setToolbar(Toolbar t);

    boolean isShowing();

    void hideKeyboard();

    default void refresh() {
    }

    default void hideProgress() {
    }

    /**
     * listItemID is the same identifier passed to ItemSelectListener.
     */
    boolean hasItem(String listItemID);

    /**
     * Same as createShortcut: the two integers are the icon's gradient colours.
     */
    default void showDialog(int icon, int title, String subtitle, String hint, String tagString) {
        createShortcut(icon, title, subtitle, hint, tagString);
    }

    default void showEntry(long bgColor, String title, String subtitle) {
        showTunnel(bgColor, title, subtitle);
    }

    default void showHome() {
        hideKeyboard();
    }

    default void showMessage(String text) {
        removeShortcut(text);
    }

    default void showProgress() {
    }

    Toolbar getToolbar();

    void addKeyHandler(KeyHandler handler);

    void removeKeyHandler(KeyHandler handler);

    void setWindowFocusListener(WindowFocusListener listener);

    void setTutorialListener(TutorialListener listener);

    void setGestureExclusionRect(int left, int top, int width, int height);

    default void setNubsiRect(int left, int top, int width, int height) {
        setGestureExclusionRect(left, top, width, height);
    }

    /**
     * The connection view registers itself for window focus changes while its view exists.
     */
    default void setConnectionFragment(WindowFocusListener fragment) {
        setWindowFocusListener(fragment);
    }

    /**
     * Pause and resume of the connection view need nothing from the host beyond what
     * setConnectionFragment and the key handlers already do.
     */
    default void onConnectionPaused(WindowFocusListener fragment) {
    }

    default void onConnectionResumed(WindowFocusListener fragment) {
    }

    void openDrawer();

    void closeDrawer();

    void connect(String address);

    void startFileTransfer(String address);

    default void browseFiles(String address) {
        startFileTransfer(address);
    }

    default void openFileManager(String address) {
        startFileTransfer(address);
    }

    void connectVpn(String address);

    /**
     * VPN to the remote of the running session.
     */
    void startVpnSession();

    default void connectVpn() {
        startVpnSession();
    }

    void disconnectVpn();

    void showTunnel(long cid, String alias, String address);

    default void openTcpTunnel(long cid, String alias, String address) {
        showTunnel(cid, alias, address);
    }

    /**
     * Home-screen shortcut; flags and mode are the two gradient colours of the icon.
     */
    void createShortcut(int flags, int mode, String id, String name, String action);

    void removeShortcut(String id);

    /**
     * Ends the incoming session with this id.
     */
    void setCaptureFlags(int sessionId);

    default void disconnect(int sessionId) {
        setCaptureFlags(sessionId);
    }

    /**
     * Shows the session dialog (with its permissions) of the incoming session with this id.
     */
    void showSessionStatus(int sessionId);

    default void showPermissions(int sessionId) {
        showSessionStatus(sessionId);
    }

    interface TutorialListener {
        void onTutorialStarted();
    }

    /**
     * The home screen registers itself with setBackListener; the drawer's tutorial item reaches it
     * as onBackPressed.
     */
    interface BackPressListener extends TutorialListener {
        void onBackPressed();

        default void onTutorialStarted() {
            onBackPressed();
        }
    }

    interface ItemSelectListener {
        void onItemSelected(String listItemID);
    }
}
