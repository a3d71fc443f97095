package com.elrorio.inet.ipclient;

import com.elrorio.inet.util.Proxy;
import com.elrorio.inet.util.ProxyHTTP;
import com.elrorio.inet.util.ProxySOCKS5;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP client connection with connect and read time-outs, directly or through an
 * HTTP or SOCKS5 proxy. The socket can be swapped (e.g. for a TLS socket layered on it);
 * the stream getters always return the current socket's streams.
 */
public class IpClient {
    private String host;
    private int port;
    private int connectTimeout;
    private int readTimeout = 0;
    private String proxyHost = null;
    private int proxyPort = 1080;
    private String proxyUsername = null;
    private String proxyPassword = null;
    private String proxyType = null;
    private Socket socket = null;

    /**
     * @param host Host name or IP address to connect to.
     * @param port Port to connect to.
     * @param connectTimeout Connect time-out in milliseconds (0: none).
     */
    public IpClient(String host, int port, int connectTimeout) {
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
    }

    public void setProxyHost(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setProxyAuthentication(String username, String password) {
        this.proxyUsername = username;
        this.proxyPassword = password;
    }

    /**
     * @param proxyType "HTTP" (CONNECT tunnel) or "SOCKS5".
     */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Sets the read time-out (SO_TIMEOUT) in milliseconds, 0 for none.
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Opens the TCP connection, through the proxy when one is set.
     */
    public void connect() throws IOException {
        Socket s;
        if (proxyHost == null) {
            s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, port), connectTimeout);
            } catch (IOException e) {
                s.close();
                throw e;
            }
        } else {
            Proxy proxy;
            if ("HTTP".equalsIgnoreCase(proxyType)) {
                proxy = new ProxyHTTP(proxyHost, proxyPort);
            } else if ("SOCKS5".equalsIgnoreCase(proxyType)) {
                proxy = new ProxySOCKS5(proxyHost, proxyPort);
            } else {
                throw new IOException("Unknown proxy type: " + proxyType);
            }
            proxy.setUserPasswd(proxyUsername, proxyPassword);
            try {
                proxy.connect(null, host, port, connectTimeout);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e.getMessage(), e);
            }
            s = proxy.getSocket();
        }
        s.setSoTimeout(readTimeout);
        socket = s;
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    /**
     * Closes the current socket.
     */
    public void disconnect() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
