package com.nortetra.anydeskandroid.gui.element;

import android.app.Activity;
import android.graphics.Color;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * Shows a chain of tap targets one after another; subclasses supply the target for each index and
 * get told when the chain ends.
 */
public abstract class TapTargetHelper {

    private Activity activity;

    private TapTargetView tapTargetView;
    /**
     * The index is static, so every helper instance shares one position in the sequence.
     */
    private static int sequenceIndex;

    protected abstract TapTarget getTarget(int index);
    protected abstract void onSequenceFinished(boolean completed);

    protected void skipStep() {
        ++sequenceIndex;
    }

    private TapTarget createTarget(int index) {
        TapTarget target = getTarget(index);
        if (target != null) {
            target.n(index);
            target.c(1.0f);

            target.u(Color.WHITE);
            target.q(Color.parseColor("#4488ff"));
            target.i(true);
            target.f (Color.parseColor("#000000"));
            target.p(0.8f);

            target.x(true);
        }
        return target;
    }

    private void advance() {
        ++sequenceIndex;
        showCurrentTarget();
    }

    private void showCurrentTarget() {

        final TapTarget target = createTarget(sequenceIndex);

        // A null target or no activity ends the chain as not completed and restarts it from zero.
        if ((target != null) && (activity != null)) {
            tapTargetView = TapTargetView.showFor(activity, target, listener);
        } else {

            sequenceIndex = 0;
            tapTargetView = null;

            onSequenceFinished(false);
        }
    }

    private final TapTargetView.Listener listener = new TapTargetView.Listener() {

        @Override
        public void a(TapTargetView view) {
            super.a(view);
            c(view);
        }

        @Override
        public void b(TapTargetView view) {
            super.b(view);

            sequenceIndex = 0;
            tapTargetView = null;

            onSequenceFinished(true);
        }

        @Override
        public void c(TapTargetView view) {
            super.c(view);
            advance();
        }
    };

    /**
     * Takes down the current view and drops the activity; the index is kept, so start resumes at
     * the same step.
     */
    public void dismiss () {
        TapTargetView v = tapTargetView;
        if (v != null) {
            v.k(false);
            v.j();
            tapTargetView = null;
        }
        activity = null;
    }

    public void start(Activity activity) {
        this.activity = activity;
        try {
            // A second start while a target is showing does nothing, so no duplicate views are
            // stacked.
            if (tapTargetView == null) {
                showCurrentTarget();
            }
        } catch (Throwable tr) {
            // currently nothing
        }
    }

    public boolean isShowing() {
        return tapTargetView != null;
    }
}
