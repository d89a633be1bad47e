package com.nortetra.anydeskandroid;

/** Receives the outcome of MainApplication.requireBiometricAuth. */
public interface AuthResultCallback {
    void onAuthResult(boolean success);
}
