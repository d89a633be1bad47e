/*
 * Pointer, dismiss and confirm input that drives an open pie menu.
 */
package pie;

public interface PieInputListener {

    void onPointerMove(int x, int y);
    void onDismiss();
    void onConfirm();

}
