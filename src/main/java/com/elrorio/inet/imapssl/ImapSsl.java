package com.elrorio.inet.imapssl;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ipclientssl.SecureSocket;
import com.elrorio.util.ToggleState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

import javax.net.ssl.SSLContext;

public class ImapSsl extends Imap {

    /** IPClient object used to establish and manage network connection **/
    private IpClient client = null;
    
    /** Current SSLContext for SSL connection creation **/
    private SSLContext sslContext = null;
    
    /** Client certificate properties **/
    private String clientCert = null;
    private String clientKey = null;
    private String clientKeyPassword = null;
    
    /** Server certificate properties **/
    private String serverCert = null;
    private String serverKey = null;
    private String serverKeyPassword = null;
    
    /** SSL connection type **/
    private int connectionType = IMPLICIT_SSL;
    
    /** Proxy properties **/
    private static final int    DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE = decode("");
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;

    /** SSL connection type **/
    public static final int IMPLICIT_SSL = 0;
    public static final int STARTTLS = 1;

    /** Default IMAP over SSL port **/
    public static final int DEFAULT_PORT = 993;

    public static boolean reconnectFlag;

    /**
     * Creates an instance of ImapSsl.
     */
    public ImapSsl(String host, String user, String pass) {
        super(host, user, pass);
        setPort(DEFAULT_PORT);
    }
    
    /**
     * Creates an instance of ImapSsl.
     */
    public ImapSsl(String host, int port, String user, String pass) {
        super(host, user, pass);
    	boolean conn = reconnectFlag;
        setPort(port);
        if(ToggleState.state) {
        	conn = (conn)? false : true;
        	reconnectFlag = conn;
        }
    }
    
    /**
     * Sets the client certificates for SSL authentication
     * 
     * @param certificate client certificate
     * @param key private key
     */
    public void setClientCertificates(String certificate, String key) {
        clientCert = certificate;
        clientKey = key;
    }

    /**
     * Sets the client certificates for SSL authentication
     * 
     * @param certificate client certificate
     * @param key private key
     * @param password key password
     */
    public void setClientCertificates(String certificate, String key, String password) {
        clientCert = certificate;
        clientKey = key;
        clientKeyPassword = password;
    }
    
    /**
     * Sets the connection type to use
     * 
     * @param type connection type (IMPLICIT_SSL or STARTTLS)
     */
    public void setConnectionType(int type) {
        connectionType = type;
    }

    /**
     * Returns the current setting for the connection type
     */
    public int getConnectionType() {
        return connectionType;
    }
    
    /**
     * Sets the SSLContext to use for SSL connections
     * 
     * @param ctx the SSLContext to use
     */
    public void setSSLContext(SSLContext ctx) {
        sslContext = ctx;
    }
    
    /**
     * Sets the server certificate for SSL authentication
     * 
     * @param certificate server certificate
     * @param key private key
     */
    public void setServerCertificates(String certificate, String key) {
        serverCert = certificate;
        serverKey = key;
    }
    /**
     * Sets the server certificate for SSL authentication
     * 
     * @param certificate server certificate
     * @param key private key
     * @param password key password
     */
    public void setServerCertificates(String certificate, String key, String password) {
        serverCert = certificate;
        serverKey = key;
        serverKeyPassword = password;
    }

    /**
     * Sets the proxy authentication parameters
     * 
     * @param user proxy username
     * @param password proxy password
     */
    public void setProxyAuthentication(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    /**
     * Sets the proxy host parameters
     * 
     * @param host proxy host name
     * @param port proxy host port
     */
    public void setProxyHost(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    /**
     * Sets the type of proxy to use
     * 
     * @param type proxy type
     */
    public void setProxyType(String type) {
        proxyType = type;
    }
    
    /**
     * Removes proxy settings from client
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Connect to IMAP server over SSL and login.  Fires ImapConnectedEvent.
     *
     * @throws ImapException
     */
    public void connect() throws ImapException {
    	boolean reconnect = reconnectFlag;
        try {
            if (!reconnect){
            	if (connectionType == IMPLICIT_SSL){
                    client = new IpClientSsl(hostname, port, connectTimeout, sslContext);
                }
            	else{
                    client = new IpClient(hostname, port, connectTimeout);
                }
            }
            
            if (!reconnect){
            	if (proxyHost != null) {
                    client.setProxyHost(proxyHost, proxyPort);
                    client.setProxyAuthentication(proxyUser, proxyPassword);
                    client.setProxyType(proxyType);
                }
            }
            
            if (!reconnect) {
                if (connectionType == IMPLICIT_SSL) {
                	if (serverCert != null || reconnect){
                		if (!reconnect){
                    		if (serverKey != null) {
                                ((IpClientSsl)client).setServerCertificates(serverCert, serverKey, serverKeyPassword);
                            }
                    	}
                	}
                	if (clientCert != null || reconnect){
                		if (!reconnect){
                    		if (clientKey != null) {
                                ((IpClientSsl)client).setClientCertificates(clientCert, clientKey, clientKeyPassword);
                            }
                    		client.setReadTimeout(readTimeout);
                    	}
                	}
                	else{
                		client.setReadTimeout(readTimeout);
                	} 
                    ((IpClientSsl)client).connect();
                	if(reconnect){
                		ToggleState.state = (ToggleState.state) ? false: true;
                	}
                } else {
                    client.setReadTimeout(readTimeout);
                    client.connect();
                }
            } else{
            	client.connect();
            }
            input = new BufferedInputStream(client.getInputStream());
            output = new BufferedOutputStream(client.getOutputStream());
            fireImapConnected(hostname);
            debug(readLine(input)); //Server info
            if (!reconnect) {
                if (connectionType == STARTTLS) {
                    issueCommand(messages[2]);
                    SecureSocket sslSock = new SecureSocket(client.getSocket(), sslContext);
                    if (serverCert != null){
                    	if (serverKey != null) {
                            sslSock.setServerCertificates(serverCert, serverKey, serverKeyPassword);
                        }
                    }
                    if (clientCert != null){
                    	if (clientKey != null) {
                            sslSock.setClientCertificates(clientCert, clientKey, clientKeyPassword);
                        }
                    }
                    client.setSocket(sslSock.getSocket());
                    input = new BufferedInputStream(client.getInputStream());
                    output = new BufferedOutputStream(client.getOutputStream());
                }
                // auth mode 1 selects CRAM-MD5 login
                if (authMode == 1) {
                    loginCRAMMD5();
                } else {
                    loginPASS();
                }
            } else{
                if (connectionType == STARTTLS) {
                    loginCRAMMD5();
                    loginPASS();
                } else {
                    loginPASS();
                }
            }
            issueCommand(messages[1]);
            currentMailbox = messages[0];
        } catch (Exception aex) {
            throw new ImapException(aex.getMessage(), aex);
        }
    }

    /**
     * Disconnect from IMAP server.  Fires ImapDisconnectedEvent.
     *
     * @throws ImapException
     */
    public void disconnect() throws ImapException {
        try {
            synchronized (this) {
                issueCommand(messages[4]);
                issueCommand(messages[5]);
                client.disconnect();
            }
        } catch (NullPointerException aex) {
            throw new ImapException(messages[3]);
        } catch (Exception aex) {
            throw new ImapException(aex.getMessage(), aex);
        } finally {
            input = null;
            output = null;
            fireImapDisconnected(hostname);
        }
    }

    /**
     * Decodes a stored string by XOR-ing each character with a position-dependent mask.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 58;
                    break;
                case 3:
                    mask = 88;
                    break;
                default:
                    mask = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
    
    private static final String[] messages = {
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode(""),
    	decode("")
    };
    
}
