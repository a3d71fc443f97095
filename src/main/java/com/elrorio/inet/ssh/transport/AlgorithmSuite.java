/*
 * Immutable pair holding the client's and the server's KEXINIT messages from the current key
 * exchange, so either one can be read back later.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;

/**
 * The algorithms in force, as offered by the two KEXINIT messages of the current key exchange.
 */
public class AlgorithmSuite {

    /**
     * Only the two messages are stored; no algorithm is chosen in this class.
     */
    private final SshMsgKexInit clientInitMsg;
    private final SshMsgKexInit serverInitMsg;

    public AlgorithmSuite(SshMsgKexInit clientInitMsg, SshMsgKexInit serverInitMsg) {
        this.clientInitMsg = clientInitMsg;
        this.serverInitMsg = serverInitMsg;
    }

    public SshMsgKexInit getClientInitMsg() {
        return clientInitMsg;
    }

    public SshMsgKexInit getServerInitMsg() {
        return serverInitMsg;
    }
}
