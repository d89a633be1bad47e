package com.nortetra.anydeskandroid.adcontrol;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's device admin component; tells its listeners when the admin is enabled or disabled.
 */
public class AdDeviceAdminReceiver extends DeviceAdminReceiver {
    public interface AdminListener {
        void onEnabled(Context context, Intent intent);

        void onDisabled(Context context, Intent intent);
    }

    private static final CopyOnWriteArrayList<AdminListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(AdminListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void removeListener(AdminListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        for (AdminListener listener : listeners) {
            listener.onEnabled(context, intent);
        }
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        for (AdminListener listener : listeners) {
            listener.onDisabled(context, intent);
        }
    }
}
