/*
 * Tests the Telnet client against a local socket peer, and TelnetInputStream against canned bytes.
 * The stream strips Telnet commands from the data, refuses option requests by replying through the
 * session's out stream, and offers line reads and prompt-delimited reads. The session runs a
 * reader thread that passes text to its listeners. The fields in, out and reader are set or read
 * directly, which works because the test shares their package.
 */
package com.elrorio.inet.telnet;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class TelnetTest {

    /**
     * Telnet command codes used to build the byte sequences below.
     */
    private static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240;

    /**
     * Strings are added as their bytes and Integers as single bytes, so commands and text can be
     * mixed in one call.
     */
    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof String)
                out.write(((String) part).getBytes(), 0, ((String) part).length());
            else
                out.write((Integer) part);
        }
        return out.toByteArray();
    }

    private static TelnetInputStream stream(Telnet telnet, Object... parts) {
        // Replaces the session's input, so any replies produced while reading go to whatever out
        // the test has set.
        telnet.in = new TelnetInputStream(telnet, new ByteArrayInputStream(bytes(parts)));
        return telnet.in;
    }

    @Test
    void sessionDeliversTextRefusesOptionsAndDisconnects() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            FutureTask<byte[]> peer = new FutureTask<byte[]>(() -> {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(5000);
                    OutputStream out = s.getOutputStream();
                    // Text split up by a DO, a subnegotiation and a WILL; the client must pass
                    // only "hi there\r\n" to listeners and refuse both options.
                    out.write(bytes("hi", IAC, DO, 24, IAC, SB, 24, 1, IAC, SE, IAC, WILL, 1, " there\r\n"));
                    out.flush();
                    // 8 bytes in all: the WONT 24 reply and the DONT 1 reply, three bytes each,
                    // then "ok"; readFully blocks until all of them have arrived.
                    byte[] got = new byte[8];
                    new DataInputStream(s.getInputStream()).readFully(got);
                    return got;
                }
            });
            new Thread(peer).start();

            StringBuffer text = new StringBuffer();
            CountDownLatch line = new CountDownLatch(1);
            Telnet telnet = new Telnet("127.0.0.1", server.getLocalPort());
            // The latch is released only by a chunk equal to "\n", so the assert below waits until
            // the whole line has been handed over.
            telnet.addTelnetListener(t -> {
                text.append(t);
                if (t.equals("\n"))
                    line.countDown();
            });
            telnet.connect();
            assertTrue(line.await(5, TimeUnit.SECONDS));
            assertEquals("hi there\r\n", text.toString());
            telnet.send("ok");
            assertArrayEquals(bytes(IAC, WONT, 24, IAC, DONT, 1, "ok"), peer.get(5, TimeUnit.SECONDS));
            telnet.disconnect();
            // After disconnect the reader thread must end by itself; join waits up to five seconds
            // for that.
            telnet.reader.join(5000);
            assertFalse(telnet.reader.isAlive());
        }
    }

    @Test
    void streamReturnsDataWithoutCommands() throws IOException {
        Telnet telnet = new Telnet("127.0.0.1", 23);
        ByteArrayOutputStream replies = new ByteArrayOutputStream();
        telnet.out = replies;

        // WILL 1 is refused, CR NUL becomes CR, IAC IAC becomes one data byte 255, and the whole
        // subnegotiation, with its doubled IAC, is dropped, which leaves six bytes.
        TelnetInputStream in = stream(telnet, "ab", IAC, WILL, 1, "c\r", 0, IAC, IAC, IAC, SB, 24, IAC, IAC, IAC, SE, "d");
        byte[] data = new byte[16];
        assertEquals(6, in.read(data));
        assertArrayEquals(bytes("abc\r", IAC, "d"), java.util.Arrays.copyOf(data, 6));
        assertEquals(-1, in.read(data));

        String[] prompt = {"$ "};
        in = stream(telnet, "he", IAC, DO, 3, "llo\r\n$x y$ rest");
        assertEquals("hello$x y$ ", in.readLine(prompt));
        // The stream now holds only "rest", which has no "#", so the read reaches end of stream
        // and fails.
        assertThrows(IOException.class, () -> telnet.in.readLine(new String[] {"#"}));

        in = stream(telnet, "one$x", IAC, DONT, 5, " two$ three");
        // The block runs to the first full "$ " prompt and passes over "$x"; at end of stream the
        // remainder, "three", is returned even though no prompt follows it.
        assertEquals("one$x two$ ", in.readBlock(prompt));
        assertEquals("three", in.readBlock(prompt));

        // Only WILL 1 and DO 3 drew replies; DONT 5 was answered with nothing.
        assertArrayEquals(bytes(IAC, DONT, 1, IAC, WONT, 3), replies.toByteArray());
    }

}
