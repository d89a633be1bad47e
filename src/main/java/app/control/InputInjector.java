package app.control;

import android.os.SystemClock;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import control.InjectorBackend;

/**
 * Injects Android input events through one backend.
 */
public class InputInjector
{
    private final InjectorBackend backend;

    public InputInjector(InjectorBackend backend)
    {
        this.backend = backend;
    }

    public boolean injectEvent(InputEvent event)
    {
        return backend.injectEvent(event);
    }

    /**
     * Types the text as the key events of the virtual keyboard; text it cannot map is sent as one
     * multiple-characters event.
     */
    public boolean injectText(String text)
    {
        if(text == null || text.isEmpty()) return false;

        KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray());
        if(events == null)
        {
            return injectEvent(new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        }
        boolean ok = true;
        for(KeyEvent event : events)
        {
            ok &= injectEvent(event);
        }
        return ok;
    }
}
