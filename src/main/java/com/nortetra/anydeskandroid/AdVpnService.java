/*
 * Runs a VPN service driven by intent actions. "start", "connect" and "incoming" bring it to the
 * foreground and report to the native layer. "disconnect", a null intent or an unknown action shut
 * it down. The static instance is set only after the foreground call succeeds and is cleared in
 * stopVpn, so getInstance returns null whenever no started service exists. establishTunnel, called
 * on that instance, builds the interface and returns its file descriptor.
 */
package com.nortetra.anydeskandroid;

import android.app.Notification;
import android.content.Intent;
import android.net.VpnService;
import android.os.BaseBundle;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import app.locale.VpnHelper;
import app.netinfo.AddressUtils;

import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.net.InetAddress;

public class AdVpnService extends VpnService {
    private final Logging log = new Logging("AdVpnService");

    private static AdVpnService instance;

    private ParcelFileDescriptor tunnel;

    // returns true if it was possible to start, false otherwise
    private boolean startVpn() {
        try {
            NotificationHelper notificationHelper = new NotificationHelper(this.getApplicationContext());
            Notification notification = notificationHelper.buildVpnStartedNotification(this.getApplicationContext());
            // Id 500 keeps this notification apart from the other services' foreground ids (200,
            // 300, 700).
            startForeground(500, notification);
        } catch (SecurityException e) {
            String message = "cannot start vpn service: " + e.getMessage();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later the failure goes through explode instead of error.
                log.explode(message);
            } else {
                log.error(message);
            }
            // A failed start also stops the service, and instance is never set.
            shutdown();
            return false;
        }

        instance = this;

        return true;
    }

    private void stopVpn(boolean stopSelfService) {
        VpnHelper.close(tunnel);
        tunnel = null;

        AppUtils.updateVpnStatus(this, true);

        instance = null;

        // onDestroy passes false because the service is already being torn down. stopSelf is
        // needed only for shutdowns triggered from a command or a revoke.
        if (stopSelfService) {
            stopSelf();
        }
        MainApplication.getInstance().onServiceStopped(getClass());
    }

    public int establishTunnel(InetAddress address, InetAddress dns, InetAddress route) {
        Builder b = new Builder();
        // The prefix length is computed from route, not from address.
        b.addAddress(address, AddressUtils.countPrefixBits(route));
        b.setSession(JniAdExt.translate("ad.vpn.session.notification.android"));
        tunnel = b.establish();
        return tunnel.getFd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopVpn(false);
    }

    @Override
    public void onRevoke() {
        // Revocation tears down the tunnel and stops the service before the base handler runs.
        shutdown();
        super.onRevoke();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system receives a null intent. There is no action to
        // replay, so the service stops.
        if (intent == null) {
            log.error("missing start command");
            shutdown();
            return START_NOT_STICKY;
        } else if ("disconnect".equals(intent.getAction())) {
            log.info("stopping service");
            shutdown();
            return START_NOT_STICKY;
        } else if ("start".equals(intent.getAction())) {
            if (!startVpn()) {
                return START_NOT_STICKY;
            }
            JniAdExt.onVpnStart();
            MainApplication.getInstance().onServiceStarted(getClass());
        } else if ("connect".equals(intent.getAction())) {
            if (!startVpn()) {
                return START_NOT_STICKY;
            }
            BaseBundle bundle = intent.getExtras();
            if (bundle != null) {
                String addr = bundle.getString("addr");
                if (addr != null) {
                    JniAdExt.onVpnConnect(addr);
                }
            }
            MainApplication.getInstance().onServiceStarted(getClass());
        } else if ("incoming".equals(intent.getAction())) {
            // The index is read before startVpn so the native side learns the outcome for that
            // session on both success and failure.
            int vpnIndex = MainApplication.getInstance().getVpnSessionIndex();
            if (!startVpn()) {
                JniAdExt.onVpnIncoming(vpnIndex, false);
                return START_NOT_STICKY;
            }
            JniAdExt.onVpnIncoming(vpnIndex, true);
            MainApplication.getInstance().onServiceStarted(getClass());
        } else {
            log.error("got invalid command: " + intent.getAction());
            shutdown();
            return START_NOT_STICKY;
        }

        // Only commands that started successfully return START_STICKY.
        return START_STICKY;
    }

    public static AdVpnService getInstance() {
        return instance;
    }

    private void shutdown() {
        stopVpn(true);
    }
}
