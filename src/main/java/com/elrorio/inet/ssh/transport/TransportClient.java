package com.elrorio.inet.ssh.transport;

/**
 * The session to the SSH transport layer services that an authentication request runs on.
 */
public interface TransportClient {
}
