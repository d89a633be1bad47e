/*
 * Runs a step-by-step tutorial of highlighted tap targets: subclasses supply a TapTarget for each
 * index and are told when the sequence ends. start shows the target at the current index, and
 * tapping the target or its outer circle advances to the next index. A null target ends the
 * sequence as completed, and cancelling ends it as not completed; both endings reset the index to
 * zero. The index is static, so every instance shares it, and it survives dismiss, letting a later
 * start resume at the same step.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.app.Activity;
import android.graphics.Color;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

public abstract class TapTargetHelper {

    private Activity activity;

    private TapTargetView tapTargetView;
    private static int sequenceIndex;

    /**
     * Return null to end the sequence at this index.
     */
    protected abstract TapTarget getTarget(int index);
    protected abstract void onSequenceFinished(boolean completed);

    /**
     * Moves the shared index forward without showing anything; the next showCurrentTarget uses the
     * new index.
     */
    protected void skipStep() {
        ++sequenceIndex;
    }

    private TapTarget createTarget(int index) {
        TapTarget target = getTarget(index);
        if (target != null) {
            // The target's id equals its step index, and every step gets the same colors and
            // styling below.
            target.id(index);
            target.descriptionTextAlpha(1.0f);

            target.textColorInt(Color.WHITE);
            target.outerCircleColorInt(Color.parseColor("#4488ff"));
            target.drawShadow(true);
            target.dimColorInt(Color.parseColor("#000000"));
            target.outerCircleAlpha(0.8f);

            target.transparentTarget(true);
        }
        return target;
    }

    private void advance() {
        ++sequenceIndex;
        showCurrentTarget();
    }

    private void showCurrentTarget() {

        final TapTarget target = createTarget(sequenceIndex);

        // A null target or no activity ends the chain as completed and restarts it from zero.
        if ((target != null) && (activity != null)) {
            // Example: with targets for indexes 0 to 2 and null at 3, start shows step 0, two
            // clicks show steps 1 and 2, and a third click finishes with true.
            tapTargetView = TapTargetView.showFor(activity, target, listener);
        } else {

            sequenceIndex = 0;
            tapTargetView = null;

            onSequenceFinished(true);
        }
    }

    private final TapTargetView.Listener listener = new TapTargetView.Listener() {

        @Override
        public void onOuterCircleClick(TapTargetView view) {
            // A tap on the outer circle advances the sequence just like a tap on the target
            // itself.
            super.onOuterCircleClick(view);
            onTargetClick(view);
        }

        @Override
        public void onTargetCancel(TapTargetView view) {
            super.onTargetCancel(view);

            sequenceIndex = 0;
            tapTargetView = null;

            onSequenceFinished(false);
        }

        @Override
        public void onTargetClick(TapTargetView view) {
            super.onTargetClick(view);
            advance();
        }
    };

    public void dismiss () {
        TapTargetView v = tapTargetView;
        if (v != null) {
            v.dismiss(false);
            v.isVisible();
            tapTargetView = null;
        }
        // The index is left untouched here, so a later start resumes at the current step rather
        // than the first.
        activity = null;
    }

    public void start(Activity activity) {
        this.activity = activity;
        // Any throwable from building or showing a target is swallowed, which leaves the tutorial
        // unshown.
        try {
            // An already visible view is left alone, so repeated start calls do not stack
            // overlays.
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
