package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * When an {@link Http} object sends or receives a block of data, this event will be fired.
 *
 * @see HttpListener#progress
 */
public class HttpProgressEvent extends EventObject {
    private String url;
    private long totalBytes;
    private int direction;

    /**
     * Construct an HttpProgressEvent.
     *
     * @param source     event originator.
     * @param url        the URL of the request.
     * @param totalBytes the number of bytes transferred so far.
     * @param direction  1 while sending the request, 0 while receiving the response.
     */
    public HttpProgressEvent(Object source, String url, long totalBytes, int direction) {
        super(source);
        this.url = url;
        this.totalBytes = totalBytes;
        this.direction = direction;
    }

    /**
     * Get the URL of the request.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Get the number of bytes transferred so far.
     */
    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Get the direction: 1 while sending the request, 0 while receiving the response.
     */
    public int getDirection() {
        return direction;
    }
}
