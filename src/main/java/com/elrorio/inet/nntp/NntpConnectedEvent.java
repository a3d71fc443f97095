/*
 * Event announcing that a connection to a server was made, carrying the host name given to the
 * constructor. The name is fixed and read through the getter.
 */
package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * When an {@link Nntp} object is connected, this event will be fired.
 *
 * @see NntpListener#connected
 */
public class NntpConnectedEvent extends EventObject {
    private String hostname;

    /**
     * Construct an NntpConnectedEvent.
     *
     * @param source   event originator.
     * @param hostname the name of the server.
     */
    public NntpConnectedEvent(Object source, String hostname) {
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
