package com.sigmob.sdk.common.strategy;

import java.net.InetAddress;

/**
 * Tells whether a server can be reached before a request is queued for it.
 */
public class Reachability {

    /**
     * True when the host name resolves.
     */
    public static boolean canConnect(String host) {
        try {
            InetAddress.getByName(host);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
