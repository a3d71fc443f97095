/*
 * CipherFactory calls createKey with a JCE algorithm name and the registered key length, and
 * createIv with the cipher's block size.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

/**
 * Derives a cipher key and IV from a passphrase.
 */
public interface IKeyFactory {

    Key createKey(String algorithm, int length) throws NoSuchAlgorithmException;

    byte[] createIv(int length);
}
