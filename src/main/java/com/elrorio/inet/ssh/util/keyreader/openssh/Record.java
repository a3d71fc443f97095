/*
 * Immutable value of one parsed key file; decrypt never changes this record but returns a new one
 * holding the decrypted bytes.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;

import java.security.GeneralSecurityException;

/**
 * The parts of a traditional PEM key file: the key algorithm, the Proc-Type and DEK-Info header values, the IV and
 * the (possibly encrypted) DER key data.
 */
public class Record {

    private final String algorithm;
    private final String procType;
    /**
     * decrypt looks this value up as the cipher name in the CipherFactory, so it must match a name
     * added there.
     */
    private final String dekInfo;
    private final byte[] iv;
    private final byte[] keyPairData;

    public Record(String algorithm, String procType, String dekInfo, byte[] iv, byte[] keyPairData) {
        this.algorithm = algorithm;
        this.procType = procType;
        this.dekInfo = dekInfo;
        this.iv = iv;
        this.keyPairData = keyPairData;
    }

    /** A file is encrypted when it has a Proc-Type header. */
    public boolean isEncrypted() {
        // An empty string counts as no header; decrypt passes "" so the record it returns reports
        // false.
        return procType.length() > 0;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getKeyPairData() {
        return keyPairData;
    }

    /** Decrypts the key data with the DEK-Info cipher; the result is an unencrypted record. */
    public Record decrypt(CipherFactory cipherFactory, KeyFactory keyFactory) throws GeneralSecurityException {
        byte[] data = cipherFactory.createDecipher(dekInfo, keyFactory).doFinal(keyPairData);
        // The IV and DEK-Info value carry over unchanged; only the key data and Proc-Type differ.
        return new Record(algorithm, "", dekInfo, iv, data);
    }
}
