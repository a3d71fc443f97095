package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeMessage;

/**
 * The response to an HTTP request: the headers and body that follow the status
 * line, parsed as a MIME message, with the status code and HTTP version.
 */
public class HttpResponse extends MimeMessage {

    private int responseCode;
    private String httpVersion;

    /**
     * Creates a response from the bytes that follow the status line.
     *
     * @param data headers, empty line and body
     * @throws MimeException if the data cannot be parsed
     */
    public HttpResponse(byte[] data) throws MimeException {
        super(data);
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setHttpVersion(String httpVersion) {
        this.httpVersion = httpVersion;
    }
}
