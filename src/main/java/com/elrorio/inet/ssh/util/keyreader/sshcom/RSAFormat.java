/*
 * Rebuilds an RSA key pair spec from a Record. The key pair data is read as one length-prefixed
 * byte string, and three numbers inside it are read in turn as public exponent, private exponent
 * and modulus. The public spec gets the modulus and public exponent, and the private spec gets the
 * modulus and private exponent, so no CRT values are carried. Bytes after the third number are
 * never read.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends SSHComFormat {


    private static final String algorithm;

    // decodes the string constant
    static {
        // Characters are XORed with a key that repeats every five positions, then interned.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 122;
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
        // The order e, d, n is set by the data layout, and each readMpint continues where the last
        // one stopped.
        BigInteger e = keyReader.readMpint();
        BigInteger d = keyReader.readMpint();
        BigInteger n = keyReader.readMpint();

        return new KeyPairSpec(algorithm,
                new RSAPublicKeySpec(n, e),
                new RSAPrivateKeySpec(n, d));
    }


}
