/*
 * Returns true when the host key bytes are acceptable for that server address.
 */
package com.elrorio.inet.ssh.transport;

import java.net.InetAddress;

/**
 * Decides whether a server's host key is accepted for its address.
 */
public interface HostKeyVerifier {

    boolean isValidKey(InetAddress address, byte[] hostKey);
}
