/*
 * Keeps the results of a key exchange together (shared secret, exchange hash and digest) for later
 * session key derivation; the constructor only stores the references.
 */
package com.elrorio.inet.ssh.transport;

import java.security.MessageDigest;

/**
 * The outcome of a key exchange: the shared secret K (mpint-encoded), the exchange hash H and the hash
 * function, from which the session keys are derived (RFC 4253 section 7.2).
 */
public class KeyCreator {

    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    private final MessageDigest digest;

    public KeyCreator(byte[] sharedSecret, byte[] exchangeHash, MessageDigest digest) {
        this.sharedSecret = sharedSecret;
        this.exchangeHash = exchangeHash;
        this.digest = digest;
    }
}
