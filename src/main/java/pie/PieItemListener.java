package pie;

/**
 * onEnter and onExit bracket focus on an item. onSelect fires when the item is confirmed.
 */
public interface PieItemListener {

    void onEnter();
    void onExit();
    void onSelect();

}
