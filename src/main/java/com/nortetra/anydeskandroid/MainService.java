/*
 * Bound and started Android service that hands out a RemoteControl binder, through which other
 * apps read and change settings held by JniAdExt, such as interactive access, the password, the
 * display name, the user image and the dialog switches. Most binder methods first check the caller
 * with PackageUtils.verifyCaller. They then clear the calling identity, call JniAdExt or
 * MainApplication, and restore the identity in a finally block. Failures are caught as Throwable
 * and logged, and the method returns a fallback such as false, null, 0 or -1 instead of throwing
 * to the client. onBind and onUnbind report binding to MainApplication, and onStartCommand puts
 * the service in the foreground and reports that it has started.
 */
package com.nortetra.anydeskandroid;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.io.File;
import java.io.FileOutputStream;

import app.modes.CredentialScope;
import app.modes.InteractionAllowance;
import app.modes.RelayState;
import app.input.DefaultModeFactory;
import app.input.InteractiveAccessFactory;
import app.input.SettingKey;
import app.control2.PackageUtils;

public class MainService extends Service {

    private final Logging logger = new Logging("MainService");

    /**
     * Single stub returned by onBind, so every bound client shares this one instance; its methods
     * run on binder threads, not on the main thread.
     */
    private final RemoteControl.RemoteControlStub binder = new RemoteControl.RemoteControlStub() {
        @Override
        public void setInteractiveAccess(int accessValue) {
            // verifyCaller must run before clearCallingIdentity, because after clearing,
            // Binder.getCallingUid returns this process's own uid instead of the client's. It sits
            // outside the try, so anything it throws goes back to the client rather than being
            // logged.
            PackageUtils.verifyCaller(getPackageManager(), Binder.getCallingUid());
            // Runs the engine and application calls under this service's own identity. The token
            // is restored in finally, so the binder thread gets the client's identity back even
            // when a call throws.
            long ident = Binder.clearCallingIdentity();
            try {
                // Maps the public values 0, 1 and 2 to never, running-only and always. Any other
                // value, for example 3, only logs an error; the config is still saved and state
                // refreshed below, with the setting unchanged.
                switch (accessValue) {
                    case 0:
                        JniAdExt.setConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS, InteractionAllowance.ia_allow_never.getCode());
                        break;
                    case 1:
                        JniAdExt.setConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS, InteractionAllowance.ia_allow_running.getCode());
                        break;
                    case 2:
                        JniAdExt.setConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS, InteractionAllowance.ia_allow_always.getCode());
                        break;
                    default:
                        logger.error("invalid mode " + accessValue);
                        break;
                }
                JniAdExt.saveConfig();
                MainApplication.getInstance().refreshState();
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }

        // Unlike the setters, this does no caller check. It asks MainApplication to connect the
        // relay with 0L and returns that result, or false if the call throws.
        @Override
        public boolean connectRelay() {
            long ident = Binder.clearCallingIdentity();
            try {
                return MainApplication.getInstance().connectRelayDefault(0L);
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
            return false;
        }

        @Override
        public String getCurrentName() {
            long ident = Binder.clearCallingIdentity();
            try {
                String curName = JniAdExt.getCurrentName();
                // An empty name is treated like a missing one, so the client gets null in both
                // cases and also when the call throws.
                if ((curName != null) && (!curName.isEmpty())) {
                    return curName;
                }
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
            return null;
        }

        @Override
        public String getDisplayName() {
            PackageUtils.verifyCaller(getPackageManager(), Binder.getCallingUid());
            long ident = Binder.clearCallingIdentity();
            try {
                return JniAdExt.getConfigString(SettingKey.KEY_DISPLAY_NAME);
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
            return null;
        }

        @Override
        public boolean setDisplayName(String name) {
            PackageUtils.verifyCaller(getPackageManager(), Binder.getCallingUid());
            long ident = Binder.clearCallingIdentity();
            try {
                // Saving goes through AppUtils into the application's preferences rather than
                // directly to JniAdExt. A true result means only that no exception was thrown.
                AppUtils.saveDisplayName(MainApplication.getInstance().getPrefs(), name);
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
                return false;
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
            return true;
        }

        @Override
        public boolean setPassword(String pw) {
            PackageUtils.verifyCaller(getPackageManager(), Binder.getCallingUid());
            long ident = Binder.clearCallingIdentity();
            try {
                // A null or empty password clears the stored one. Success then means the engine
                // reports that no password is set afterwards.
                if ((pw == null) || pw.isEmpty()) {
                    JniAdExt.setPassword("");
                    JniAdExt.saveConfig();
                    MainApplication.getInstance().refreshState();
                    return !JniAdExt.isPasswordSet();
                }
                // Only a positive valid length is accepted. A zero or negative result, or a throw,
                // leaves the stored password as it was and returns false.
                int validPwLen = JniAdExt.getValidPasswordLength(pw);
                if (validPwLen > 0) {
                    JniAdExt.setPassword(pw);
                    JniAdExt.saveConfig();
                    MainApplication.getInstance().refreshState();
                    return JniAdExt.isPasswordSet();
                }
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
            return false;
        }

        @Override
        public int getPasswordLength(String pw) {
            PackageUtils.verifyCaller(getPackageManager(), Binder.getCallingUid());
            long ident = Binder.clearCallingIdentity();
            try {
                // A null password yields 0 without calling the engine, which is the same value a
                // throw produces.
                if (pw != null) {
                    return JniAdExt.getValidPasswordLength(pw);
                }
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
            return 0;
        }

        @Override
        public int getVersion() {
            // Constant interface version reported to clients; it is not read from the engine.
            return 6;
        }

        @Override
        public long getFlags() {
            // Returns the engine's full 64-bit flag word, or 0 if the call throws, so 0 can mean
            // either no flags or a failure.
            long ident = Binder.clearCallingIdentity();
            long ret = 0;
            try {
                ret = JniAdExt.getFlags();
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
            return ret;
        }

        @Override
        public int getFlagsInt() {
            long ident = Binder.clearCallingIdentity();
            long flags = 0;
            try {
                flags = JniAdExt.getFlags();
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
            if ((flags & ~0xFFFFFFFFL) != 0) {
                // Return zero as a sentinel if some flags are not represented in an int.
                return 0;
            }
            // Only values that fit in 32 bits reach this cast. Bit 31 alone, 0x80000000L, arrives
            // as the negative int -2147483648, while 0x100000001L has already been turned into 0
            // above.
            return (int) flags;
        }

        @Override
        public boolean isUserImageShown() {
            PackageUtils.verifyCaller(getPackageManager(), Binder.getCallingUid());
            long ident = Binder.clearCallingIdentity();
            try {
                // The stored int is converted to a CredentialScope. Only the user scope counts as
                // shown, so none, any other scope, or a throw gives false.
                int scopeValue = JniAdExt.getConfigInt(SettingKey.KEY_USER_IMAGE_SHOW);
                CredentialScope scope;
                scope = DefaultModeFactory.fromInt(scopeValue);
                return scope == CredentialScope.user;
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
            return false;
        }

        @Override
        public boolean setUserImage(byte[] imageBytes) {
            PackageUtils.verifyCaller(getPackageManager(), Binder.getCallingUid());
            long ident = Binder.clearCallingIdentity();
            boolean ret = false;
            try {
                // A null array switches the image off: the scope goes to none and the privacy
                // trigger flag is inverted. Every such call therefore changes that flag's stored
                // value, whatever it was before.
                if (imageBytes == null) {
                    JniAdExt.setConfigInt(SettingKey.KEY_USER_IMAGE_SHOW, CredentialScope.none.getValue());

                    final SettingKey xKey = SettingKey.KEY_PRIVACY_TRIGGER;
                    JniAdExt.setConfigBool(xKey, !JniAdExt.getConfigBool(xKey));

                    ret = true;
                } else {
                    // decodeByteArray returns null for bytes that are not a decodable image. In
                    // that case nothing is written and false is returned.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    if (bitmap != null) {
                        bitmap = AppUtils.shrinkBitmap(bitmap);
                    }

                    String bitmapPath = JniAdExt.getUserImagePath();
                    // The file is written only when there is both a decoded bitmap and a path from
                    // the engine; otherwise the config is left untouched and the result stays
                    // false.
                    if ((bitmap != null) && (bitmapPath != null)) {
                        File bitmapFile = new File(bitmapPath);
                        bitmapFile.createNewFile();

                        // Opened with append set to false so an existing image is overwritten. PNG
                        // is lossless, so the quality argument 100 has no effect.
                        FileOutputStream fos = new FileOutputStream(bitmapFile, false);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();

                        // The scope is set to user and the trigger is inverted only after the file
                        // has been written. A write that throws jumps to the catch and leaves the
                        // old settings in place.
                        JniAdExt.setConfigInt(SettingKey.KEY_USER_IMAGE_SHOW, CredentialScope.user.getValue());

                        final SettingKey xKey = SettingKey.KEY_PRIVACY_TRIGGER;
                        JniAdExt.setConfigBool(xKey, !JniAdExt.getConfigBool(xKey));

                        ret = true;
                    }
                }
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
            return ret;
        }

        @Override
        public void setPluginUpdateDialogEnabled(int en) {
            // This setter and the two plugin-dialog and battery-optimization setters below it only
            // log a warning. Their argument is ignored and no setting changes.
            logger.warn("Support for enablePluginUpdateDialog() was removed in " +
                    "NorteTra 7.2.0, as this dialog is no longer shown during app " +
                    "start-up.");
        }

        @Override
        public void setPluginInstallDialogEnabled(int en) {
            logger.warn("Support for enablePluginInstallDialog() was removed in " +
                    "NorteTra 7.2.0, as this dialog is no longer shown during app " +
                    "start-up.");
        }

        @Override
        public void setPluginActivationDialogEnabled(int en) {
            logger.warn("Support for enablePluginActivationDialog() was " +
                    "removed in NorteTra 7.2.0, as this dialog is no longer shown " +
                    "during app start-up.");
        }

        @Override
        public void setOverlayPermissionDialogEnabled(int en) {
            PackageUtils.verifyCaller(getPackageManager(), Binder.getCallingUid());
            long ident = Binder.clearCallingIdentity();
            try {
                // The int is stored as given, with no range check; the same holds for the other
                // dialog and tutorial setters below.
                JniAdExt.setConfigInt(SettingKey.KEY_UI_ENABLE_DIALOG_OVERLAY_PERMISSION, en);
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }

        @Override
        public void setBatteryOptimizationDialogEnabled(int en) {
            logger.warn("Support for enableBatteryOptimizationDialog() was " +
                    "removed in NorteTra 7.2.0, as this dialog is no longer shown " +
                    "during app start-up.");
        }

        @Override
        public void setPrivacyPolicyEnabled(int en) {
            PackageUtils.verifyCaller(getPackageManager(), Binder.getCallingUid());
            long ident = Binder.clearCallingIdentity();
            try {
                JniAdExt.setConfigInt(SettingKey.KEY_UI_ENABLE_DIALOG_PRIVACY_POLICY, en);
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }

        @Override
        public void setTutorialAutostart(int en) {
            PackageUtils.verifyCaller(getPackageManager(), Binder.getCallingUid());
            long ident = Binder.clearCallingIdentity();
            try {
                JniAdExt.setConfigInt(SettingKey.KEY_UI_ENABLE_TUTORIAL_AUTOSTART, en);
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }

        @Override
        public void setLocalScamWarningEnabled(int en) {
            PackageUtils.verifyCaller(getPackageManager(), Binder.getCallingUid());
            long ident = Binder.clearCallingIdentity();
            try {
                JniAdExt.setConfigInt(SettingKey.KEY_UI_ENABLE_DIALOG_LOCAL_SCAM_WARNING, en);
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }

        @Override
        public void setSetupPromptEnabled(int en) {
            PackageUtils.verifyCaller(getPackageManager(), Binder.getCallingUid());
            long ident = Binder.clearCallingIdentity();
            try {
                JniAdExt.setConfigInt(SettingKey.KEY_UI_ENABLE_DIALOG_SETUP_PROMPT, en);
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }

        @Override
        public int getInteractiveAccess() {
            PackageUtils.verifyCaller(getPackageManager(), Binder.getCallingUid());
            long ident = Binder.clearCallingIdentity();
            // -1 is returned when the stored level maps to none of the three modes, or when a call
            // throws.
            int ret = -1;
            try {
                int level = JniAdExt.getConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS);
                switch (InteractiveAccessFactory.fromInt(level)) {
                    case ia_allow_never:
                        ret = 0;
                        break;
                    case ia_allow_running:
                        ret = 1;
                        break;
                    case ia_allow_always:
                        ret = 2;
                        break;
                    default:
                        break;
                }
                // Like the setter, this read also saves the config and refreshes application state
                // before returning.
                JniAdExt.saveConfig();
                MainApplication.getInstance().refreshState();
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
            return ret;
        }

        @Override
        public boolean isUnattendedInfoDisabled() {
            PackageUtils.verifyCaller(getPackageManager(), Binder.getCallingUid());
            long ident = Binder.clearCallingIdentity();
            try {
                // The result is simply whether the engine has a password set.
                return JniAdExt.isPasswordSet();
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
            return false;
        }

        @Override
        public boolean isCidValid(long cid) {
            PackageUtils.verifyCaller(getPackageManager(), Binder.getCallingUid());
            long ident = Binder.clearCallingIdentity();
            try {
                return JniAdExt.isValidCid(cid);
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
            return false;
        }

        @Override
        public boolean isRelayConnected() {
            // This needs no caller check. It compares the engine's relay state with the connected
            // code, so any other state, or a throw, gives false.
            long ident = Binder.clearCallingIdentity();
            try {
                int state = JniAdExt.getRelayState();
                return state == RelayState.relay_connected.getCode();
            } catch (Throwable t) {
                logger.error("call failed: " + t.getMessage());
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
            return false;
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Marks the service as bound in MainApplication and hands back the one shared stub.
        MainApplication app = MainApplication.getInstance();
        app.setServiceBound(true);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MainApplication app = MainApplication.getInstance();
        app.setServiceBound(false);
        // Returning false asks Android not to call onRebind when clients bind again.
        return false;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        try {
            Service svc = this;
            Context ctx = getApplicationContext();
            NotificationHelper nh = new NotificationHelper(ctx);
            Notification notification = nh.buildServiceRunningNotification(ctx);

            // Uses notification id 400. If this throws a SecurityException, execution still goes
            // on below: the failure goes to logger.explode from Android O onward and is logged as
            // an error on older versions.
            svc.startForeground(400, notification);
        } catch (SecurityException e) {
            String msg = "cannot start main service: " + e.getMessage();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                logger.explode(msg);
            } else {
                logger.error(msg);
            }
        }

        final MainApplication app = MainApplication.getInstance();
        // Reported to MainApplication even when startForeground failed. START_STICKY asks Android
        // to recreate the service after it is killed and to call this again with a null intent,
        // which the @Nullable parameter allows.
        app.serviceStarted(this.getClass());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final MainApplication app = MainApplication.getInstance();
        // Counterpart of serviceStarted, reporting the same class once the superclass has run.
        app.serviceDestroyed(this.getClass());
    }
}
