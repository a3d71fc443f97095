/*
 * Rebuilds a DSA key pair spec from a Record's key pair data. The data is read as one
 * length-prefixed byte string, and the numbers inside it are then read one after another with
 * DataReader.readMpint, so the data layout fixes their order. Both specs share p, q and g, and the
 * algorithm name comes from a string decoded once in the static block.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends SSHComFormat {


    private static final String algorithm;

    // decodes the string constant
    static {
        // Each character is XORed with a key that repeats every five positions, and the result is
        // interned.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        algorithm = new String(chars).intern();
    }


    protected String getAlgorithm() {
        return algorithm;
    }


    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader recordReader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        DataReader keyReader = new DataReader(new ByteArrayInputStream(recordReader.readStringAsByteArray()));
        // The first number in the block is read only to move past it; its value is not used.
        keyReader.readMpint();
        // The numbers are read as p, g, q, y, x, which is not the argument order of the spec
        // constructors, so these reads cannot be reordered to match them.
        BigInteger p = keyReader.readMpint();
        BigInteger g = keyReader.readMpint();
        BigInteger q = keyReader.readMpint();
        BigInteger y = keyReader.readMpint();
        BigInteger x = keyReader.readMpint();
        return new KeyPairSpec(algorithm,
                new DSAPublicKeySpec(y, p, q, g),
                new DSAPrivateKeySpec(x, p, q, g));
    }


}
