package com.nortetra.anydeskandroid.gui;

import androidx.appcompat.widget.Toolbar;

import com.nortetra.anydeskandroid.KeyHandler;
import com.nortetra.anydeskandroid.SpeedDialItem;
import com.nortetra.anydeskandroid.WindowFocusListener;

/**
 * The main window's host surface; listeners and content are set through it.
 */
public interface MainView {

    void setBackListener(BackPressListener listener);

    void setCloseListener(KeyHandler listener);

    void setColor(int color);

    void setDrawerListener(KeyHandler listener);

    void setFullscreen(boolean fullscreen);

    void setHint(String hint);

    void setItemListener(ItemSelectListener listener);

    void setMargins(int left, int top, int right, int bottom);

    void setMenuListener(WindowFocusListener listener);

    void setProgress(int progress);

    void setSpeedDial(SpeedDialItem[] items);

    void setSubtitle(String subtitle);

    void setTitle(String title);

    void setToolbar(Toolbar t);

    boolean isShowing();

    void hideKeyboard();

    void refresh();

    void hideProgress();

    /**
     * listItemID is the same identifier passed to ItemSelectListener.
     */
    boolean hasItem(String listItemID);

    /**
     * icon and title are integer identifiers, the other texts are given directly.
     */
    void showDialog(int icon, int title, String subtitle, String hint, String tagString);

    void showEntry(long bgColor, String title, String subtitle);

    void showHome();

    void showMessage(String text);

    void showProgress();

    Toolbar getToolbar();

    interface BackPressListener {
        void onBackPressed();
    }

    interface ItemSelectListener {
        void onItemSelected(String listItemID);
    }
}
