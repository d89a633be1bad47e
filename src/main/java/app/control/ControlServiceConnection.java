package app.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nortetra.jnilib.Logging;

import app.control2.ControlService;

/**
 * The connection to a plugin's control service. Binding starts when the connection is made.
 */
public class ControlServiceConnection implements ServiceConnection
{
    public interface ConnectionListener
    {
        void onConnectionChanged(boolean connected);
    }

    private final Logging log = new Logging("ControlServiceConnection");
    private final Context context;
    private final PluginInfo plugin;
    private final ConnectionListener listener;
    private volatile ControlService service;
    private boolean bound;

    public ControlServiceConnection(Context context, PluginInfo plugin, ConnectionListener listener)
    {
        this.context = context;
        this.plugin = plugin;
        this.listener = listener;
        bind();
    }

    public synchronized void bind()
    {
        if(bound) return;

        Intent intent = new Intent(ControlService.NAME);
        intent.setPackage(plugin.packageName);
        try
        {
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
        catch(SecurityException e)
        {
            log.warn("cannot bind plugin " + plugin.getName() + ": " + e.getMessage());
        }
        if(!bound) log.info("plugin " + plugin.getName() + " not available");
    }

    public synchronized void unbind()
    {
        if(!bound) return;

        bound = false;
        context.unbindService(this);
        onServiceDisconnected(null);
    }

    public boolean isConnected()
    {
        return service != null;
    }

    /** The plugin's service, or null while not connected. */
    public ControlService getService()
    {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        service = ControlService.Stub.asInterface(binder);
        log.info("plugin " + plugin.getName() + " connected");
        if(listener != null) listener.onConnectionChanged(true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        service = null;
        if(listener != null) listener.onConnectionChanged(false);
    }
}
