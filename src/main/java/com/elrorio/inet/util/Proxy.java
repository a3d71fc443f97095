/*
 * connect opens a socket to the proxy, lets the subclass's handshake ask it for host:port, and on
 * success keeps the socket as the tunnel for getSocket; any failure closes and drops it.
 * setUserPasswd must run before connect for handshake to see the credentials.
 */
package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * A proxy that opens a tunnelled connection to a host; the subclasses speak
 * HTTP CONNECT and SOCKS5.
 */
public abstract class Proxy {

    protected String proxyHost;
    protected int proxyPort;
    protected String user;
    protected String passwd;
    protected Socket socket;

    public Proxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    /**
     * Sets the user name and password given to the proxy; a null user means none.
     */
    public void setUserPasswd(String user, String passwd) {
        this.user = user;
        this.passwd = passwd;
    }

    /**
     * Connects to host:port through the proxy.
     *
     * @param factory makes the socket to the proxy; null for a plain socket.
     * @param timeout the connect and handshake timeout in ms (0 waits without end).
     */
    public void connect(SocketFactory factory, String host, int port, long timeout) throws Exception {
        // A SocketFactory's no-argument createSocket gives an unconnected socket, so the timed
        // connect below works for both kinds.
        socket = factory == null ? new Socket() : factory.createSocket();
        try {
            socket.connect(new InetSocketAddress(proxyHost, proxyPort), (int)timeout);
            // The timeout bounds each read during the handshake, so a silent proxy throws
            // SocketTimeoutException; it is reset to 0 afterwards so tunnel reads wait without
            // limit.
            socket.setSoTimeout((int)timeout);
            handshake(host, port);
            socket.setSoTimeout(0);
        } catch (Exception e) {
            socket.close();
            // getSocket then returns null; the error is rethrown as it is.
            socket = null;
            throw e;
        }
    }

    /**
     * @return the tunnelled socket after connect.
     */
    public Socket getSocket() {
        return socket;
    }

    protected abstract void handshake(String host, int port) throws IOException;

    protected static int readByte(InputStream in) throws IOException {
        int b = in.read();
        // End of stream becomes an IOException, so a handshake never mistakes -1 for a reply byte.
        if (b == -1)
            throw new IOException("Proxy closed the connection");
        return b;
    }
}
