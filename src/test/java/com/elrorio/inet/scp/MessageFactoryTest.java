/*
 * Exercises the SCP message codec and an upload request. MessageFactory.readMessage turns the next
 * code byte of a stream into a message and must consume exactly that message's bytes, so several
 * reads in a row can walk one stream. The upload test swaps in a factory that answers every read
 * with OkMessage and records every write. It also uses a connection whose process captures its
 * stdin, so the protocol messages and the raw file bytes can be checked apart.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.CdupMessage;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.ssh.SshConnection;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MessageFactoryTest {

    @Test
    void readsOkAndEndOfDirectory() throws IOException {
        // A zero byte is OK, and 'E' followed by a newline is end of directory; the final -1 read
        // proves the three calls took all four bytes and no more.
        InputStream in = new ByteArrayInputStream(new byte[] {0, 'E', '\n', 0});
        MessageFactory factory = new MessageFactory();
        assertInstanceOf(OkMessage.class, factory.readMessage(in));
        assertInstanceOf(CdupMessage.class, factory.readMessage(in));
        assertInstanceOf(OkMessage.class, factory.readMessage(in));
        assertEquals(-1, in.read());
    }

    @Test
    void rejectsBrokenEndOfDirectoryUnknownCodeAndEndOfStream() {
        MessageFactory factory = new MessageFactory();
        // 'E' must be followed by a newline, so 'E' then 'x' is a malformed message rather than an
        // unknown one.
        assertThrows(IOException.class, () -> factory.readMessage(new ByteArrayInputStream(new byte[] {'E', 'x'})));
        assertThrows(IOException.class, () -> factory.readMessage(new ByteArrayInputStream(new byte[] {'X', '\n'})));
        // An empty stream is end of stream and must be reported as EOFException, not as a plain
        // IOException.
        assertThrows(EOFException.class, () -> factory.readMessage(new ByteArrayInputStream(new byte[0])));
    }

    @Test
    void uploadRequestSendsStreamWithoutFile() throws IOException {
        final List<Message> messages = new ArrayList<Message>();
        MessageFactory factory = new MessageFactory() {
            public Message readMessage(InputStream in) { return new OkMessage(); }
            public void writeMessage(Message message, OutputStream out) { messages.add(message); }
        };
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The command string is ignored. The process's output stream is where the request writes
        // file content, and its input stream is empty because the stubbed factory supplies every
        // reply.
        SshConnection connection = command -> new Process() {
            public OutputStream getOutputStream() { return sent; }
            public InputStream getInputStream() { return new ByteArrayInputStream(new byte[0]); }
            public InputStream getErrorStream() { return getInputStream(); }
            public int waitFor() { return 0; }
            public int exitValue() { return 0; }
            public void destroy() { }
        };
        UploadFileRequest request = new UploadFileRequest(factory);
        request.setRemoteName("notes.txt");
        request.setRemotePath("/tmp");
        request.setInput(new ByteArrayInputStream("hello".getBytes("UTF-8")));
        request.execute(connection);
        // The first message written is the file header, whose length 5 is the byte count of
        // "hello" read from the input stream; the body goes straight to the process output, not
        // through writeMessage.
        assertEquals(5, ((FileMessage) messages.get(0)).getLength());
        assertEquals("hello", sent.toString("UTF-8"));
    }
}
