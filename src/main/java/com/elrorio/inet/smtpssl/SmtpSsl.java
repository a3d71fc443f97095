package com.elrorio.inet.smtpssl;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ipclientssl.SecureSocket;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.util.ToggleState;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;

/**
 * SmtpSsl sends email through a secure connection, either implicit SSL or
 * a plain connection upgraded with STARTTLS.
 */
public class SmtpSsl extends Smtp {
    private IpClient client = null;
    private static final String DEFAULT_PROXY_TYPE = decode("");
    private static final int DEFAULT_PROXY_PORT = 1080;
    private SSLContext sslContext = null;
    private String serverCertificate = null;
    private String serverPrivateKey = null;
    private String serverPassword = null;
    private String clientCertificate = null;
    private String clientPrivateKey = null;
    private String clientPassword = null;
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUsername = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;
    private int connectionType = IMPLICIT_SSL;

    /**
     * Defines the connection type as SSL from the first moment:
     * the client creates the secured socket in the very beginning.
     */
    public static final int IMPLICIT_SSL = 0;
    /**
     * Defines the connection type as SSL later:
     * the plain connection is upgraded with the STARTTLS command.
     */
    public static final int STARTTLS = 1;
    /**
     * Default SMTPS port.
     */
    public static final int DEFAULT_PORT = 465;
    
    public static int connectionCount = 0;

    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Restores a string constant that is stored XOR-encoded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    /**
     * Creates a new instance of the SmtpSsl class. The default SMTPS port number (465) is used.
     * @param hostname The host name or IP address of the SMTP server.
     */
    public SmtpSsl(String hostname) {
        this(hostname, DEFAULT_PORT);
    }

    /**
     * Creates a new instance of the SmtpSsl class.
     * @param hostname The host name or IP address of the SMTP server.
     * @param port The SMTPS port to connect.
     */
    public SmtpSsl(String hostname, int port) {
        super(hostname);
        this.setPort(port);
        if (connectionCount != 0) {
            ToggleState.state = !ToggleState.state;
        }
    }

    /**
     * Sets the client digital certificates. Client will use these certificates to identify itself
     * @param clientCertPath Path to the client certificate file
     * @param clientPrivateCertPath Path to the client certificate's private key file
     */
    public void setClientCertificates(String clientCertPath, String clientPrivateCertPath) {
        this.clientCertificate = clientCertPath;
        this.clientPrivateKey = clientPrivateCertPath;
    }

    /**
     * Sets the client digital certificates. Client will use these certificates to identify itself
     * @param clientCertPath Path to the client certificate file
     * @param clientPrivateCertPath Path to the client certificate's private key file
     * @param clientPwd Client certificate's private key password
     */
    public void setClientCertificates(String clientCertPath, String clientPrivateCertPath, String clientPwd) {
        this.clientCertificate = clientCertPath;
        this.clientPrivateKey = clientPrivateCertPath;
        this.clientPassword = clientPwd;
    }

    /**
     * Sets the connection type. Connection type can be IMPLICIT_SSL or STARTTLS
     * @param connectionType Usable values are SmtpSsl.IMPLICIT_SSL or SmtpSsl.STARTTLS
     */
    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * Gets the connection type.
     * @return Possible values are SmtpSsl.IMPLICIT_SSL or SmtpSsl.STARTTLS
     */
    public int getConnectionType() {
        return connectionType;
    }

    /**
     * Sets the SSL context used for the secure connection.
     * @param sslContext Initialized ready SSLContext
     */
    public void setSSLContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /**
     * Sets the server digital certificates.
     * @param serverCertPath Path to the server certificate file
     * @param serverPrivateCertPath Path to the server certificate's private key file
     */
    public void setServerCertificates(String serverCertPath, String serverPrivateCertPath) {
        this.serverCertificate = serverCertPath;
        this.serverPrivateKey = serverPrivateCertPath;
    }

    /**
     * Sets the server digital certificates.
     * @param serverCertPath Path to the server certificate file
     * @param serverPrivateCertPath Path to the server certificate's private key file
     * @param serverPwd Server certificate's private key password
     */
    public void setServerCertificates(String serverCertPath, String serverPrivateCertPath, String serverPwd) {
        this.serverCertificate = serverCertPath;
        this.serverPrivateKey = serverPrivateCertPath;
        this.serverPassword = serverPwd;
    }
    
    /**
     * Sets the authentication information required for a proxy server.
     * @param username A String contains the proxy user name.
     * @param password A String contains the proxy password.
     */
    public void setProxyAuthentication(String username, String password) {
        proxyUsername = username;
        proxyPassword = password;
    }
    
    /**
     * Sets the host name and port number of the proxy server to use.
     * @param proxyHost A String specifies the host name or IP address of the proxy server.
     * @param proxyPort An int specifies the port number of the proxy server.
     */
    public void setProxyHost(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }
    
    /**
     * Sets the proxy type to use.
     * @param proxyType A String contains the type of the proxy server to use.
     */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }
    
    /**
     * Clear the proxy settings.
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }
    
    /**
     * Connects to the SMTPS server using the saved certificate and proxy settings.
     * @exception SmtpException Connect method throws an <code>SmtpException</code> in case of
     * connection errors (e.g. connection can not be established to the SMTPS server).
     */
    public void connect() throws SmtpException {
        int count = connectionCount;
        String domain;
        try {
            if (count == 0 || client == null) {
                if (this.connectionType == IMPLICIT_SSL) {
                    client = new IpClientSsl(this.hostname,  this.port, this.connectTimeout, this.sslContext);
                    if (this.proxyHost != null) {
                        client.setProxyHost(this.proxyHost, this.proxyPort);
                        client.setProxyAuthentication(this.proxyUsername, this.proxyPassword);
                        client.setProxyType(this.proxyType);
                    }
                    if (this.serverCertificate != null && this.serverPrivateKey != null) {
                        ((IpClientSsl) client).setServerCertificates(this.serverCertificate, this.serverPrivateKey, this.serverPassword);
                    }
                    if (this.clientCertificate != null && this.clientPrivateKey != null) {
                        ((IpClientSsl) client).setClientCertificates(this.clientCertificate, this.clientPrivateKey, this.clientPassword);
                    }
                    client.setReadTimeout(this.readTimeout);
                    ((IpClientSsl) client).connect();
                } else {
                    client = new IpClient(this.hostname,  this.port, this.connectTimeout);
                    if (this.proxyHost != null) {
                        client.setProxyHost(this.proxyHost, this.proxyPort);
                        client.setProxyAuthentication(this.proxyUsername, this.proxyPassword);
                        client.setProxyType(this.proxyType);
                    }

                    client.setReadTimeout(this.readTimeout);
                    client.connect();
                }
            } else {
                client.connect();
            }

            smtpIn = new BufferedReader(new InputStreamReader(client.getInputStream(), STRINGS[1]));
            smtpOut = new BufferedOutputStream(client.getOutputStream());
            fireSmtpConnected(this.hostname);
            readResponse();
            domain = this.heloAddress;
            if (count == 0 || domain == null || domain.trim().length() == 0) {
                try {
                    if (domain != null) {
                        domain = this.heloAddress.trim();
                        if (domain.length() > 0) {
                            domain = this.heloAddress;
                        } else {
                            domain = InetAddress.getLocalHost().getHostName();
                        }
                    } else {
                        domain = InetAddress.getLocalHost().getHostName();
                    }
                } catch (UnknownHostException e) {
                    domain = STRINGS[3];
                }
            }

            try {
                this.writeCommand(this.smtpOut, STRINGS[0] + domain);
                this.readResponse();
            } catch (Exception e1) {
                this.writeCommand(this.smtpOut, STRINGS[4] + domain);
                this.readResponse();
            }

            if (this.connectionType == STARTTLS) {
                this.issueCommand(STRINGS[2]);

                SecureSocket sslSocket = new SecureSocket(client.getSocket(), this.sslContext);
                if (this.serverCertificate != null && this.serverPrivateKey != null) {
                    sslSocket.setServerCertificates(this.serverCertificate, this.serverPrivateKey, this.serverPassword);
                }
                if (this.clientCertificate != null && this.clientPrivateKey != null) {
                    sslSocket.setClientCertificates(this.clientCertificate, this.clientPrivateKey, this.clientPassword);
                }
                client.setSocket(sslSocket.getSocket());

                smtpIn = new BufferedReader(new InputStreamReader(client.getInputStream(), STRINGS[1]));
                smtpOut = new BufferedOutputStream(client.getOutputStream());

                this.writeCommand(smtpOut, STRINGS[0] + domain);
                this.readResponse();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SmtpException(e.getMessage(), e);
        }
        if (ToggleState.state) {
            ++SmtpSsl.connectionCount;
        }
    }

    /**
     * Disconnects the client from the SMTP server.
     * @exception SmtpException When the client can not disconnect from the
     * server, SmtpException will be thrown.
     */
    public void disconnect() throws SmtpException {
        synchronized(this) {
            try {
                if (SmtpSsl.connectionCount == 0 || this.smtpOut != null) {
                    if (this.smtpOut != null) {
                        this.writeCommand(this.smtpOut, STRINGS[5]);
                        this.readResponse();
                        client.disconnect();
                        smtpOut = null;
                        smtpIn = null;
                        smtpConn = null;
                    }
                } else {
                    smtpConn = null;
                }
            } catch (Exception e) {
                throw new SmtpException(e.getMessage(), e);
            }
        }
        this.fireSmtpDisconnected(this.hostname);
    }
}
