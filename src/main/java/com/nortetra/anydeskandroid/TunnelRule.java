package com.nortetra.anydeskandroid;

import java.io.Serializable;

/**
 * One TCP tunnel rule as the tunnel screen shows it: the host and the two ports, as typed.
 */
public class TunnelRule implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String host;
    public final String localPort;
    public final String remotePort;

    public TunnelRule(String host, String localPort, String remotePort) {
        this.host = host;
        this.localPort = localPort;
        this.remotePort = remotePort;
    }
}
