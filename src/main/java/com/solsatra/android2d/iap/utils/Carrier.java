/*
 * Holds a proxy host and port. useProxy is true only when the host is non-null and non-empty, and
 * the port is returned as given, even when it is zero.
 */
package com.solsatra.android2d.iap.utils;

/**
 * The carrier's proxy that HTTP goes through on 3G.
 */
public class Carrier {
    private String proxyHost;
    private int proxyPort;

    public Carrier(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public boolean useProxy() {
        return proxyHost != null && proxyHost.length() > 0;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }
}
