/*
 * Builds and posts the app's status bar notifications and cancels them by fixed id. The
 * constructor makes sure two channels exist: a silent low-importance "nortetra" channel and a
 * high-importance "nortetra_headsup" channel. The build methods only return a Notification. The
 * show methods post straight to the NotificationManager under ids that the matching cancel methods
 * remove (101 download, 102 copy, 600 incoming request, 701 all-files permission). Taps open
 * MainActivity, except on the download notifications, which use AppUtils.createFileManagerIntent.
 * After release the show and cancel methods do nothing.
 */
package com.nortetra.anydeskandroid;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.format.Formatter;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.nortetra.anydeskandroid.gui.activity.MainActivity;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;
import app.input.LicenseKey;

import java.io.IOException;
import java.util.Locale;

public class NotificationHelper {

    /**
     * Android 12 and newer require each PendingIntent to state whether it is mutable, so
     * FLAG_IMMUTABLE is added there; older versions get 0 and their default behaviour.
     */
    private static final int immutableFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;

    /**
     * Static, so the check-then-create of channels is serialised across all instances, not just
     * within one.
     */
    private static final Object channelLock = new Object();
    private Context context;
    private NotificationManager notificationManager;
    private final Logging logger = new Logging("NotificationTool");

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0, so their creation is guarded by
        // AppUtils.isOreoOrNewer.
        if (AppUtils.isOreoOrNewer()) {
            synchronized (channelLock) {
                if (notificationManager.getNotificationChannel("nortetra") == null) {
                    NotificationChannel channel =
                            new NotificationChannel("nortetra", "Remoto", NotificationManager.IMPORTANCE_LOW);
                    channel.setDescription("Remoto notifications");
                    // Both channels have their sound cleared. On Android 8.0 and newer the
                    // channel's sound wins over a sound set on a single notification, so the
                    // setSound calls further down do not make these notifications audible there.
                    channel.setSound(null, null);
                    notificationManager.createNotificationChannel(channel);
                }
                if (notificationManager.getNotificationChannel("nortetra_headsup") == null) {
                    // High importance lets notifications on this channel appear as heads-up
                    // pop-ups; the all-files permission and incoming request notifications use it.
                    NotificationChannel channel = new NotificationChannel("nortetra_headsup", "Remoto Heads-up", NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription("Remoto heads-up notifications");
                    channel.setSound(null, null);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }
    }

    /**
     * Builds the tap target for the download notifications; FLAG_UPDATE_CURRENT replaces the
     * extras of an existing matching PendingIntent instead of keeping old ones.
     */
    private PendingIntent buildMainPendingIntent(Context context) {
        Intent intent = AppUtils.createFileManagerIntent(context);
        int flags = immutableFlag | PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getActivity(context, IdGenerator.nextId(), intent, flags);
    }

    public void cancelPermissionNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(700);
        }
    }

    public void cancelAllFilesNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(701);
        }
    }

    public void cancelConnectionNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(200);
        }
    }

    public void cancelIncomingRequestNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(600);
        }
    }

    public void cancelAllNotifications() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    public void cancelPlaybackNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(300);
        }
    }

    public void cancelCopyNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(102);
        }
    }

    public void cancelDownloadNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(101);
        }
    }

    /**
     * Drops both references; afterwards the show methods return early, the cancel methods do
     * nothing and isChannelBlocked answers false.
     */
    public void release() {
        context = null;
        notificationManager = null;
    }

    /**
     * Returns, without posting it, an ongoing notification for a connected session. A null image
     * falls back to the unknown_user drawable, and sessionIdentifier is filled into the translated
     * "connected" text through String.format.
     */
    public Notification buildSessionConnectedNotification(Context context, String sessionIdentifier, Bitmap decodedImage) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nortetra");
        builder.setSmallIcon(R.drawable.ic_notify_connected);
        if (decodedImage == null) {
            builder.setLargeIcon(AppUtils.drawableResToBitmap(context, R.drawable.unknown_user));
        } else {
            builder.setLargeIcon(decodedImage);
        }
        builder.setColor(AppUtils.getColor(context, R.color.colorPrimary));
        builder.setContentTitle(JniAdExt.getTranslation("ad.status.chat.connection.established"));
        builder.setContentText(String.format(JniAdExt.getTranslation("ad.status.sess.connected"), sessionIdentifier));

        Intent activityIntent = new Intent(context, MainActivity.class);
        builder.setContentIntent(PendingIntent.getActivity(context, IdGenerator.nextId(), activityIntent, immutableFlag));

        // Not auto-cancelled and marked ongoing, and FLAG_NO_CLEAR is added after build, so
        // tapping it or clearing the shade leaves it in place.
        builder.setAutoCancel(false);
        builder.setOngoing(true);

        Notification notification = builder.build();
        // The flags are OR-ed into the built Notification because the builder has no setter for
        // FLAG_FOREGROUND_SERVICE.
        notification.flags |= (Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE);
        return notification;
    }

    /**
     * Final state of the file manager notification: a full 100 of 100 bar, auto-cancel, and a tap
     * that opens MainActivity with "cmd" 7, while buildFileManagerProgressNotification sends 6.
     */
    public Notification buildFileManagerFinishedNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nortetra");
        builder.setSmallIcon(R.drawable.ic_notify_browse_files);
        builder.setColor(AppUtils.getColor(context, R.color.colorPrimary));
        builder.setContentTitle(JniAdExt.getTranslation("ad.status.file_manager.title"));
        builder.setContentText(JniAdExt.getTranslation("ad.status.file_manager.msg.finished"));
        builder.setProgress(100, 100, false);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);

        Intent targetIntent = new Intent(context, MainActivity.class);
        targetIntent.putExtra("cmd", 7);
        int flags = immutableFlag | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, IdGenerator.nextId(), targetIntent, flags);
        builder.setContentIntent(pendingIntent);

        // Lights blink 500 ms on and 500 ms off, and the vibrate pattern waits 500 ms, then
        // vibrates 500 ms. On Android 8.0 and newer the channel settings decide these instead.
        builder.setLights(AppUtils.getColor(context, R.color.colorPrimary), 500, 500);
        builder.setVibrate(new long[]{500, 500});
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        return notification;
    }

    /**
     * Returns a determinate progress notification for the file manager, e.g. maxProgress 200 and
     * progress 50 fill a quarter of the bar. setOnlyAlertOnce keeps a caller that re-posts it
     * under one id from alerting again on each update.
     */
    public Notification buildFileManagerProgressNotification(Context context, int maxProgress, int progress) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nortetra");
        builder.setSmallIcon(R.drawable.ic_notify_browse_files);
        builder.setColor(AppUtils.getColor(context, R.color.colorPrimary));
        builder.setContentTitle(JniAdExt.getTranslation("ad.status.file_manager.title"));
        builder.setContentText(JniAdExt.getTranslation("ad.status.file_manager.msg.progress"));
        builder.setProgress(maxProgress, progress, false);
        builder.setOnlyAlertOnce(true);

        Intent targetIntent = new Intent(context, MainActivity.class);
        targetIntent.putExtra("cmd", 6);
        int flags = immutableFlag | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, IdGenerator.nextId(), targetIntent, flags);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        return notification;
    }

    /**
     * Returns, without posting it, an ongoing notification for an active session. It shows the
     * user image from imageData or the unknown_user fallback, text built from the session type in
     * flags and from the name and address, and a Disconnect action.
     */
    public Notification buildConnectionNotification(Context context, int sessionIndex, String name, long address, byte[] imageData, long flags) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nortetra");
        builder.setSmallIcon(R.drawable.ic_notify_connected);

        Bitmap imageBitmap = null;
        // Null data leaves imageBitmap null; an IOException from decoding is only logged, and the
        // fallback icon is used in both cases.
        if (imageData != null) {
            try {
                imageBitmap = JniAdExt.decodeBitmap(imageData);
            } catch (IOException e) {
                logger.warn("cannot decode user image: " + e.getMessage());
            }
        }

        if (imageBitmap != null) {
            builder.setLargeIcon(imageBitmap);
        } else {
            builder.setLargeIcon(AppUtils.drawableResToBitmap(context, R.drawable.unknown_user));
        }

        builder.setColor(AppUtils.getColor(context, R.color.colorPrimary));
        builder.setContentTitle(JniAdExt.getTranslation("ad.status.chat.connection.established"));

        StringBuilder textBuilder = new StringBuilder();
        String displayName = AppUtils.formatSizeDefault(name, address);
        textBuilder.append(AppUtils.connectedText(SessionType.fromFlags(flags), displayName, logger));

        // Without the hide-watermark license feature a second, translated line is appended.
        // BigTextStyle below lets the expanded view show both lines, while the collapsed view
        // shows the plain content text.
        boolean hasPro = JniAdExt.isLicenseFeatureEnabled(LicenseKey.KEY_LICENSE_FEATURE_HIDE_WATERMARK);
        if (!hasPro) {
            textBuilder.append("\n");
            textBuilder.append(JniAdExt.getTranslation("ad.watermark.license.needs_review_by_legal.android"));
        }

        builder.setContentText(textBuilder.toString());
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(textBuilder.toString()));

        Intent contentIntent = new Intent(context, MainActivity.class);
        builder.setContentIntent(PendingIntent.getActivity(context, IdGenerator.nextId(), contentIntent, immutableFlag));

        // The Disconnect action is a second PendingIntent to MainActivity carrying "cmd" 1 and the
        // session index. Extras do not make two PendingIntents differ, so its own request code
        // keeps it apart from the content intent, which targets the same component.
        Intent action = new Intent(context, MainActivity.class);
        action.putExtra("cmd", 1);
        action.putExtra("session_idx", sessionIndex);
        PendingIntent actionIntent = PendingIntent.getActivity(context, IdGenerator.nextId(), action, immutableFlag);

        builder.addAction(new NotificationCompat.Action.Builder(
                IconCompat.createWithResource(this.context, R.drawable.ic_status_disconnected),
                JniAdExt.getTranslation("ad.accept.btn.disconnect"), actionIntent
        ).build());

        builder.setAutoCancel(false);
        builder.setOngoing(true);

        Notification notification = builder.build();
        notification.flags |= (Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE);
        return notification;
    }

    /**
     * Ongoing notification while the background service runs; it has a title and no content text.
     */
    public Notification buildServiceRunningNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nortetra");
        builder.setSmallIcon(R.drawable.ic_notify_main_service);
        builder.setColor(AppUtils.getColor(context, R.color.colorPrimary));
        builder.setContentTitle(JniAdExt.getTranslation("ad.status.service.android.running.title"));

        Intent activityIntent = new Intent(context, MainActivity.class);
        builder.setContentIntent(PendingIntent.getActivity(context, IdGenerator.nextId(), activityIntent, immutableFlag));

        builder.setAutoCancel(false);
        builder.setOngoing(true);

        Notification notification = builder.build();
        notification.flags |= (Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE);
        return notification;
    }

    /**
     * Ongoing notification while a recording is played back; name is filled into the translated
     * text through String.format.
     */
    public Notification buildPlaybackNotification(Context context, String name) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nortetra");
        builder.setSmallIcon(R.drawable.ic_notify_record);
        builder.setColor(AppUtils.getColor(context, R.color.colorPrimary));
        builder.setContentTitle(JniAdExt.getTranslation("ad.status.select_files.replay.title"));
        builder.setContentText(String.format(JniAdExt.getTranslation("ad.status.sess.playback"), name));

        Intent activityIntent = new Intent(context, MainActivity.class);
        builder.setContentIntent(PendingIntent.getActivity(context, IdGenerator.nextId(), activityIntent, immutableFlag));

        builder.setAutoCancel(false);
        builder.setOngoing(true);

        Notification notification = builder.build();
        notification.flags |= (Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE);
        return notification;
    }

    /**
     * Ongoing notification while the VPN runs; setOnlyAlertOnce keeps a re-post under the same id
     * from alerting again.
     */
    public Notification buildVpnStartedNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nortetra");
        builder.setSmallIcon(R.drawable.ic_notify_vpn);
        builder.setColor(AppUtils.getColor(context, R.color.colorPrimary));
        builder.setContentTitle(JniAdExt.getTranslation("ad.msg.vpn.started.android"));

        Intent activityIntent = new Intent(context, MainActivity.class);
        builder.setContentIntent(PendingIntent.getActivity(context, IdGenerator.nextId(), activityIntent, immutableFlag));

        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(false);
        builder.setOngoing(true);

        Notification notification = builder.build();
        notification.flags |= (Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE);
        return notification;
    }

    /**
     * True only when the channel exists and its importance is IMPORTANCE_NONE, which is how a
     * channel the user switched off reports; a missing channel or a released helper gives false.
     */
    public boolean isChannelBlocked(String channelId) {
        if (notificationManager == null) {
            return false;
        }
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        return channel != null &&
                channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * Posts or replaces the copy notification (id 102) with a determinate bar; setOnlyAlertOnce
     * keeps frequent updates silent after the first.
     */
    public void showCopyProgressNotification(int maxProgress, int progress, String title) {
        if (context == null || notificationManager == null) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nortetra");
        builder.setSmallIcon(R.drawable.ic_notify_copy);
        builder.setColor(AppUtils.getColor(context, R.color.colorPrimary));
        builder.setContentTitle(title);
        builder.setContentText(JniAdExt.getTranslation("ad.status.select_files.progress.msg"));
        builder.setProgress(maxProgress, progress, false);
        builder.setOnlyAlertOnce(true);

        notificationManager.notify(102, builder.build());
    }

    /**
     * Replaces the copy notification (id 102) with a text-only version that appends the total
     * size, formatted by Formatter.formatFileSize, in parentheses. No progress is set, so any bar
     * from an earlier update under this id disappears.
     */
    public void showCopySizeNotification(long sizeInBytes, String title) {
        if (context == null || notificationManager == null)
            return;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "nortetra");
        notificationBuilder.setSmallIcon(R.drawable.ic_notify_copy);
        notificationBuilder.setColor(AppUtils.getColor(context, R.color.colorPrimary));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(JniAdExt.getTranslation("ad.status.select_files.progress.msg") + " (" + Formatter.formatFileSize(context, sizeInBytes) + ")");
        notificationBuilder.setOnlyAlertOnce(true);

        notificationManager.notify(102, notificationBuilder.build());
    }

    /**
     * Copy notification (id 102) before the size or progress of the copy is known.
     */
    public void showPreparing() {
        if (context == null || notificationManager == null) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nortetra");
        builder.setSmallIcon(R.drawable.ic_notify_copy);
        builder.setColor(AppUtils.getColor(context, R.color.colorPrimary));
        builder.setContentTitle(JniAdExt.getTranslation("ad.status.select_files.progress.msg"));
        // Max 0, progress 0 and indeterminate true show a moving bar with no fraction.
        builder.setProgress(0, 0, true);
        builder.setOnlyAlertOnce(true);

        notificationManager.notify(102, builder.build());
    }

    /**
     * Replaces the download progress (id 101) with a full bar. setOnlyAlertOnce(false) lets this
     * last update alert even though the progress updates under the same id were silenced, and
     * auto-cancel removes it when the body is tapped.
     */
    public void showDownloadFinishedNotification() {
        if (context == null || notificationManager == null) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nortetra");
        builder.setSmallIcon(R.drawable.ic_notify_download);
        builder.setColor(AppUtils.getColor(context, R.color.colorPrimary));
        builder.setContentTitle(JniAdExt.getTranslation("ad.status.file_transfer.title"));
        builder.setContentText(JniAdExt.getTranslation("ad.status.file_transfer.msg.finished"));
        builder.setProgress(100, 100, false);
        builder.setOnlyAlertOnce(false);
        builder.setContentIntent(buildMainPendingIntent(context));
        builder.setAutoCancel(true);
        builder.setLights(AppUtils.getColor(context, R.color.colorPrimary), 500, 500);
        builder.setVibrate(new long[]{500, 500});
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        notificationManager.notify(101, builder.build());
    }

    /**
     * Posts or updates id 101 with a determinate bar, e.g. maxProgress 10 and progress 3 fill 30
     * percent; repeated calls alert only the first time.
     */
    public void showDownloadProgressNotification(int maxProgress, int progress) {
        if (context == null || notificationManager == null)
            return;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nortetra");
        builder.setSmallIcon(R.drawable.ic_notify_download);
        builder.setColor(AppUtils.getColor(context, R.color.colorPrimary));
        builder.setContentTitle(JniAdExt.getTranslation("ad.status.file_transfer.title"));
        builder.setContentText(JniAdExt.getTranslation("ad.status.file_transfer.msg.progress"));
        builder.setProgress(maxProgress, progress, false);
        builder.setOnlyAlertOnce(true);
        builder.setContentIntent(buildMainPendingIntent(context));

        notificationManager.notify(101, builder.build());
    }

    /**
     * Heads-up notification (id 701) asking for all-files access. The body and the OK action share
     * one PendingIntent to MainActivity, and Cancel sends a broadcast to
     * DismissFileManagerSystemPermissionReceiver. Auto-cancel covers only taps on the body, since
     * Android does not auto-cancel on action buttons.
     */
    public void showAllFilesPermissionNotification() {
        if (context == null || notificationManager == null)
            return;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nortetra_headsup");
        builder.setSmallIcon(R.drawable.ic_notify_browse_files);
        builder.setColor(AppUtils.getColor(context, R.color.colorPrimary));
        builder.setContentTitle(JniAdExt.getTranslation("ad.dlg.perm.all_files.title"));
        builder.setContentText(JniAdExt.getTranslation("ad.dlg.perm.all_files.msg"));
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);

        Intent targetIntent = new Intent(context, MainActivity.class);
        PendingIntent intent = PendingIntent.getActivity(context, IdGenerator.nextId(),
                targetIntent, immutableFlag);
        builder.setContentIntent(intent);

        builder.addAction(new NotificationCompat.Action.Builder(
                IconCompat.createWithResource(this.context, R.drawable.ic_status_connected),
                JniAdExt.getTranslation("ad.dlg.ok"), intent).build());

        Intent intentCancel = new Intent(context, DismissFileManagerSystemPermissionReceiver.class);
        PendingIntent cancelClickIntent = PendingIntent.getBroadcast(context, IdGenerator.nextId(),
                intentCancel, immutableFlag);
        builder.addAction(new NotificationCompat.Action.Builder(
                IconCompat.createWithResource(this.context, R.drawable.ic_status_disconnected),
                JniAdExt.getTranslation("ad.dlg.cancel"), cancelClickIntent).build());

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        notificationManager.notify(701, builder.build());
    }

    /**
     * Heads-up notification (id 600) for an incoming session request. The large icon is decoded
     * from info.publicKey and falls back to unknown_user when decoding throws or returns null. The
     * session type is passed as SessionType.fromFlags(info.timestamp).
     */
    public void showIncomingRequestNotification(SessionInfo info) {
        if (notificationManager == null || context == null) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nortetra_headsup");

        Bitmap image = null;
        try {
            image = JniAdExt.decodeBitmap(info.publicKey);
        } catch (IOException ignored) {
        }
        if (image == null) {
            builder.setLargeIcon(AppUtils.drawableResToBitmap(context, R.drawable.unknown_user));
        } else {
            builder.setLargeIcon(image);
        }

        builder.setSmallIcon(R.drawable.ic_notify_connecting);
        builder.setColor(AppUtils.getColor(this.context, R.color.colorPrimary));
        builder.setContentTitle(JniAdExt.getTranslation("ad.accept.title.android"));
        // The second argument reads "<address> (<sessionKey>)", with the key printed through
        // AppUtils.toUnsignedString.
        builder.setContentText(AppUtils.connectingText(SessionType.fromFlags(info.timestamp),
                String.format(Locale.getDefault(), "%s (%s)", info.address, AppUtils.toUnsignedString(info.sessionKey))));
        builder.setAutoCancel(true);

        Intent targetIntent = new Intent(context, MainActivity.class);
        PendingIntent intent = PendingIntent.getActivity(context, IdGenerator.nextId(),
                targetIntent, immutableFlag);
        builder.setContentIntent(intent);

        // Open reuses the content PendingIntent, so it does the same as tapping the body.
        builder.addAction(new NotificationCompat.Action.Builder(
                IconCompat.createWithResource(this.context, R.drawable.ic_status_connected),
                JniAdExt.getTranslation("ad.dlg.session_invitation.open_nortetra"), intent).build());

        // Dismiss is a broadcast to DismissIncomingRequestReceiver carrying info.id under
        // "session_idx", the same key that the Disconnect action in buildConnectionNotification
        // uses.
        Intent intentDismiss = new Intent(context, DismissIncomingRequestReceiver.class);
        intentDismiss.putExtra("session_idx", info.id);
        PendingIntent dismissClickIntent = PendingIntent.getBroadcast(context, IdGenerator.nextId(),
                intentDismiss, immutableFlag);
        builder.addAction(new NotificationCompat.Action.Builder(
                IconCompat.createWithResource(this.context, R.drawable.ic_status_disconnected),
                JniAdExt.getTranslation("ad.accept.btn.dismiss"), dismissClickIntent).build());

        notificationManager.notify(600, builder.build());
    }
}
