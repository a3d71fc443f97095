package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * When an {@link Http} object is disconnected, this event will be fired.
 *
 * @see HttpListener#disconnected
 */
public class HttpDisconnectedEvent extends EventObject {
    private String url;

    /**
     * Construct an HttpDisconnectedEvent.
     *
     * @param source event originator.
     * @param url    the URL of the request.
     */
    public HttpDisconnectedEvent(Object source, String url) {
        super(source);
        this.url = url;
    }

    /**
     * Get the URL of the request.
     */
    public String getUrl() {
        return url;
    }
}
