package app.dialog;

/**
 * Callbacks about address book tags.
 */
public interface TagListener {
    /**
     * Implemented by the fragment that hosts the tag rename dialog; it receives the confirmed name.
     */
    interface TagMenuListener {
        void onTagRenamed(long cid, String oldTagName, String newTagName);
    }
}
