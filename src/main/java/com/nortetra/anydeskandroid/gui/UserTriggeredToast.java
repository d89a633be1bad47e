package com.nortetra.anydeskandroid.gui;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.nortetra.anydeskandroid.AppUtils;

/**
 * Keeps at most one toast alive and cancels it when the owning activity or fragment reaches the
 * lifecycle event handled in onPause.
 */
public class UserTriggeredToast {
    public UserTriggeredToast(AppCompatActivity activity) {
        activity.getLifecycle().addObserver(createLifecycleObserver());
    }

    public UserTriggeredToast(Fragment fragment) {
        fragment.getLifecycle().addObserver(createLifecycleObserver());
    }

    private DefaultLifecycleObserver createLifecycleObserver() {
        return new DefaultLifecycleObserver() {
            @Override
            public void onCreate(LifecycleOwner owner) {
            }

            @Override
            public void onStart(LifecycleOwner owner) {
            }

            @Override
            public void onResume(LifecycleOwner owner) {
            }

            @Override
            public void onPause(LifecycleOwner owner) {
                AppUtils.cancelToast(toast);
                // Cleared so the next showToast does not pass an already cancelled toast.
                toast = null;
            }

            @Override
            public void onStop(LifecycleOwner owner) {
            }

            @Override
            public void onDestroy(LifecycleOwner owner) {
            }
        };
    }

    public void cancel() {
        AppUtils.cancelToast(toast);
    }

    // show the toast on the main thread, passing on the previous one
    public void showToast(final Context context, final String text) {

        // Posted to the main thread, so toast is only written there.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                toast = AppUtils.showToast(context, text, Toast.LENGTH_SHORT, toast);
            }
        });
    }

    private Toast toast;
}
