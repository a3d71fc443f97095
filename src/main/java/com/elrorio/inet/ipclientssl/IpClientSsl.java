package com.elrorio.inet.ipclientssl;

import com.elrorio.inet.ipclient.IpClient;

import java.io.IOException;

import javax.net.ssl.SSLContext;

/**
 * A TLS client connection: the TCP connection of {@link IpClient} (direct or through
 * a proxy) with a TLS handshake on it, made by {@link SecureSocket}.
 */
public class IpClientSsl extends IpClient {
    private final SSLContext sslContext;
    private String serverCertificate = null;
    private String serverKey = null;
    private String serverPassword = null;
    private String clientCertificate = null;
    private String clientKey = null;
    private String clientPassword = null;

    /**
     * @param sslContext The context to use, or null for one made from the certificates or the default.
     */
    public IpClientSsl(String host, int port, int connectTimeout, SSLContext sslContext) {
        super(host, port, connectTimeout);
        this.sslContext = sslContext;
    }

    /**
     * @see SecureSocket#setServerCertificates(String, String, String)
     */
    public void setServerCertificates(String certificate, String key, String password) {
        this.serverCertificate = certificate;
        this.serverKey = key;
        this.serverPassword = password;
    }

    /**
     * @see SecureSocket#setClientCertificates(String, String, String)
     */
    public void setClientCertificates(String certificate, String key, String password) {
        this.clientCertificate = certificate;
        this.clientKey = key;
        this.clientPassword = password;
    }

    /**
     * Opens the TCP connection and runs the TLS handshake on it.
     */
    public void connect() throws IOException {
        super.connect();
        SecureSocket secure = new SecureSocket(getSocket(), sslContext);
        secure.setServerCertificates(serverCertificate, serverKey, serverPassword);
        secure.setClientCertificates(clientCertificate, clientKey, clientPassword);
        try {
            setSocket(secure.getSocket());
        } catch (IOException e) {
            disconnect();
            throw e;
        }
    }
}
