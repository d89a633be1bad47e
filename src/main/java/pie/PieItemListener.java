/*
 * Slice callbacks, all optional; default onSelect delegates to onSelected.
 */
package pie;

public interface PieItemListener {

    default void onEnter() {}
    default void onExit() {}
    default void onSelect() { onSelected(); }
    default void onSelected() {}

}
