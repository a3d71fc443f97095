/*
 * Registers cipher names, then builds an initialised JCE Cipher for a name with key and IV from an
 * IKeyFactory; add must have run for a name before create can find it.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * JCE ciphers by the name a key file gives them: each name maps to a JCE transformation and a key length.
 */
public class CipherFactory {

    private final Map transformations = new HashMap();
    private final Map keyLengths = new HashMap();

    /**
     * Adding a name twice replaces its transformation and key length.
     */
    public void add(String name, String transformation, int keyLength) {
        transformations.put(name, transformation);
        keyLengths.put(name, new Integer(keyLength));
    }

    public Cipher createDecipher(String name, IKeyFactory keyFactory) throws GeneralSecurityException {
        return create(name, keyFactory, Cipher.DECRYPT_MODE);
    }

    public Cipher createEncipher(String name, IKeyFactory keyFactory) throws GeneralSecurityException {
        return create(name, keyFactory, Cipher.ENCRYPT_MODE);
    }

    private Cipher create(String name, IKeyFactory keyFactory, int mode) throws GeneralSecurityException {
        String transformation = (String) transformations.get(name);
        if (transformation == null) {
            // Names never added fail here, before any JCE lookup.
            throw new NoSuchAlgorithmException(name);
        }
        Cipher cipher = Cipher.getInstance(transformation);
        // The part before the first slash is the key algorithm: "DESede/CBC/NoPadding" gives
        // "DESede", which the key factory gets with the registered key length.
        String algorithm = transformation.split("/")[0];
        int keyLength = ((Integer) keyLengths.get(name)).intValue();
        // The IV is as long as the cipher's block size, 8 bytes for DESede.
        cipher.init(mode, keyFactory.createKey(algorithm, keyLength),
                new IvParameterSpec(keyFactory.createIv(cipher.getBlockSize())));
        return cipher;
    }
}
