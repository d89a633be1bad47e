package util;

import pool.Copyable;
import pool.Factory;

/**
 * A fixed ring of reusable events. Producers fill a slot between acquire and commit; a consumer
 * thread of its own copies each committed slot and hands the copy to the consumer, so a slow
 * consumer delays the events without blocking the producers.
 */
public class DelayedEventQueue<T extends Copyable<T>> {

    public interface EventConsumer<T> {
        void onEvent(T event);
    }

    private final T[] slots;
    private final T current;
    private final EventConsumer<T> consumer;
    private int head = 0;
    private int count = 0;

    public DelayedEventQueue(int capacity, Factory<T> factory, EventConsumer<T> consumer, String threadName) {
        this.slots = factory.newArray(capacity);
        for (int i = 0; i < capacity; i++) {
            slots[i] = factory.build();
        }
        this.current = factory.build();
        this.consumer = consumer;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                dispatchLoop();
            }
        }, threadName);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Returns the next free slot, or null when all slots hold events not yet dispatched.
     */
    public synchronized T acquire() {
        if (count >= slots.length) {
            return null;
        }
        return slots[(head + count) % slots.length];
    }

    /**
     * Queues the slot returned by the last acquire.
     */
    public synchronized void commit() {
        if (count < slots.length) {
            count++;
            notifyAll();
        }
    }

    /**
     * Drops every event not yet dispatched.
     */
    public synchronized void clear() {
        count = 0;
    }

    private void dispatchLoop() {
        while (true) {
            synchronized (this) {
                while (count == 0) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                current.copyFrom(slots[head]);
                head = (head + 1) % slots.length;
                count--;
            }
            consumer.onEvent(current);
        }
    }
}
