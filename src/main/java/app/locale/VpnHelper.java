package app.locale;

import java.io.Closeable;

/** Closing helpers for streams and the VPN tunnel descriptor. */
public class VpnHelper {
    /** Closes c if it is not null; a failure to close is ignored. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable ignored) {
        }
    }

    public static void close(Closeable c) {
        closeQuietly(c);
    }
}
