package com.elrorio.inet.imap;

/**
 * Receives the connected and disconnected events of an {@link Imap} client.
 */
public interface ImapListener {

    void connected(String hostname);

    void disconnected(String hostname);
}
