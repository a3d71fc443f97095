/*
 * Parses the string once in the constructor; every getter reads from that one java.net.URL.
 */
package com.elrorio.inet.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Splits a URL into its parts, backed by java.net.URL.
 */
public class URLParser {

    private final URL url;

    public URLParser(String url) throws MalformedURLException {
        // Throws MalformedURLException for a missing or unknown protocol, so an invalid string
        // never yields a parser.
        this.url = new URL(url);
    }

    public String getProtocol() {
        return url.getProtocol();
    }

    public String getHost() {
        return url.getHost();
    }

    /**
     * @return the port, or -1 when the URL names none.
     */
    public int getPort() {
        return url.getPort();
    }

    public String getPath() {
        // Returns "" rather than null when the URL has no path.
        return url.getPath();
    }

    /**
     * @return the query, or null when there is none.
     */
    public String getQuery() {
        return url.getQuery();
    }

    public String getURLString() {
        return url.toString();
    }
}
