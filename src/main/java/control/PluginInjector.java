package control;

import android.os.Parcel;
import android.os.RemoteException;
import android.view.InputEvent;

import com.nortetra.jnilib.Logging;

import app.control.ControlServiceConnection;
import app.control2.ControlService;

/**
 * Injects through a control plugin: each event goes to the plugin's control service as the
 * marshalled parcel of the event.
 */
public class PluginInjector implements InjectorBackend {
    private final Logging logger = new Logging("PluginInjector");
    private final ControlServiceConnection connection;
    private final String pluginId;

    public PluginInjector(ControlServiceConnection connection, String pluginId) {
        this.connection = connection;
        this.pluginId = pluginId;
    }

    @Override
    public boolean injectEvent(InputEvent event) {
        ControlService service = connection != null ? connection.getService() : null;
        if (service == null) {
            return false;
        }

        Parcel parcel = Parcel.obtain();
        try {
            event.writeToParcel(parcel, 0);
            return service.applyData(parcel.marshall(), false, false);
        } catch (RemoteException | RuntimeException e) {
            logger.warn("plugin " + pluginId + " injection failed: " + e.getMessage());
            return false;
        } finally {
            parcel.recycle();
        }
    }
}
