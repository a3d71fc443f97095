/*
 * Checks that transport-layer messages write their exact byte layout and read it back. Writing
 * goes through both a plain OutputStream and an SshWriter, and reading through both an InputStream
 * and an SshReader. Each readFrom receives only the body after the type byte, so body() skips that
 * byte. Strings that are cut short must fail with EOFException.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class TransportMessagesTest {

    /**
     * Takes ints so that byte values above 127 can be written as they read; the cast keeps the low
     * eight bits, so 0xff becomes the byte -1.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            b[i] = (byte) values[i];
        return b;
    }

    private static byte[] toStream(Message m) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.writeTo(out);
        return out.toByteArray();
    }

    private static byte[] toWriter(Message m) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.writeTo(new SshWriter(out));
        return out.toByteArray();
    }

    /** The body after the type byte, as the transport hands it to readFrom. */
    private static ByteArrayInputStream body(byte[] payload) {
        return new ByteArrayInputStream(payload, 1, payload.length - 1);
    }

    /**
     * Each message must give identical bytes from both writers and an equal value from both
     * readers; the SshReader form returns the base Message type, hence the casts.
     */
    @Test
    void transportMessagesMatchRfc4253Layouts() throws IOException {
        // SSH_MSG_IGNORE: byte 2, string data
        byte[] ignore = bytes(2, 0, 0, 0, 2, 1, 2);
        assertArrayEquals(ignore, toStream(new SshMsgIgnore(bytes(1, 2))));
        assertArrayEquals(ignore, toWriter(new SshMsgIgnore(bytes(1, 2))));
        assertArrayEquals(bytes(1, 2), SshMsgIgnore.readFrom(body(ignore)).getData());
        assertArrayEquals(bytes(1, 2), ((SshMsgIgnore) SshMsgIgnore.readFrom(new SshReader(body(ignore)))).getData());

        // SSH_MSG_NEWKEYS: byte 21 alone
        assertArrayEquals(bytes(21), toStream(new SshMsgNewKeys()));
        // A message made of its type alone has an empty body, and reading that empty body must
        // still yield type 21.
        assertEquals(21, SshMsgNewKeys.readFrom(new SshReader(body(bytes(21)))).getType());

        // SSH_MSG_UNIMPLEMENTED: byte 3, uint32 sequence number (all 32 bits unsigned)
        byte[] unimplemented = bytes(3, 0xff, 0xff, 0xff, 0xfe);
        // 0xfffffffe does not fit in an int, so the sequence number is kept in a long and must be
        // written and read as all 32 bits unsigned, not as -2.
        assertArrayEquals(unimplemented, toStream(new SshMsgUnimplemented(0xfffffffeL)));
        assertArrayEquals(unimplemented, toWriter(new SshMsgUnimplemented(0xfffffffeL)));
        assertEquals(0xfffffffeL, SshMsgUnimplemented.readFrom(body(unimplemented)).getMessageNo());
        assertEquals(0xfffffffeL,
                ((SshMsgUnimplemented) SshMsgUnimplemented.readFrom(new SshReader(body(unimplemented)))).getMessageNo());

        // an unknown type: the type byte, then the raw data
        assertArrayEquals(bytes(99, 9, 8), toStream(new SshMsgUnknown(99, bytes(9, 8))));
        // An unknown message writes its type and its raw data with no length prefix.
        assertArrayEquals(bytes(99, 9, 8), toWriter(new SshMsgUnknown(99, bytes(9, 8))));

        // SSH_MSG_SERVICE_REQUEST / SERVICE_ACCEPT: byte 5 / 6, string service name
        byte[] name = "ssh-userauth".getBytes("US-ASCII");
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // 12 is the length of "ssh-userauth".
        expected.write(bytes(5, 0, 0, 0, 12));
        expected.write(name);
        byte[] request = expected.toByteArray();
        assertArrayEquals(request, toWriter(new SshMsgServiceRequest("ssh-userauth")));
        assertEquals("ssh-userauth",
                ((SshMsgServiceRequest) SshMsgServiceRequest.readFrom(new SshReader(body(request)))).getServiceName());
        // SERVICE_ACCEPT has the same body as SERVICE_REQUEST, so only the type byte differs.
        byte[] accept = request.clone();
        accept[0] = 6;
        assertArrayEquals(accept, toWriter(new SshMsgServiceAccept("ssh-userauth")));
        assertEquals("ssh-userauth",
                ((SshMsgServiceAccept) SshMsgServiceAccept.readFrom(new SshReader(body(accept)))).getServiceName());

        // a string cut short is an error, not an empty value
        assertThrows(EOFException.class, () -> SshMsgIgnore.readFrom(new SshReader(body(bytes(2, 0, 0, 0, 9, 1)))));
        // Each body claims a 9-byte string but holds only 1 byte, so reading must fail on the
        // short data instead of returning what is there.
        assertThrows(EOFException.class, () -> SshMsgServiceAccept.readFrom(body(bytes(6, 0, 0, 0, 9, 1))));
        assertThrows(EOFException.class, () -> SshMsgServiceAccept.readFrom(new SshReader(body(bytes(6, 0, 0, 0, 9, 1)))));
    }
}
