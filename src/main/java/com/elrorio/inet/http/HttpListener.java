package com.elrorio.inet.http;

import java.util.EventListener;

/**
 * Receives the events of an {@link Http} connection.
 *
 * @see Http#addHttpListener
 */
public interface HttpListener extends EventListener {

    /**
     * Called when the connection to the server is open.
     */
    void connected(HttpConnectedEvent evt);

    /**
     * Called as bytes of the request are sent or bytes of the response are received.
     */
    void progress(HttpProgressEvent evt);

    /**
     * Called when the connection is closed.
     */
    void disconnected(HttpDisconnectedEvent evt);
}
