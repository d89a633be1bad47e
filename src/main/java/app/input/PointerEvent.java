/*
 * Holds one pointer event in public, mutable fields. The constructor assigns each argument
 * unchanged, with no validation or defaults.
 */
package app.input;

public class PointerEvent {
    public MouseCapability capability;
    public MouseSource source;
    public int deviceId;
    public MouseOperation operation;
    public int timestamp;
    public int flags;
    public byte buttonState;
    public int width;
    public int height;
    public float scaleX;
    public float scaleY;
    public MouseButton button;
    /**
     * The three arrays are stored by reference, not copied, so later writes to the caller's arrays
     * show up here. Null is accepted.
     */
    public int[] pointerIds;
    public float[] pressures;
    public float[] contactSizes;

    /**
     * Several arguments share a type, such as width and height or scaleX and scaleY, so swapping
     * them still compiles.
     */
    public PointerEvent(MouseCapability capability, MouseSource source, int deviceId, MouseOperation operation, int timestamp, int flags, byte buttonState, int width, int height, float scaleX, float scaleY, MouseButton button, int[] pointerIds, float[] pressures, float[] contactSizes) {
        this.capability = capability;
        this.source = source;
        this.deviceId = deviceId;
        this.operation = operation;
        this.timestamp = timestamp;
        this.flags = flags;
        this.buttonState = buttonState;
        this.width = width;
        this.height = height;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.button = button;
        this.pointerIds = pointerIds;
        this.pressures = pressures;
        this.contactSizes = contactSizes;
    }
}
