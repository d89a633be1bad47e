/*
 * Tracks the Android services the app starts, keeping one state record per service class under a
 * single lock. Starts go through startServiceWithIntent, which uses a foreground start on API 26+
 * and marks the record running; services report back through onServiceStarted and
 * onServiceDestroyed. On API 26+ a stop waits until the service has reported its start. A stop
 * requested earlier is queued and checked again by stopCheckTask after a delay. stopAllServices
 * sets shuttingDown, which makes later start calls fail.
 */
package com.nortetra.anydeskandroid;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.nortetra.jnilib.Logging;

import java.util.Hashtable;

public class ServiceManager {
    final private Context context;
    final private Logging log;
    final private Object lock;


    /**
     * running means started here and not yet stopped. startRequested is set once the service
     * reports its start. stopRequested marks a deferred stop. stopped is true until a start and
     * again after the destroy report.
     */
    private class ServiceState {
        public Class<?> serviceClass;
        public boolean running;
        public boolean startRequested;
        public boolean stopRequested;
        public boolean stopped;

        public ServiceState(Class<?> serviceClass) {
            this.serviceClass = serviceClass;
            this.running = false;
            this.startRequested = false;
            this.stopRequested = false;
            this.stopped = true;
        }
    }

    final private Hashtable<Class<?>, ServiceState> serviceStates;
    private boolean shuttingDown;

    /**
     * Stops every service that has both reported its start and a pending stop. A service that
     * still has not reported keeps stopRequested set and is checked again only when another stop
     * check is scheduled.
     */
    private Runnable stopCheckTask = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                for (ServiceState st : serviceStates.values()) {
                    if (st.startRequested && st.stopRequested) {
                        st.startRequested = false;
                        st.stopRequested = false;
                        st.running = false;
                        stopServiceNow(st.serviceClass);
                    }
                }
            }
        }
    };

    public Intent createIntent(Class<?> serviceClass) {
        return new Intent(context, serviceClass);
    }

    private void stopServiceNow(Class<?> serviceClass) {
        try {
            log.info("stopping service " + serviceClass.getSimpleName());
            Intent intent = createIntent(serviceClass);
            context.stopService(intent);
        } catch (Throwable ex) {
            log.error("cannot stop service '" + serviceClass.getSimpleName() + "': " + ex.getMessage());
        }
    }

    private void scheduleStopCheck() {
        // Posts the check on the main handler with a delay of 10000, written as 5000 * 2.
        AppUtils.postDelayedToMainHandler(stopCheckTask, 5000 * 2);
    }

    public ServiceManager(Context context) {
        this.log = new Logging("ServiceManager");
        this.lock = new Object();
        this.serviceStates = new Hashtable<Class<?>, ServiceState>();
        this.context = context;
        this.shuttingDown = false;
    }

    /**
     * The platform start call comes before any state change, so if it throws, the record is
     * untouched and false is returned. A successful start clears any deferred stop and any earlier
     * start report.
     */
    public boolean startServiceWithIntent(Class<?> serviceClass, Intent intent) {
        if (shuttingDown) {
            return false;
        }

        try {
            synchronized (lock) {
                if (Build.VERSION.SDK_INT >= 26) /* Oreo */ {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
                ServiceState state = serviceStates.get(serviceClass);
                if (state == null) {
                    state = new ServiceState(serviceClass);
                    serviceStates.put(serviceClass, state);
                }
                state.running = true;
                state.startRequested = false;
                state.stopRequested = false;
                state.stopped = false;
            }
            return true;
        } catch (Throwable ex) {
            log.error("cannot start service '" + serviceClass.getSimpleName() + "': " + ex.getMessage());
            return false;
        }
    }

    /**
     * Sends the "disconnect" action to the VPN service, with a plain startService even on API 26+,
     * and only if the VPN was started through this manager. Clearing stopped keeps
     * hasActiveServices true until the destroy report arrives.
     */
    public void disconnectVpn() {
        synchronized (lock) {
            ServiceState state = serviceStates.get(AdVpnService.class);
            if (state != null) {
                state.stopped = false;
                Intent intent = createIntent(AdVpnService.class);
                intent.setAction("disconnect");
                try {
                    context.startService(intent);
                } catch (Throwable ex) {
                    log.error("cannot stop VPN service: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * The intent of the system's screen capture consent.
     */
    public Intent buildIntent() {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        return manager.createScreenCaptureIntent();
    }

    /**
     * With the capture granted, starts the screen sharing service of the incoming session.
     */
    public void startSession(int resultCode, Intent data) {
        MainApplication.getInstance().startIncomingService();
    }

    public boolean startServiceClass(Class<?> serviceClass) {
        return startServiceWithIntent(serviceClass, createIntent(serviceClass));
    }

    /**
     * The value travels as the "addr" extra only for the "connect" action; other actions carry no
     * extra. The intent is built with the caller's context, not the stored one.
     */
    public boolean startVpn(final Context context, final String action, final String value) {
        if (shuttingDown) {
            return false;
        }

        Intent intent = new Intent(context, AdVpnService.class);
        intent.setAction(action);
        if ("connect".equals(action)) {
            intent.putExtra("addr", value);
        }

        return startServiceWithIntent(AdVpnService.class, intent);
    }

    /**
     * On API 26+ a running service that has reported its start stops at once. One that has not
     * reported yet gets a deferred stop, and one not running is left alone. Below API 26 the stop
     * is immediate, and a class never started here is stopped directly.
     */
    public void requestStop(Class<?> serviceClass) {
        synchronized (lock) {
            ServiceState state = serviceStates.get(serviceClass);
            if (state != null) {
                if (Build.VERSION.SDK_INT >= 26) /* Oreo */ {
                    if (state.running) {
                        if (state.startRequested) {
                            state.running = false;
                            stopServiceNow(serviceClass);
                        } else {
                            state.stopRequested = true;
                            scheduleStopCheck();
                        }
                    }
                } else {
                    state.running = false;
                    stopServiceNow(serviceClass);
                }
            } else {
                stopServiceNow(serviceClass);
            }
        }
    }

    /**
     * shuttingDown is set before the loop so no new start slips in; each requestStop takes the
     * lock itself.
     */
    public void stopAllServices() {
        shuttingDown = true;
        for (ServiceState state : serviceStates.values()) {
            requestStop(state.serviceClass);
        }
    }

    /**
     * Called when a service reports that it has started; this unblocks an immediate stop on API
     * 26+.
     */
    public void onServiceStarted(Class<?> serviceClass) {
        synchronized (lock) {
            ServiceState state = serviceStates.get(serviceClass);
            if (state != null) {
                state.startRequested = true;
            } else {
                log.error("unexpected start for " + serviceClass.getName());
            }
        }
    }

    public void onServiceDestroyed(Class<?> serviceClass) {
        synchronized (lock) {
            ServiceState state = serviceStates.get(serviceClass);
            if (state != null) {
                state.stopped = true;
            } else {
                log.error("unexpected destroy for " + serviceClass.getName());
            }
        }
    }

    public boolean isRunning(Class<?> serviceClass) {
        synchronized (lock) {
            ServiceState state = serviceStates.get(serviceClass);
            if (state == null) {
                return false;
            }
            return state.running;
        }
    }

    /**
     * Counts every record not yet reported destroyed, including ones with a stop still pending.
     */
    public boolean hasActiveServices() {
        synchronized (lock) {
            for (ServiceState state : serviceStates.values()) {
                if (!state.stopped) return true;
            }
        }
        return false;
    }
}
