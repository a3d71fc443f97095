package com.elrorio.inet.ipclientssl;

import com.elrorio.inet.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Layers TLS over a connected plain socket (as STARTTLS needs). An SSLContext given
 * is used as it is; without one the context is made from the certificate files set,
 * or the JDK default context is used.
 */
public class SecureSocket {
    private static final char[] STORE_PASSWORD = "secret".toCharArray();

    private final Socket socket;
    private final SSLContext sslContext;
    private String serverCertificate = null;
    private String clientCertificate = null;
    private String clientKey = null;
    private String clientPassword = null;

    /**
     * @param socket The connected plain socket.
     * @param sslContext The context to use, or null.
     */
    public SecureSocket(Socket socket, SSLContext sslContext) {
        this.socket = socket;
        this.sslContext = sslContext;
    }

    /**
     * Sets the server certificate (X.509, PEM or DER file) to trust. Trusting the
     * server needs only its certificate: the key file and password are not read.
     */
    public void setServerCertificates(String certificate, String key, String password) {
        this.serverCertificate = certificate;
    }

    /**
     * Sets the client certificate (X.509, PEM or DER file) and its PKCS#8 private key
     * (PEM or DER file; encrypted when a password is given) sent to the server.
     */
    public void setClientCertificates(String certificate, String key, String password) {
        this.clientCertificate = certificate;
        this.clientKey = key;
        this.clientPassword = password;
    }

    /**
     * Layers a TLS socket over the plain one (closing it closes both) and runs the handshake.
     */
    public Socket getSocket() throws IOException {
        InetSocketAddress peer = (InetSocketAddress) socket.getRemoteSocketAddress();
        SSLSocket ssl = (SSLSocket) context().getSocketFactory()
                .createSocket(socket, peer.getHostString(), peer.getPort(), true);
        ssl.startHandshake();
        return ssl;
    }

    private SSLContext context() throws IOException {
        if (sslContext != null) {
            return sslContext;
        }
        try {
            if (serverCertificate == null && clientCertificate == null) {
                return SSLContext.getDefault();
            }
            KeyManagerFactory keyManagers = null;
            TrustManagerFactory trustManagers = null;
            if (clientCertificate != null) {
                Certificate certificate = readCertificate(clientCertificate);
                KeyStore store = emptyStore();
                store.setKeyEntry("client", readKey(clientKey, clientPassword,
                        certificate.getPublicKey().getAlgorithm()), STORE_PASSWORD,
                        new Certificate[] {certificate});
                keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(store, STORE_PASSWORD);
            }
            if (serverCertificate != null) {
                KeyStore store = emptyStore();
                store.setCertificateEntry("server", readCertificate(serverCertificate));
                trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(store);
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers == null ? null : keyManagers.getKeyManagers(),
                    trustManagers == null ? null : trustManagers.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static KeyStore emptyStore() throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        return store;
    }

    private static Certificate readCertificate(String path) throws GeneralSecurityException, IOException {
        InputStream in = Files.newInputStream(Paths.get(path));
        try {
            return CertificateFactory.getInstance("X.509").generateCertificate(in);
        } finally {
            in.close();
        }
    }

    private static PrivateKey readKey(String path, String password, String algorithm)
            throws GeneralSecurityException, IOException {
        byte[] data = Files.readAllBytes(Paths.get(path));
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int begin = text.indexOf("-----BEGIN");
        if (begin >= 0) {
            int start = text.indexOf('\n', begin) + 1;
            int end = text.indexOf("-----END", start);
            data = new Base64().decode(text.substring(start, end).toCharArray());
        }
        PKCS8EncodedKeySpec spec;
        if (password != null) {
            EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(data);
            Key pbeKey = SecretKeyFactory.getInstance(info.getAlgName())
                    .generateSecret(new PBEKeySpec(password.toCharArray()));
            spec = info.getKeySpec(pbeKey);
        } else {
            spec = new PKCS8EncodedKeySpec(data);
        }
        return KeyFactory.getInstance(algorithm).generatePrivate(spec);
    }
}
