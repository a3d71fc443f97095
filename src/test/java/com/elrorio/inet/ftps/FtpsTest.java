/*
 * Runs the Ftps client against one FtpTestServer shared by the whole class. The server starts in
 * start over a static temporary home and stops after the last test, while each test gets its own
 * local directory. client builds an unconnected Ftps for a connection type, pointing it at the
 * matching port and at a context that trusts the test certificate. The tests cover login over
 * plain and implicit TLS, refused protection and certificates, transfers with progress events, a
 * failing data handshake, and multi-file transfers.
 */
package com.elrorio.inet.ftps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpProgressEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpTestServer;
import com.elrorio.inet.ftp.FtpUploadEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtpsTest {
    @TempDir
    static Path home;
    @TempDir
    Path local;

    static FtpTestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new FtpTestServer(home.toFile());
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static Ftps client(int type, String password) throws Exception {
        Ftps ftps = new Ftps("127.0.0.1", FtpTestServer.USER, password);
        ftps.setConnectionType(type);
        // Implicit TLS needs the TLS listener; every other type uses the plain one.
        ftps.setPort(type == Ftps.IMPLICIT_SSL ? server.implicitPort : server.plainPort);
        ftps.setSSLContext(FtpTestServer.clientContext());
        ftps.setTimeout(10000);
        return ftps;
    }

    @Test
    void connectAndLogInPlainAndImplicitTls() throws Exception {
        Ftps plain = client(Ftps.PLAIN, FtpTestServer.PASSWORD);
        plain.connect();
        assertEquals("/", plain.getDir());
        // A plain connection keeps a bare socket, while implicit TLS wraps the control socket from
        // the start.
        assertFalse(plain.controlSocket() instanceof SSLSocket);
        plain.disconnect();
        assertFalse(plain.isConnected());

        Ftps implicit = client(Ftps.IMPLICIT_SSL, FtpTestServer.PASSWORD);
        implicit.connect();
        assertEquals("/", implicit.getDir());
        assertTrue(implicit.controlSocket() instanceof SSLSocket);
        implicit.disconnect();

        // A wrong password must make connect fail with FtpException.
        assertThrows(FtpException.class, () -> client(Ftps.PLAIN, "wrong").connect());
    }

    @Test
    void implicitTlsStopsWhenProtectionOrCertificateIsRefused() throws Exception {
        Ftps unprotected = client(Ftps.IMPLICIT_SSL, FtpTestServer.PASSWORD);
        // The flag is reset in finally because the server is shared, so a failed assertion cannot
        // leave PROT refused for later tests.
        server.refuseProtection = true;
        try {
            assertThrows(FtpException.class, unprotected::connect);
        } finally {
            server.refuseProtection = false;
            unprotected.disconnect();
        }
        Ftps untrusted = client(Ftps.IMPLICIT_SSL, FtpTestServer.PASSWORD);
        // A verifier that rejects every certificate must stop the connection even though the
        // context trusts the certificate.
        untrusted.setFtpsCertificateVerifier(() -> false);
        try {
            assertThrows(FtpException.class, untrusted::connect);
        } finally {
            untrusted.disconnect();
        }
    }

    @Test
    void binaryUploadAndDownloadWithProgress() throws Exception {
        byte[] data = new byte[100000];
        // A fixed seed gives the same 100000 bytes on every run.
        new Random(5).nextBytes(data);
        File file = local.resolve("data.bin").toFile();
        Files.write(file.toPath(), data);
        final List<FtpProgressEvent> progress = new ArrayList<FtpProgressEvent>();
        final List<FtpUploadEvent> uploads = new ArrayList<FtpUploadEvent>();
        Vector listeners = new Vector();
        listeners.addElement(new FtpListener() {
            public void renameFile(FtpRenameFileEvent e) { }
            public void upload(FtpUploadEvent e) { uploads.add(e); }
            public void progress(FtpProgressEvent e) { progress.add(e); }
        });

        // implicit TLS with protected (PROT P) passive data connections, then plain with an active one
        for (int type : new int[] { Ftps.IMPLICIT_SSL, Ftps.PLAIN }) {
            progress.clear();
            uploads.clear();
            Ftps ftps = client(type, FtpTestServer.PASSWORD);
            ftps.setPassive(type != Ftps.PLAIN);
            // Only the last progress event is checked, and it must report the whole file.
            ftps.setBlockTransferSize(4096);
            ftps.setListeners(listeners);
            // Each connection type downloads into its own directory, so files left by the first
            // round cannot satisfy the second.
            File back = Files.createDirectories(local.resolve("back" + type)).toFile();
            ftps.setLocalDir(back);
            ftps.connect();
            try {
                ftps.upload(null, file);
                // The upload lands in the server home under the local file's name.
                assertArrayEquals(data, Files.readAllBytes(home.resolve("data.bin")));
                FtpProgressEvent last = progress.get(progress.size() - 1);
                // Direction 0 marks an upload here, and 1 marks a download below.
                assertEquals(0, last.getDirection());
                assertEquals(data.length, last.getTransferred());
                assertEquals(1, uploads.size());
                assertEquals(data.length, uploads.get(0).getSize());
                if (type == Ftps.IMPLICIT_SSL) {
                    // an empty file sends no byte, so only the wrap starts the data connection's handshake
                    File empty = local.resolve("empty.bin").toFile();
                    Files.write(empty.toPath(), new byte[0]);
                    ftps.upload(null, empty);
                    assertEquals(0, Files.size(home.resolve("empty.bin")));
                }

                progress.clear();
                ftps.download("data.bin");
                assertArrayEquals(data, Files.readAllBytes(new File(back, "data.bin").toPath()));
                last = progress.get(progress.size() - 1);
                assertEquals(1, last.getDirection());
                assertEquals(data.length, last.getTotalSize());
                assertEquals(data.length, last.getTransferred());

                // a refused transfer throws, creates no local file and leaves the control connection in step
                assertThrows(FtpException.class, () -> ftps.download("missing.bin"));
                assertFalse(new File(back, "missing.bin").exists());
                // Getting "/" back shows that the reply of the failed transfer was consumed and
                // the next command read its own reply.
                assertEquals("/", ftps.getDir());
            } finally {
                ftps.disconnect();
            }
        }
    }

    @Test
    void binaryTransferThrowsWhenDataHandshakeFails() throws Exception {
        InputStream failing = new InputStream() {
            // Every read throws SSLHandshakeException, as a data connection whose TLS handshake
            // fails would.
            public int read() throws IOException { throw new SSLHandshakeException("handshake failed"); }
        };
        // The client is never connected; transmit is driven directly with this stream.
        Ftps$BinaryMode mode = new Ftps$BinaryMode(client(Ftps.IMPLICIT_SSL, FtpTestServer.PASSWORD));
        // The handshake error must come out as FtpException, not as the raw SSLHandshakeException.
        assertThrows(FtpException.class, () -> mode.transmit(failing, new ByteArrayOutputStream(), "a.bin", 1, 10, 0));
    }

    @Test
    void workersUploadTreeAndDownloadFiles() throws Exception {
        // createDirectories returns the deep directory, and two getParentFile calls climb back to
        // tree.
        File tree = Files.createDirectories(local.resolve("tree/sub/deep")).toFile().getParentFile().getParentFile();
        String[] names = { "a.txt", "b.bin", "sub/c.txt", "sub/deep/d.txt", "sub/deep/e.txt" };
        for (int i = 0; i < names.length; i++) {
            Files.write(new File(tree, names[i]).toPath(), ("file " + i).getBytes("UTF-8"));
        }
        Files.createDirectories(home.resolve("up"));
        Ftps ftps = client(Ftps.PLAIN, FtpTestServer.PASSWORD);
        ftps.connect();
        try {
            // The tree is mirrored under /up with its sub and sub/deep directories, and each file
            // holds "file" followed by its index.
            ftps.uploadFiles(tree, "/up", 2, false);
            String[] remote = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                assertEquals("file " + i, new String(Files.readAllBytes(home.resolve("up/" + names[i])), "UTF-8"));
                remote[i] = "/up/" + names[i];
            }

            File out = Files.createDirectories(local.resolve("out")).toFile();
            // Remote paths under /up come back below out with the same relative layout.
            ftps.downloadFiles("/up", remote, out, 2, false);
            for (int i = 0; i < names.length; i++) {
                assertEquals("file " + i, new String(Files.readAllBytes(new File(out, names[i]).toPath()), "UTF-8"));
            }

            // a worker's failure reaches the caller: a missing remote directory, a missing remote file
            assertThrows(FtpException.class, () -> ftps.uploadFiles(tree, "/missing", 1, false));
            // A single missing file also fails the whole call.
            assertThrows(FtpException.class, () -> ftps.downloadFiles("/up", new String[] { "/up/missing.txt" }, out, 1, false));
        } finally {
            // Disconnecting in finally keeps a failure from leaving a connection open to the
            // shared server.
            ftps.disconnect();
        }
    }
}
