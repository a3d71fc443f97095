/*
 * Encodes a userauth failure message, checks its bytes against the expected layout, decodes it
 * back and wraps it in RequestFailureException, which must report the same method list and
 * partial-success flag. Decoding takes the body after the type byte, hence the offset of 1 in the
 * stream.
 */
package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class RequestFailureExceptionTest {

    @Test
    void userauthFailureRoundTripsAndBecomesTheException() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SshMsgUserauthFailure(new String[] {"publickey", "password"}, true).writeTo(out);

        // RFC 4252 section 5.1: byte 51, name-list, boolean partial success
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The length 18 is "publickey" (9), plus the comma, plus "password" (8).
        expected.write(new byte[] {51, 0, 0, 0, 18});
        expected.write("publickey,password".getBytes("US-ASCII"));
        expected.write(1);
        byte[] payload = out.toByteArray();
        assertArrayEquals(expected.toByteArray(), payload);

        SshMsgUserauthFailure read =
                SshMsgUserauthFailure.readFrom(new ByteArrayInputStream(payload, 1, payload.length - 1));
        RequestFailureException e = new RequestFailureException(read);
        assertArrayEquals(new String[] {"publickey", "password"}, e.getAuthenticationList());
        assertTrue(e.partialSuccess());

        // an empty name-list is no names at all
        read = SshMsgUserauthFailure.readFrom(new ByteArrayInputStream(new byte[] {0, 0, 0, 0, 0}));
        assertEquals(0, read.getAuthenticationList().length);
        assertFalse(read.partialSuccess());
    }
}
