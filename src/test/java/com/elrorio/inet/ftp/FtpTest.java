/*
 * Checks that events hand themselves to a listener through accept. The rename and upload events
 * reach their matching methods in call order, and accept with null does nothing and throws
 * nothing.
 */
package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FtpTest {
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
        // assertSame proves the listener received the very objects passed in.
        assertSame(rename, got.get(0));
        assertSame(upload, got.get(1));
    }
}
