/*
 * Runs a one-shot HTTP proxy on loopback that reads a CONNECT request and answers 407. It checks
 * that TimedSocket$SocketThread.getSocketUsingProxy turns that refusal into an IOException instead
 * of returning a socket.
 */
package com.elrorio.inet.util;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class TimedSocketTest {

    @Test
    void proxyThatRefusesTheLoginGivesAnError() throws Exception {
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> {
                try (Socket client = proxy.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
                    // The reply is sent only after the blank line, so the client's whole request
                    // has been written before it reads the status line.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        // read the CONNECT request up to its blank line
                    }
                    client.getOutputStream().write("HTTP/1.1 407 Proxy Authentication Required\r\n\r\n".getBytes("US-ASCII"));
                } catch (IOException ignored) {
                }
            });
            server.start();
            TimedSocket$SocketThread connector = new TimedSocket$SocketThread(
                "127.0.0.1", 119, 5000, "127.0.0.1", proxy.getLocalPort(), "user", "wrong", null);

            assertThrows(IOException.class, connector::getSocketUsingProxy);
            // Waits for the proxy thread so that it finishes before the server socket is closed.
            server.join(5000);
        }
    }
}
