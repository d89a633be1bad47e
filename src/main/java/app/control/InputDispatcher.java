package app.control;

import com.nortetra.jni.JniAdExt;

import app.input.PointerEvent;

/**
 * The end-point the engine injects into: hands each input to the processor, one at a time.
 */
public class InputDispatcher implements JniAdExt.EventSink
{
    private final InputInjector2 processor;

    public InputDispatcher(InputInjector2 processor)
    {
        this.processor = processor;
    }

    @Override
    public synchronized boolean injectMouseEvent(int x, int y, int buttons, int wheel)
    {
        return processor.onMouse(x, y, buttons, wheel);
    }

    @Override
    public synchronized boolean injectStringEvent(String text)
    {
        return processor.onText(text);
    }

    @Override
    public synchronized boolean injectKeyEvent(byte type, int code, int orgCode, int unicode)
    {
        return processor.onKey(type, code, orgCode, unicode);
    }

    @Override
    public synchronized void onInputStart()
    {
        processor.onInputStart();
    }

    @Override
    public synchronized boolean injectMotionEvent(PointerEvent event)
    {
        return processor.onMotion(event);
    }

    @Override
    public synchronized void onInputEnd()
    {
        processor.onInputEnd();
    }
}
