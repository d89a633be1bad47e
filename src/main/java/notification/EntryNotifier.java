package notification;

/**
 * The number of visible schedule entries and whether a new one wants attention. JniAdExt sets
 * both; the alert stays raised until cleared.
 */
public class EntryNotifier {
    private int count;
    private boolean alert;

    public synchronized void setCount(int count) {
        this.count = count;
    }

    public synchronized void setAlert(boolean alert) {
        this.alert = alert;
    }

    public synchronized int getCount() {
        return count;
    }

    public synchronized boolean isAlert() {
        return alert;
    }
}
