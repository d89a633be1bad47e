package com.nortetra.anydeskandroid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the partner API that MainService serves to apps that bind it. Each call is
 * one transaction: interface token, arguments, then the exception state and the result in the
 * reply.
 */
public interface RemoteControl extends IInterface {

    String DESCRIPTOR = "com.nortetra.anydeskandroid.RemoteControl";
    int TRANSACTION_setInteractiveAccess = IBinder.FIRST_CALL_TRANSACTION + 0;
    int TRANSACTION_connectRelay = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_getCurrentName = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_getDisplayName = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_setDisplayName = IBinder.FIRST_CALL_TRANSACTION + 4;
    int TRANSACTION_setPassword = IBinder.FIRST_CALL_TRANSACTION + 5;
    int TRANSACTION_getPasswordLength = IBinder.FIRST_CALL_TRANSACTION + 6;
    int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 7;
    int TRANSACTION_getFlags = IBinder.FIRST_CALL_TRANSACTION + 8;
    int TRANSACTION_getFlagsInt = IBinder.FIRST_CALL_TRANSACTION + 9;
    int TRANSACTION_isUserImageShown = IBinder.FIRST_CALL_TRANSACTION + 10;
    int TRANSACTION_setUserImage = IBinder.FIRST_CALL_TRANSACTION + 11;
    int TRANSACTION_setPluginUpdateDialogEnabled = IBinder.FIRST_CALL_TRANSACTION + 12;
    int TRANSACTION_setPluginInstallDialogEnabled = IBinder.FIRST_CALL_TRANSACTION + 13;
    int TRANSACTION_setPluginActivationDialogEnabled = IBinder.FIRST_CALL_TRANSACTION + 14;
    int TRANSACTION_setOverlayPermissionDialogEnabled = IBinder.FIRST_CALL_TRANSACTION + 15;
    int TRANSACTION_setBatteryOptimizationDialogEnabled = IBinder.FIRST_CALL_TRANSACTION + 16;
    int TRANSACTION_setPrivacyPolicyEnabled = IBinder.FIRST_CALL_TRANSACTION + 17;
    int TRANSACTION_setTutorialAutostart = IBinder.FIRST_CALL_TRANSACTION + 18;
    int TRANSACTION_setLocalScamWarningEnabled = IBinder.FIRST_CALL_TRANSACTION + 19;
    int TRANSACTION_setSetupPromptEnabled = IBinder.FIRST_CALL_TRANSACTION + 20;
    int TRANSACTION_getInteractiveAccess = IBinder.FIRST_CALL_TRANSACTION + 21;
    int TRANSACTION_isUnattendedInfoDisabled = IBinder.FIRST_CALL_TRANSACTION + 22;
    int TRANSACTION_isCidValid = IBinder.FIRST_CALL_TRANSACTION + 23;
    int TRANSACTION_isRelayConnected = IBinder.FIRST_CALL_TRANSACTION + 24;

    void setInteractiveAccess(int value) throws RemoteException;

    boolean connectRelay() throws RemoteException;

    String getCurrentName() throws RemoteException;

    String getDisplayName() throws RemoteException;

    boolean setDisplayName(String value) throws RemoteException;

    boolean setPassword(String value) throws RemoteException;

    int getPasswordLength(String value) throws RemoteException;

    int getVersion() throws RemoteException;

    long getFlags() throws RemoteException;

    int getFlagsInt() throws RemoteException;

    boolean isUserImageShown() throws RemoteException;

    boolean setUserImage(byte[] value) throws RemoteException;

    void setPluginUpdateDialogEnabled(int value) throws RemoteException;

    void setPluginInstallDialogEnabled(int value) throws RemoteException;

    void setPluginActivationDialogEnabled(int value) throws RemoteException;

    void setOverlayPermissionDialogEnabled(int value) throws RemoteException;

    void setBatteryOptimizationDialogEnabled(int value) throws RemoteException;

    void setPrivacyPolicyEnabled(int value) throws RemoteException;

    void setTutorialAutostart(int value) throws RemoteException;

    void setLocalScamWarningEnabled(int value) throws RemoteException;

    void setSetupPromptEnabled(int value) throws RemoteException;

    int getInteractiveAccess() throws RemoteException;

    boolean isUnattendedInfoDisabled() throws RemoteException;

    boolean isCidValid(long value) throws RemoteException;

    boolean isRelayConnected() throws RemoteException;

    abstract class RemoteControlStub extends Binder implements RemoteControl {
        public RemoteControlStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_setInteractiveAccess: {
                    data.enforceInterface(DESCRIPTOR);
                    setInteractiveAccess(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connectRelay: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = connectRelay();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getCurrentName: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getCurrentName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getDisplayName: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getDisplayName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setDisplayName: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = setDisplayName(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = setPassword(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPasswordLength: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPasswordLength(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getVersion();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getFlags: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getFlags();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getFlagsInt: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getFlagsInt();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isUserImageShown: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isUserImageShown();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setUserImage: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = setUserImage(data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setPluginUpdateDialogEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    setPluginUpdateDialogEnabled(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPluginInstallDialogEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    setPluginInstallDialogEnabled(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPluginActivationDialogEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    setPluginActivationDialogEnabled(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setOverlayPermissionDialogEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    setOverlayPermissionDialogEnabled(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBatteryOptimizationDialogEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    setBatteryOptimizationDialogEnabled(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPrivacyPolicyEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    setPrivacyPolicyEnabled(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setTutorialAutostart: {
                    data.enforceInterface(DESCRIPTOR);
                    setTutorialAutostart(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLocalScamWarningEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    setLocalScamWarningEnabled(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSetupPromptEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    setSetupPromptEnabled(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getInteractiveAccess: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getInteractiveAccess();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isUnattendedInfoDisabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isUnattendedInfoDisabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isCidValid: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isCidValid(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isRelayConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isRelayConnected();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
