package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtpTest {
    @TempDir
    Path home;

    /** The directory part of Fxp.transferDir and a mask matching nothing in Fxp.mtransfer need no blank string. */
    @Test
    void transferDirBuildsTreeAndMaskSkipsFiles() throws Exception {
        Files.createDirectories(home.resolve("src/d/e"));
        Files.createDirectories(home.resolve("dst"));
        Files.write(home.resolve("src/a.txt"), new byte[] { 1 });
        FtpTestServer server = new FtpTestServer(home.toFile());
        Ftp source = new Ftp("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD);
        Ftp target = new Ftp("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD);
        source.setPort(server.plainPort);
        target.setPort(server.plainPort);
        source.setTimeout(10000);
        target.setTimeout(10000);
        try {
            source.connect();
            target.connect();
            source.setDir("/src");
            target.setDir("/dst");
            Fxp fxp = new Fxp();
            final List<Object> events = new ArrayList<Object>();
            fxp.addFxpListener(new FxpListener() {
                public void fxpStart(FxpStartEvent e) { events.add(e); }
                public void fxpEnd(FxpEndEvent e) { events.add(e); }
                public void fxpFailed(FxpFailedEvent e) { events.add(e); }
            });

            fxp.transferDir(source, target, "d");
            assertTrue(new File(home.toFile(), "dst/d/e").isDirectory());
            assertEquals("/src", source.getDir());
            assertEquals("/dst", target.getDir());

            fxp.mtransfer(source, target, "*.bin");
            assertTrue(events.isEmpty());

            List<String> names = new ArrayList<String>();
            java.util.Enumeration listing = source.getDirListing();
            while (listing.hasMoreElements()) {
                FtpFile file = (FtpFile) listing.nextElement();
                names.add(file.getFilename() + (file.isDirectory() ? "/" : ""));
            }
            java.util.Collections.sort(names);
            assertEquals("[a.txt, d/]", names.toString());
        } finally {
            source.disconnect();
            target.disconnect();
            server.stop();
        }
    }

    @Test
    void renameAndUploadEventsReachListener() {
        final List<FtpEvent> got = new ArrayList<FtpEvent>();
        FtpListener listener = new FtpListener() {
            public void renameFile(FtpRenameFileEvent e) { got.add(e); }
            public void upload(FtpUploadEvent e) { got.add(e); }
            public void progress(FtpProgressEvent e) { }
        };
        FtpRenameFileEvent rename = new FtpRenameFileEvent(this, "old.txt", "new.txt", "/pub");
        FtpUploadEvent upload = new FtpUploadEvent(this, "a.txt", "/pub", 1234, 56);
        rename.accept(listener);
        upload.accept(listener);
        rename.accept(null);
        upload.accept(null);
        assertEquals(2, got.size());
        assertSame(rename, got.get(0));
        assertSame(upload, got.get(1));
    }
}
