/*
 * Starts an Apache FtpServer for tests in its constructor and exposes the ports it bound; tests
 * call clientContext to get a TLS client context and call stop when done. Both listeners ask for
 * port 0, and the chosen ports are read back after start. A Ftplet reads the shared
 * refuseProtection flag on each command, so a test can make PROT fail with reply 534 without
 * restarting the server.
 */
package com.elrorio.inet.ftp;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Apache FtpServer on 127.0.0.1 for the tests: user "user"/"pass" with a writable home, a plain listener and
 * an implicit-TLS listener whose certificate is in the test keystore. While refuseProtection is set, PROT is refused.
 */
public class FtpTestServer {
    public static final String USER = "user";
    public static final String PASSWORD = "pass";

    public final File home;
    public final int plainPort;
    public final int implicitPort;
    private final FtpServer server;
    /**
     * volatile because the test thread sets it while server threads read it.
     */
    public volatile boolean refuseProtection;

    public FtpTestServer(File home) throws Exception {
        this.home = home;
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory plain = new ListenerFactory();
        plain.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, so concurrent runs do not collide.
        plain.setPort(0);
        factory.addListener("default", plain.createListener());

        SslConfigurationFactory ssl = new SslConfigurationFactory();
        // The keystore comes from the test classpath and must resolve to a file on disk.
        ssl.setKeystoreFile(new File(FtpTestServer.class.getResource("/ftps-test.p12").toURI()));
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword("changeit");
        ListenerFactory implicit = new ListenerFactory();
        implicit.setServerAddress("127.0.0.1");
        implicit.setPort(0);
        implicit.setSslConfiguration(ssl.createSslConfiguration());
        implicit.setImplicitSsl(true);
        factory.addListener("implicit", implicit.createListener());

        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(home.getAbsolutePath());
        // ConcurrentLoginPermission allows up to 10 logins in total and 10 per address, so several
        // clients in one test can be logged in at once.
        user.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new ConcurrentLoginPermission(10, 10)));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);

        Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
        ftplets.put("refuse", new DefaultFtplet() {
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws java.io.IOException,
                    org.apache.ftpserver.ftplet.FtpException {
                // Every other command, and PROT while the flag is off, falls through to the
                // server's normal handling.
                if (!refuseProtection || !"PROT".equals(request.getCommand())) return FtpletResult.DEFAULT;
                session.write(new DefaultFtpReply(534, "Protection refused"));
                // SKIP keeps the server from running its own PROT handling after the refusal has
                // been written.
                return FtpletResult.SKIP;
            }
        });
        factory.setFtplets(ftplets);
        server = factory.createServer();
        server.start();
        // The cast to DefaultFtpServer gives access to the listeners and the ports they bound.
        plainPort = ((DefaultFtpServer) server).getListener("default").getPort();
        implicitPort = ((DefaultFtpServer) server).getListener("implicit").getPort();
    }

    /** A client context that trusts the test certificate. */
    public static SSLContext clientContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = FtpTestServer.class.getResourceAsStream("/ftps-test.p12");
        try {
            // The keystore holding the server certificate serves as the trust store, and the
            // stream is closed even when loading fails.
            keys.load(in, "changeit".toCharArray());
        } finally {
            in.close();
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are passed, so the client presents no certificate of its own.
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    public void stop() {
        server.stop();
    }
}
