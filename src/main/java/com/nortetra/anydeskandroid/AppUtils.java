package com.nortetra.anydeskandroid;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.text.BidiFormatter;

import com.nortetra.anydeskandroid.gui.activity.MainActivity;
import com.nortetra.anydeskandroid.gui.activity.WebViewActivity;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.IllegalFormatException;
import java.util.Locale;

import app.control.ControlAppRegistry;
import app.input.SettingKey;

/**
 * Static helpers for threads, flags, preferences, toasts, formatting, intents, the clipboard,
 * bitmaps and files. AndroidUtils is the same class under a second name.
 */
public class AppUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected AppUtils() {
    }

    /** Runs r at once when called on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public static void runOnUiThread(Runnable r) {
        runOnMainThread(r);
    }

    /** Always posts r to the main thread, so it runs after the current message. */
    public static void postToMainHandler(Runnable r) {
        mainHandler.post(r);
    }

    public static void postToUiThread(Runnable r) {
        mainHandler.post(r);
    }

    public static void postOnUiThread(Runnable r) {
        mainHandler.post(r);
    }

    public static void postDelayedToMainHandler(Runnable r, long delayMs) {
        mainHandler.postDelayed(r, delayMs);
    }

    /** Milliseconds since boot, not counting deep sleep. */
    public static long getUptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    public static long getTimeMs() {
        return SystemClock.uptimeMillis();
    }

    /** True if every bit of flags is set in value. */
    public static boolean hasIntFlags(int value, int flags) {
        return (value & flags) == flags;
    }

    public static boolean hasIntFlag(int value, int flag) {
        return hasIntFlags(value, flag);
    }

    public static boolean hasFlag(long value, long flag) {
        return hasLongFlags(value, flag);
    }

    public static boolean hasLongFlags(long value, long flags) {
        return (value & flags) == flags;
    }

    public static boolean hasLongFlag(long value, long flag) {
        return hasLongFlags(value, flag);
    }

    public static boolean isBeforeMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isMarshmallowOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOreoOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isQOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    public static float getDimension(Resources res, int dimenId) {
        return res.getDimension(dimenId);
    }

    public static int getDimensionPixelSize(Resources res, int dimenId) {
        return res.getDimensionPixelSize(dimenId);
    }

    public static int dimenToPx(Resources res, int dimenId) {
        return res.getDimensionPixelSize(dimenId);
    }

    public static int getDimensionPx(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    /** Converts pixels to density-independent pixels of the default display. */
    public static float pxToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    public static boolean getBooleanPref(SharedPreferences prefs, String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public static void putBooleanPref(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static int getIntPref(SharedPreferences prefs, String key, int def) {
        return prefs.getInt(key, def);
    }

    public static void putIntPref(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static float getFloatPref(SharedPreferences prefs, String key, float def) {
        return prefs.getFloat(key, def);
    }

    public static void putFloatPref(SharedPreferences prefs, String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public static String getStringPref(SharedPreferences prefs, String key, String def) {
        return prefs.getString(key, def);
    }

    public static void putStringPref(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Stores the name shown to remote sides (partner API setDisplayName). */
    public static void saveDisplayName(SharedPreferences prefs, String name) {
        putStringPref(prefs, "display_name", name);
        JniAdExt.setConfigString(SettingKey.KEY_DISPLAY_NAME, name);
    }

    /** Toasts may be requested from any thread; they are shown on the main thread. */
    private static void toast(final Context context, final String text, final int duration) {
        if (context == null || text == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, duration).show();
            }
        });
    }

    public static void showToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_LONG);
    }

    public static void showTooltip(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showError(Context context, String text) {
        toast(context, text, Toast.LENGTH_LONG);
    }

    /** Cancels previous and shows a new toast; call on the main thread. */
    public static Toast showToast(Context context, String text, int duration, Toast previous) {
        cancelToast(previous);
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
        return toast;
    }

    public static void cancelToast(Toast toast) {
        if (toast != null) {
            toast.cancel();
        }
    }

    public static String toUnsignedString(long cid) {
        return Long.toUnsignedString(cid);
    }

    /** The ID in groups of three digits from the right, e.g. 123456789 -> "123 456 789". */
    public static String formatId(long cid) {
        return groupDigits(Long.toUnsignedString(cid));
    }

    public static String formatCid(long cid) {
        return formatId(cid);
    }

    public static String formatGroupedNumber(long id) {
        return formatId(id);
    }

    /** The address to connect to for an ID. */
    public static String cidToAddress(long cid) {
        return Long.toUnsignedString(cid);
    }

    /** A numeric address is shown grouped like an ID; an alias stays as it is. */
    public static String formatAddress(String address) {
        if (address == null) {
            return "";
        }
        if (!address.isEmpty() && TextUtils.isDigitsOnly(address)) {
            return groupDigits(address);
        }
        return address;
    }

    private static String groupDigits(String digits) {
        StringBuilder sb = new StringBuilder();
        int len = digits.length();
        for (int i = 0; i < len; ++i) {
            if (i > 0 && (len - i) % 3 == 0) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    public static String stripWhitespace(String s) {
        if (s == null) {
            return null;
        }
        return s.replaceAll("\\s", "");
    }

    /** An address as typed, without the spaces of the grouped ID form. */
    public static String normalizeAddress(String address) {
        return stripWhitespace(address);
    }

    /** The key a shortcut of an address is stored under. */
    public static String toNortetraKey(String address) {
        String key = normalizeAddress(address);
        return key == null ? "" : key.toLowerCase(Locale.ROOT);
    }

    /** "name (ID)", or the ID alone when there is no name. */
    public static String formatSizeDefault(String name, long cid) {
        if (TextUtils.isEmpty(name)) {
            return formatId(cid);
        }
        return name + " (" + formatId(cid) + ")";
    }

    public static String formatRemoteName(long cid, String name, boolean bidiWrap) {
        String result = TextUtils.isEmpty(name) ? formatId(cid) : name;
        return bidiWrap ? BidiFormatter.getInstance().unicodeWrap(result) : result;
    }

    /** First non-empty of user name, alias, ID (0 counts as none), hostname. */
    public static String pickNonEmpty(String userDefinedName, String alias, long cid, String hostname) {
        if (!TextUtils.isEmpty(userDefinedName)) {
            return userDefinedName;
        }
        return pickNonEmptyOrRawSize(alias, cid, hostname);
    }

    /** Alias, else the plain ID, else the hostname. */
    public static String pickNonEmptyOrRawSize(String alias, long cid, String hostname) {
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }
        if (cid != 0) {
            return Long.toUnsignedString(cid);
        }
        return hostname == null ? "" : hostname;
    }

    /** Alias, else the grouped ID, else the hostname. */
    public static String pickNonEmptyOrSize(String alias, long cid, String hostname) {
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }
        if (cid != 0) {
            return formatId(cid);
        }
        return hostname == null ? "" : hostname;
    }

    /** "user name (address)" when a user name is set, else the address. */
    public static String pickNonEmptyOrSizeDefault(String userDefinedName, String alias, long cid, String hostname) {
        String addr = pickNonEmptyOrSize(alias, cid, hostname);
        if (TextUtils.isEmpty(userDefinedName)) {
            return addr;
        }
        return userDefinedName + " (" + addr + ")";
    }

    private static String sessionText(String key, String description, Logging log) {
        String format = JniAdExt.getStringResource(key);
        try {
            return String.format(format, description);
        } catch (IllegalFormatException e) {
            if (log != null) {
                log.warn("bad format in " + key + ": " + e.getMessage());
            }
            return format + " " + description;
        }
    }

    /** The text of an incoming request of this type from description. */
    public static String connectingText(SessionType type, String description) {
        return sessionText("ad.accept.msg.connecting." + type.name() + ".android", description, null);
    }

    /** The text of an established session of this type with description. */
    public static String connectedText(SessionType type, String description, Logging log) {
        return sessionText("ad.accept.msg.connected." + type.name() + ".android", description, log);
    }

    public static String formatSessionText(SessionType type, String description, Logging log) {
        return connectedText(type, description, log);
    }

    /** Bytes as B, KB, MB, GB or TB with one decimal; context may be null. */
    public static String formatFileSize(Context context, long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            ++unit;
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        long h = seconds / 3600;
        long m = (seconds / 60) % 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    public static void appendUnsupportedNote(StringBuilder text) {
        text.append(" (").append(JniAdExt.getStringResource("ad.dlg.availability.unsupported_remotely")).append(")");
    }

    public static void appendDisallowedNote(StringBuilder text) {
        text.append(" (").append(JniAdExt.getStringResource("ad.dlg.availability.disallowed_remotely")).append(")");
    }

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /** True for an e-mail address; an empty one passes only if it is not required. */
    public static boolean isValidAddress(String email, boolean required) {
        if (TextUtils.isEmpty(email)) {
            return !required;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPackageInstalled(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The version code of an installed package, or -1 if it is not installed. */
    public static long getPackageVersionCode(PackageManager pm, String packageName) {
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** True if the system applies battery optimization to the package. */
    public static boolean isBatteryOptimizationEnabled(Context context, String packageName) {
        if (isBeforeMarshmallow()) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && !pm.isIgnoringBatteryOptimizations(packageName);
    }

    /** Starts an activity; false if none handles the intent or the start is refused. */
    public static boolean startSettingsIntent(Context context, Logging log, Intent intent) {
        try {
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            if (log != null) {
                log.warn("cannot start " + intent + ": " + e.getMessage());
            }
            return false;
        }
    }

    public static Intent createAppDetailsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    /** Brings the app's main activity to the front. */
    public static Intent createFileManagerIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /** Picks a recording file to replay. */
    public static Intent createReplayFilePickerIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        return intent;
    }

    public static void openGeneralSettings(Context context, Logging log) {
        startSettingsIntent(context, log, new Intent(Settings.ACTION_SETTINGS));
    }

    public static boolean openAllFilesAccessSettings(Context context, Logging log) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        return startSettingsIntent(context, log, new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    public static boolean openOverlaySettings(Context context, Logging log) {
        if (isBeforeMarshmallow()) {
            return false;
        }
        return startSettingsIntent(context, log, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    public static boolean openAppNotificationSettings(Context context, Logging log) {
        if (!isOreoOrNewer()) {
            return startSettingsIntent(context, log, createAppDetailsIntent(context));
        }
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        return startSettingsIntent(context, log, intent);
    }

    public static boolean openChannelNotificationSettings(Context context, String channelId, Logging log) {
        if (!isOreoOrNewer()) {
            return false;
        }
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        return startSettingsIntent(context, log, intent);
    }

    /** Opens the accessibility settings, where the plugin's service is switched on. */
    public static boolean openAccessibilitySettings(Context context, String packageName, Logging log) {
        return startSettingsIntent(context, log, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    /** Asks the user to make admin a device admin, with explanation as the reason shown. */
    public static void openDeviceAdminSettings(Context context, ComponentName admin, String explanation, boolean newTask, Logging log) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startSettingsIntent(context, log, intent);
    }

    /** Starts the installed control plugin app. */
    public static void openAdControlPlugin(Context context, Logging log) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(ControlAppRegistry.getDefaultApp().packageName);
        if (intent == null) {
            if (log != null) {
                log.warn("control plugin cannot be started");
            }
            return;
        }
        startSettingsIntent(context, log, intent);
    }

    public static boolean openMarketPage(Context context, String packageName) {
        return openUrlInBrowser(context, "market://details?id=" + packageName);
    }

    public static boolean openUrlInBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return startSettingsIntent(context, null, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens url in a custom tab of the browser; false if no browser takes it. */
    public static boolean openCustomTab(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Bundle extras = new Bundle();
        extras.putBinder("android.support.customtabs.extra.SESSION", null);
        intent.putExtras(extras);
        return startSettingsIntent(context, null, intent);
    }

    /** Starts the app's own web view on url. */
    public static void openInWebView(Context context, String url, boolean finishOnBack) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        intent.putExtra(WebViewActivity.EXTRA_FINISH_ON_BACK, finishOnBack);
        startSettingsIntent(context, null, intent);
    }

    /**
     * Opens url in a browser, or in the app's web view when no browser takes it or browsers are
     * not to be used.
     */
    public static boolean openUrlWithFallback(Context context, String url, boolean restrictBrowserUrl) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!restrictBrowserUrl && openUrlInBrowser(context, url)) {
            return true;
        }
        openInWebView(context, url, true);
        return true;
    }

    public static void openWebPage(Context context, String url) {
        openUrlWithFallback(context, url, false);
    }

    public static void openUrl(Context context, String url) {
        openUrlWithFallback(context, url, false);
    }

    public static void openMotdLink(Context context, String url) {
        openUrlWithFallback(context, url, false);
    }

    public static void openHelpPage(Context context) {
        openUrlWithFallback(context, JniAdExt.getUrlResource("ad.menu.help.href"), false);
    }

    /** Shares the shown address as text; chooser asks which app to share with. */
    public static void shareAddress(Context context, String shownAddress, String address, boolean chooser) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, JniAdExt.getStringResource("ad.connect.share.invitation.subject"));
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(shownAddress) ? address : shownAddress);
        startSettingsIntent(context, null, chooser ? Intent.createChooser(intent, null) : intent);
    }

    public static boolean setClipboardText(Context context, String label, String text, Logging log) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText(label, text));
            return true;
        } catch (Throwable e) {
            if (log != null) {
                log.warn("cannot set clipboard: " + e.getMessage());
            }
            return false;
        }
    }

    public static void copyToClipboard(Context context, String label, String text, Logging log) {
        setClipboardText(context, label, text, log);
    }

    public static void clearClipboard(Context context, String label, Logging log) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cm.clearPrimaryClip();
            } else {
                cm.setPrimaryClip(ClipData.newPlainText(label, ""));
            }
        } catch (Throwable e) {
            if (log != null) {
                log.warn("cannot clear clipboard: " + e.getMessage());
            }
        }
    }

    public static GradientDrawable createGradientDrawable(int color1, int color2) {
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {color1, color2});
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawableResToBitmap(Context context, int drawableId) {
        return drawableToBitmap(ContextCompat.getDrawable(context, drawableId));
    }

    public static Bitmap loadBitmap(Context context, int drawableId) {
        return drawableResToBitmap(context, drawableId);
    }

    /** Scales bitmap down, keeping its aspect, so that neither side exceeds 256 pixels. */
    public static Bitmap shrinkBitmap(Bitmap bitmap) {
        final int max = 256;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= max && h <= max) {
            return bitmap;
        }
        float scale = Math.min((float) max / w, (float) max / h);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }

    /** Deletes file, and all it contains if it is a folder. */
    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T getSerializableCompat(Bundle bundle, String key, Class<T> clazz) {
        if (bundle == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            return bundle.getSerializable(key, clazz);
        }
        return (T) bundle.getSerializable(key);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T getParcelableExtraCompat(Intent intent, String key, Class<T> clazz) {
        if (intent == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            return intent.getParcelableExtra(key, clazz);
        }
        return (T) intent.getParcelableExtra(key);
    }

    public static String getSupported32BitAbis() {
        return TextUtils.join(", ", Build.SUPPORTED_32_BIT_ABIS);
    }

    public static String getSupported64BitAbis() {
        return TextUtils.join(", ", Build.SUPPORTED_64_BIT_ABIS);
    }

    /** The OpenGL ES version the device supports, e.g. "3.2". */
    public static String getGlesVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info == null ? "" : info.getGlEsVersion();
    }

    /** Tells the session model that the VPN service stopped (or started). */
    public static void updateVpnStatus(Context context, boolean stopped) {
        MainApplication.fromContext(context).onVpnServiceChanged(!stopped);
    }

    /** Progress of a copy from a content URI into the app's cache folder. */
    public interface FileCopyListener {
        default void onCopyStarted() {
        }

        default void onCopyProgress(long copied, long total) {
            onProgress(copied, total);
        }

        default void onCopyFinished(String filePath) {
            onFileReady(filePath);
            onFinished();
        }

        default void onCopyFailed(String message) {
            onError(message);
            onFinished();
        }

        default void onProgress(long copied, long total) {
        }

        default void onFileReady(String filePath) {
        }

        default void onFinished() {
        }

        default void onError(String message) {
        }
    }

    /**
     * Copies the content behind uri to the file name in the cache folder on a background thread
     * and reports to listener from there.
     */
    public static void copyUriToCache(final Context context, final Uri uri, final String name, final FileCopyListener listener) {
        final ContentResolver resolver = context.getContentResolver();
        final File target = new File(context.getCacheDir(), name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onCopyStarted();
                if (uri == null) {
                    listener.onCopyFailed(null);
                    return;
                }
                long total = -1;
                try (android.database.Cursor c = resolver.query(uri, new String[] {android.provider.OpenableColumns.SIZE}, null, null, null)) {
                    if (c != null && c.moveToFirst() && !c.isNull(0)) {
                        total = c.getLong(0);
                    }
                } catch (Throwable ignored) {
                }
                try (InputStream in = resolver.openInputStream(uri);
                     OutputStream out = new FileOutputStream(target)) {
                    if (in == null) {
                        listener.onCopyFailed(null);
                        return;
                    }
                    byte[] buf = new byte[64 * 1024];
                    long copied = 0;
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        copied += n;
                        listener.onCopyProgress(copied, total);
                    }
                } catch (Throwable e) {
                    listener.onCopyFailed(e.getMessage());
                    return;
                }
                listener.onCopyFinished(target.getAbsolutePath());
            }
        }, "FileCopy").start();
    }

    public static void copyToCache(Context context, Uri uri, String name, FileCopyListener listener) {
        copyUriToCache(context, uri, name, listener);
    }

    public static void copyContentToFile(Context context, Uri uri, String name, FileCopyListener listener) {
        copyUriToCache(context, uri, name, listener);
    }
}
