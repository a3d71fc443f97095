/*
 * Immutable holder filled once in the constructor and read back through getters; nothing is
 * checked, so nulls and any port or proxy type come back as given.
 */
package com.elrorio.inet.util;

/**
 * Where a connection goes: the host and port, and the proxy to go through (no proxy when proxyHost is null).
 */
public class ConnectionParameters {
    private final String host;
    private final int port;
    private final int proxyType;
    /**
     * When this is null, proxyPort, proxyUser and proxyPassword are still kept as given.
     */
    private final String proxyHost;
    private final int proxyPort;
    private final String proxyUser;
    private final String proxyPassword;

    public ConnectionParameters(String host, int port, int proxyType, String proxyHost, int proxyPort,
                                String proxyUser, String proxyPassword) {
        this.host = host;
        this.port = port;
        this.proxyType = proxyType;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    public String getHost() { return host; }

    public int getPort() { return port; }

    public int getProxyType() { return proxyType; }

    public String getProxyHost() { return proxyHost; }

    public int getProxyPort() { return proxyPort; }

    public String getProxyUser() { return proxyUser; }

    public String getProxyPassword() { return proxyPassword; }
}
