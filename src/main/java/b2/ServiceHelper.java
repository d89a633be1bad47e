package b2;

import com.nortetra.jnilib.Logging;

/**
 * Access to system services beyond the public SDK. None is reachable from an app on current
 * Android releases, so no RealSizeProvider is offered and AppSettings falls back to
 * Display.getRealSize.
 */
public class ServiceHelper {
    private final Logging log;

    public ServiceHelper(Logging log) {
        this.log = log;
    }

    /** The provider of the physical display size, or null when none is available. */
    public RealSizeProvider getRealSizeProvider() {
        return null;
    }
}
