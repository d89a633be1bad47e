package control;

import android.view.InputEvent;

/**
 * A way of injecting Android input events into the system.
 */
public interface InjectorBackend {
    /**
     * @return whether the event was injected.
     */
    boolean injectEvent(InputEvent event);
}
