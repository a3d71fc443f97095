package com.elrorio.inet.ssh.transport.keyformat;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A public key algorithm's blob formats (RFC 4253 section 6.6): keys and signatures to and from bytes,
 * signing and checking.
 */
public interface KeyFormat {

    /** The raw signature inside a signature blob. */
    byte[] getSignatureFrom(byte[] signatureBlob) throws IOException;

    /** The public key in a key blob. */
    PublicKey getKeyFrom(byte[] keyBlob) throws IOException;

    /** Throws when the signature of the data does not match the key. */
    void verifySignature(byte[] signature, byte[] data, PublicKey key) throws IOException;

    /** The key blob of a public key. */
    byte[] format(PublicKey key) throws IOException;

    /** The signature blob of the data. */
    byte[] sign(byte[] data, PrivateKey key) throws IOException;
}
