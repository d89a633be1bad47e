package pie;

/**
 * Receives the nubsi gestures: a tap opens the pie menu, a drag moves the nubsi, and while the
 * pie is open the pointer moves, releases (confirm) or cancels (dismiss) it. Coordinates are in
 * window space.
 */
public interface PieMenuListener {
    void onNubsiClick();

    void onNubsiMoved(int x, int y);

    void onPieDismiss();

    void onPieMoved(int x, int y);

    void onPieRelease();
}
