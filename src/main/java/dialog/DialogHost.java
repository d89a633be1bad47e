package dialog;

/**
 * The activity that hosts the dialogs.
 */
public interface DialogHost {

    /**
     * Up navigation of the host's toolbar.
     */
    interface NavigateUpListener {
        boolean onSupportNavigateUp();
    }
}
