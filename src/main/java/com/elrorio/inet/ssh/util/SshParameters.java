/*
 * Immutable holder filled once in the constructor; nothing is checked, so null or empty strings
 * and any port value are kept and returned as given.
 */
package com.elrorio.inet.ssh.util;

/**
 * Where and as whom to open an SSH connection: the SSH server's host and port, the user and the password.
 */
public class SshParameters {

    private final String host;
    private final int port;
    private final String user;
    /**
     * Held as a plain String for the object's whole life.
     */
    private final String password;

    public SshParameters(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
