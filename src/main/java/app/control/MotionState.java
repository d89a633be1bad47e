package app.control;

/**
 * The states a pointer source passes through: idle, inside a touch gesture, or hovering.
 */
public enum MotionState {
    msNone,
    msGesture,
    msHovering
}
