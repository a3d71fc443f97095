/*
 * Immutable pair of socket settings, a time-out and a linger value, stored as given without range
 * checks.
 */
package com.elrorio.util;

/**
 * Socket settings for a connection: the time-out in milliseconds (0 waits for ever) and the linger time in
 * seconds (below 0 turns lingering off).
 */
public class ConnectionSettings
{
    private final int timeout;
    private final int linger;

    public ConnectionSettings(int timeout, int linger)
    {
        this.timeout = timeout;
        this.linger = linger;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public int getLinger()
    {
        return linger;
    }
}
