package pool;

/**
 * An object whose state can be taken over from another instance, so pooled objects are reused.
 */
public interface Copyable<T> {
    void copyFrom(T that);
}
