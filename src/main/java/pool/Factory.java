package pool;

/**
 * Creates the pooled objects and arrays of them.
 */
public interface Factory<T> {
    T build();

    T[] newArray(int size);
}
