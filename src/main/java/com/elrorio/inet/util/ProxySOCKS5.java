/*
 * handshake runs the RFC 1928 steps in order on the proxy socket: method greeting, optional RFC
 * 1929 login, then a CONNECT by domain name, reading each reply before the next step.
 */
package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Tunnels a connection through a SOCKS5 proxy (RFC 1928), with
 * user/password authentication (RFC 1929) when a user is set. Written out
 * because the JDK's SOCKS support takes credentials only from the global
 * Authenticator.
 */
public class ProxySOCKS5 extends Proxy {

    public ProxySOCKS5(String proxyHost, int proxyPort) {
        super(proxyHost, proxyPort);
    }

    protected void handshake(String host, int port) throws IOException {
        OutputStream out = socket.getOutputStream();
        InputStream in = socket.getInputStream();

        // greeting: no authentication, or user/password when a user is set
        if (user == null)
            out.write(new byte[] { 5, 1, 0 });
        else
            out.write(new byte[] { 5, 2, 0, 2 });
        out.flush();
        if (readByte(in) != 5)
            throw new IOException("Not a SOCKS5 proxy");
        // The proxy's pick: 0 means no login, 2 user/password; any other value, or 2 when no user
        // was offered, fails below.
        int method = readByte(in);
        if (method == 2 && user != null) {
            ByteArrayOutputStream auth = new ByteArrayOutputStream();
            // RFC 1929 request: version 1, then user and password, each as a length byte followed
            // by its bytes.
            auth.write(1);
            writeString(auth, user);
            writeString(auth, passwd == null ? "" : passwd);
            out.write(auth.toByteArray());
            out.flush();
            // Skips the subnegotiation version; the status byte after it must be 0.
            readByte(in);
            if (readByte(in) != 0)
                throw new IOException("SOCKS5 authentication failed");
        } else if (method != 0) {
            throw new IOException("SOCKS5 proxy accepts no offered authentication method");
        }

        // CONNECT by host name
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        // Version 5, command 1 (CONNECT), reserved 0, address type 3 for a domain name.
        request.write(new byte[] { 5, 1, 0, 3 });
        writeString(request, host);
        // Big-endian port; write keeps the low 8 bits, so 8080 (0x1F90) goes out as 0x1F, 0x90.
        request.write(port >> 8);
        request.write(port);
        out.write(request.toByteArray());
        out.flush();

        readByte(in);
        int reply = readByte(in);
        if (reply != 0)
            throw new IOException("SOCKS5 connect failed, reply " + reply);
        readByte(in);
        int type = readByte(in);
        // Bound address length by type: 1 is IPv4 with 4 bytes, 4 is IPv6 with 16, 3 a domain
        // whose length byte comes first; type 1 thus reads 4 + 2 = 6 more bytes, leaving the
        // stream at the target's first byte.
        int length = type == 1 ? 4 : type == 4 ? 16 : readByte(in);
        for (int i = 0; i < length + 2; i++)
            readByte(in); // bound address and port
    }

    private static void writeString(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }
}
