package com.nortetra.anydeskandroid;

/**
 * Connection statistics of the session; JniAdExt holds the one shared instance.
 */
public class ConnectionStats {
}
