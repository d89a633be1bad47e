/*
 * Base class for the dialog fragments. It requires the host activity to be a MainView and keeps it
 * in mainControl from onAttach to onDetach. It asks the host to show the home screen whenever the
 * dialog's view is torn down. Subclasses read their state through resolveArgs, so a restored
 * instance sees its saved values instead of the launch arguments.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.nortetra.anydeskandroid.gui.MainView;

public abstract class BaseDialogFragment extends DialogFragment {

    protected MainView mainControl;

    /**
     * A saved state, when present, takes priority over requireArguments().
     */
    protected Bundle resolveArgs(Bundle savedInstanceState) {
        return savedInstanceState != null ? savedInstanceState : requireArguments();
    }

    /**
     * mainControl is null before attach and after onDetach, so showHome is skipped then.
     */
    protected void notifyMainControl() {
        if (mainControl != null) {
            mainControl.showHome();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof MainView) {
            mainControl = (MainView)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IMainControl");
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super while the host is still attached, so the home screen is requested on
        // every view teardown.
        notifyMainControl();

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mainControl = null;
    }
}
