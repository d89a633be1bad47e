package app.control;

import android.os.PowerManager;

import app.input.PointerEvent;

/**
 * Holds a wake lock that turns the screen on while each input is processed, so remote input
 * wakes the device.
 */
public class WakeLockInjector extends InputInjector2
{
    private static final long WAKE_TIMEOUT_MS = 10000;

    private final InputInjector2 processor;
    private final PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public WakeLockInjector(InputInjector2 processor, PowerManager powerManager)
    {
        this.processor = processor;
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "nortetra:input");
        wakeLock.setReferenceCounted(false);
    }

    private void acquire()
    {
        wakeLock.acquire(WAKE_TIMEOUT_MS);
    }

    private void release()
    {
        if(wakeLock.isHeld()) wakeLock.release();
    }

    @Override
    public void setTarget(InputInjector target)
    {
        processor.setTarget(target);
    }

    @Override
    public void onInputStart()
    {
        processor.onInputStart();
    }

    @Override
    public void onInputEnd()
    {
        processor.onInputEnd();
    }

    @Override
    public boolean onMouse(int x, int y, int buttons, int wheel)
    {
        acquire();
        try { return processor.onMouse(x, y, buttons, wheel); } finally { release(); }
    }

    @Override
    public boolean onKey(byte type, int code, int orgCode, int unicode)
    {
        acquire();
        try { return processor.onKey(type, code, orgCode, unicode); } finally { release(); }
    }

    @Override
    public boolean onText(String text)
    {
        acquire();
        try { return processor.onText(text); } finally { release(); }
    }

    @Override
    public boolean onMotion(PointerEvent event)
    {
        acquire();
        try { return processor.onMotion(event); } finally { release(); }
    }
}
