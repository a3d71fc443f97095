package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * When an {@link Http} object is connected, this event will be fired.
 *
 * @see HttpListener#connected
 */
public class HttpConnectedEvent extends EventObject {
    private String url;

    /**
     * Construct an HttpConnectedEvent.
     *
     * @param source event originator.
     * @param url    the URL of the request.
     */
    public HttpConnectedEvent(Object source, String url) {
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
