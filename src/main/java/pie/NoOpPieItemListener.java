/*
 * Empty enter, exit and select callbacks; onSelected is never reached.
 */
package pie;

public class NoOpPieItemListener implements PieItemListener {

    @Override
    public void onEnter() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onSelect() {

    }

}
