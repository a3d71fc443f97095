/*
 * Rebuilds DSA public and private key specs from the decoded body of an OpenSSH key record.
 * OpenSSHFormat does the text parsing and any decryption, then passes the plain Record to
 * restoreKeyPair here. getAlgorithm supplies the name used to check the begin and end markers.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends OpenSSHFormat {

    /**
     * Returned by getAlgorithm and also given to KeyPairSpec as the algorithm of the restored
     * pair.
     */
    private static final String algorithmName = decode("");


    protected String getAlgorithm() {
        return algorithmName;
    }

    /**
     * The body is read as a length-prefixed sequence of six integers. The outer length and the
     * first integer are discarded, leaving p, q, g, y and x in that order. Each readByte skips an
     * element's leading byte without checking it.
     */
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));

        reader.readByte(); reader.readLength();
        reader.readByte(); reader.readBigInteger();
        reader.readByte(); BigInteger primeP = reader.readBigInteger();
        reader.readByte(); BigInteger primeQ = reader.readBigInteger();
        reader.readByte(); BigInteger baseG = reader.readBigInteger();
        reader.readByte(); BigInteger y = reader.readBigInteger();
        reader.readByte(); BigInteger x = reader.readBigInteger();

        return new KeyPairSpec(
                    algorithmName,
                    new DSAPublicKeySpec(y, primeP, primeQ, baseG),
                    new DSAPrivateKeySpec(x, primeP, primeQ, baseG)
        );
    }

    // Constant strings are stored XOR-masked and unmasked once when the class loads.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 39; break;
                case 1: mask = 74; break;
                case 2: mask = 49; break;
                case 3: mask = 9; break;
                default: mask = 5; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
