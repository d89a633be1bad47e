package collection;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A set of listeners in insertion order. Iteration works on a snapshot, so a listener may
 * unregister itself (or others) while the set is being dispatched.
 */
public class ListenerSet<T> extends CopyOnWriteArraySet<T> {
}
