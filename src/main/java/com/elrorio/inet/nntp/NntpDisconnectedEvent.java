/*
 * Event announcing that the connection to a server ended, carrying the host name given to the
 * constructor. The name is fixed and read through the getter.
 */
package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * When an {@link Nntp} object is disconnected, this event will be fired.
 *
 * @see NntpListener#disconnected
 */
public class NntpDisconnectedEvent extends EventObject {
    private String hostname;

    /**
     * Construct an NntpDisconnectedEvent.
     *
     * @param source   event originator.
     * @param hostname the name of the server.
     */
    public NntpDisconnectedEvent(Object source, String hostname) {
        super(source);
        // Stores the name as given, with no check or normalisation.
        this.hostname = hostname;
    }

    /**
     * Get the name of the server.
     */
    public String getHostname() {
        return hostname;
    }
}
