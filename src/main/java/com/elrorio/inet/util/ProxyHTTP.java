/*
 * handshake writes one CONNECT request for host:port, reads the status line, then skips headers up
 * to the blank line, leaving the socket at the first byte from the target.
 */
package com.elrorio.inet.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.elrorio.util.LineReader;

/**
 * Tunnels a connection through an HTTP proxy with CONNECT (RFC 7231 4.3.6),
 * with Basic proxy authorization when a user is set.
 */
public class ProxyHTTP extends Proxy {

    public ProxyHTTP(String proxyHost, int proxyPort) {
        super(proxyHost, proxyPort);
    }

    protected void handshake(String host, int port) throws IOException {
        String target = host + ":" + port;
        StringBuffer request = new StringBuffer();
        request.append("CONNECT ").append(target).append(" HTTP/1.1\r\n");
        request.append("Host: ").append(target).append("\r\n");
        if (user != null) {
            // Basic credentials are user:password in ISO-8859-1, base64-encoded on one line since
            // a header can't span lines; a null password counts as empty.
            String login = user + ":" + (passwd == null ? "" : passwd);
            request.append("Proxy-Authorization: Basic ")
                .append(new Base64().encode(login.getBytes(StandardCharsets.ISO_8859_1))).append("\r\n");
        }
        request.append("\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();

        // LineReader reads one byte at a time, so no tunnelled data is taken
        LineReader in = new LineReader(socket.getInputStream());
        String line = in.readLine();
        // A closed connection gives no fields and fails the check below with "null" in the
        // message.
        String[] fields = line == null ? new String[0] : line.split(" ");
        // "HTTP/1.1 200 Connection established" passes; "HTTP/1.1 407 Proxy Authentication
        // Required" fails, as only 2xx codes are accepted.
        if (fields.length < 2 || !fields[0].startsWith("HTTP/") || !fields[1].startsWith("2"))
            throw new IOException("Proxy refused CONNECT: " + line);
        do {
            // skip the response headers up to the blank line
            line = in.readLine();
            if (line == null)
                throw new IOException("Proxy closed the connection");
        } while (line.length() > 0);
    }
}
