/*
 * The contract a key exchange uses to reach the SSH transport: register message classes by type,
 * send and receive messages, and get the host key verifier, the socket, the current algorithm
 * suite and both version lines.
 */
package com.elrorio.inet.ssh.transport;

import java.io.IOException;
import java.net.Socket;

/**
 * The SSH transport a key exchange runs on, handed in by the caller.
 */
public interface Transport {

    /** Reads messages of this type with the static readFrom(InputStream) of the class. */
    void registerMessage(int type, Class messageClass);

    void sendMessage(Message message) throws IOException;

    /**
     * Returns a message built by the class registered for its type.
     */
    Message receiveMessage() throws IOException;

    HostKeyVerifier getHostKeyVerifier();

    Socket getSocket();

    AlgorithmSuite getCurrentSuite();

    /** The client's version line, without CR LF. */
    String getClientVersion();

    /** The server's version line, without CR LF. */
    String getServerVersion();
}
