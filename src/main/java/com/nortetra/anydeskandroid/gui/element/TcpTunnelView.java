/*
 * Holds the host, local port and remote port fields of a TCP tunnel form, inflated from a
 * caller-given layout that must contain those three ids. validatePorts tints a port field red when
 * it is empty while the other port is filled. resetPortColors restores both ports to the dialog
 * text color.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.nortetra.anydeskandroif.R;

public class TcpTunnelView extends LinearLayout {

    public final EditText host;
    public final EditText localPort;
    public final EditText remotePort;

    public TcpTunnelView(Context context, int layoutId) {
        super(context);

        // The layout is inflated with this view as its parent, so the fields become its children.
        View root = inflate(context, layoutId, this);
        host = (EditText) root.findViewById(R.id.tcp_tunnel_host);
        localPort = (EditText) root.findViewById(R.id.tcp_tunnel_local_port);
        remotePort = (EditText) root.findViewById(R.id.tcp_tunnel_remote_port);
    }

    public void validatePorts() {
        boolean localEmpty = localPort.getText().toString().isEmpty();
        boolean remoteEmpty = remotePort.getText().toString().isEmpty();

        // Two empty ports mean no port was entered, which is not treated as an error, so both
        // tints are reset.
        if (localEmpty && remoteEmpty) {
            resetPortColors();
            return;
        }

        Context context = TcpTunnelView.this.getContext();
        ColorStateList cslRed = ContextCompat.getColorStateList(context, R.color.colorTextInputStateRed);

        // Only the missing side is tinted red. When both ports are filled nothing changes here, so
        // a red tint from an earlier call stays until resetPortColors runs.
        if (localEmpty && !remoteEmpty) {
            localPort.setBackgroundTintList(cslRed);
        }
        if (remoteEmpty && !localEmpty) {
            remotePort.setBackgroundTintList(cslRed);
        }
    }

    public void resetPortColors() {
        Context context = TcpTunnelView.this.getContext();
        ColorStateList css = ContextCompat.getColorStateList(context, R.color.colorDialogText);

        localPort.setBackgroundTintList(css);
        remotePort.setBackgroundTintList(css);
    }
}
