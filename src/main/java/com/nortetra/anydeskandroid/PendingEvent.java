/*
 * Mutable event record kept in an object pool. FACTORY builds new instances and arrays, and
 * copyFrom overwrites every field from another instance so that a pooled object can be reused.
 */
package com.nortetra.anydeskandroid;

import app.input.PointerEvent;
import pool.Copyable;
import pool.Factory;

public class PendingEvent implements Copyable<PendingEvent> {

    public EventType type;
    public int code;
    public float x;
    public float y;
    public int button;
    public PointerEvent event;
    public float scale;

    @Override
    public void copyFrom(PendingEvent that) {
        type = that.type;
        code = that.code;
        x = that.x;
        y = that.y;
        button = that.button;
        // Only the reference is copied, so both records then share the same PointerEvent object.
        event = that.event;
        scale = that.scale;
    }

    public final static Factory<PendingEvent> FACTORY = new Factory<PendingEvent>() {
        @Override
        public PendingEvent build() { return new PendingEvent(); }

        @Override
        public PendingEvent[] newArray(int size) { return new PendingEvent[size]; }
    };
}
