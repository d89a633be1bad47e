package control;

import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.nortetra.jnilib.Logging;
import com.samsung.android.knox.remotecontrol.RemoteInjection;

/**
 * Injects through the remote injection of the Samsung enterprise device manager, which works only
 * with an active Knox license.
 */
public class KnoxInjector implements InjectorBackend {
    private final Logging logger = new Logging("KnoxInjector");
    private final RemoteInjection remoteInjection;

    public KnoxInjector(RemoteInjection remoteInjection) {
        this.remoteInjection = remoteInjection;
    }

    @Override
    public boolean injectEvent(InputEvent event) {
        if (remoteInjection == null) {
            return false;
        }
        try {
            if (event instanceof MotionEvent) {
                return remoteInjection.injectPointerEvent((MotionEvent) event, false);
            }
            if (event instanceof KeyEvent) {
                return remoteInjection.injectKeyEvent((KeyEvent) event, false);
            }
        } catch (SecurityException e) {
            // thrown without an active license
            logger.warn("knox injection refused: " + e.getMessage());
        }
        return false;
    }
}
