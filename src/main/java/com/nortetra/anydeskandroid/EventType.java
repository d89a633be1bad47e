/*
 * Kinds of input event queued by InputEventBuffer and switched on when replaying them.
 */
package com.nortetra.anydeskandroid;

public enum EventType {
    OnStartScroll,
    OnScroll,
    OnEndScroll,
    OnVScroll,
    OnHScroll,
    OnStartPanZoom,
    OnPanZoom,
    OnEndPanZoom,
    OnMouse,
    OnMouseRelativeStart,
    OnMouseRelative,
    OnMotion,

}
