package com.elrorio.inet.ssh.util.keyreader;

import java.security.KeyPair;

/**
 * A private key file format.
 */
public interface KeyPairFormat {

    /** Reads a key pair from the file's bytes, decrypting it with the passphrase when the file is encrypted. */
    KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException;
}
